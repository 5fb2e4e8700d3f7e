/*
 * Builds a grid of formation diagrams from the Intent's extras. Each outer list becomes a numbered
 * line, and each of its first five entries fills one FormationView slot in that line. init works
 * only once, guarded by initialized, and reads intent, so the intent constructor must have been
 * used. The share button passes the same items and discipline to the PdfFileGenerator singleton,
 * which create first gives main(). Afterwards the zoom layout is moved to its origin and the
 * diagram-button preference is cleared.
 */
package com.renvavik.android.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.otaliastudios.zoom.ZoomLayout
import com.renvavik.android.R
import com.renvavik.android.models.Discipline
import com.renvavik.android.models.Formation
import com.renvavik.android.utils.PdfFileGenerator
import com.renvavik.android.utils.Prefs
import com.squareup.picasso.Picasso

import java.util.ArrayList

class FormationsFragment : AppFragment {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Only the intent constructor assigns this; reading it in init without that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var intent: Intent

    constructor(context: Context, intent: Intent) : super(context) {
        this.intent = intent
    }

    lateinit var container: LinearLayout
    lateinit var btnShare: ImageButton

    override fun init() {
        if (initialized)
            return
        initialized = true

        FrameLayout.inflate(context, R.layout.activity_formations, this)



        // A missing or non-list extra falls back to an empty list, which gives no lines. as?
        // checks only for ArrayList, not the element types.
        val items = intent.extras?.get("extra") as? ArrayList<ArrayList<Formation?>> ?: arrayListOf()
        // Unlike items, discipline is required: missing extras or a missing key throw here.
        val discipline = intent.extras!!.get("discipline") as Discipline
        btnShare = findViewById(R.id.btn_share) as ImageButton
        // Called here so that the generator already has main() before any tap can call
        // generatePdf.
        PdfFileGenerator.getInstance().create(main()!!)
        btnShare.setOnClickListener {
            PdfFileGenerator.getInstance().generatePdf(items, discipline)
        }
        container = findViewById(R.id.container) as LinearLayout


        val display = main()!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Sets the container to the display width in pixels, for example 1080 on a 1080×1920
        // screen.
        container.layoutParams.width = size.x
        // Only on API 23 and below is the container pushed down by main().topPx.
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            (container.layoutParams as FrameLayout.LayoutParams).topMargin = main()!!.topPx
        }

        // The counter is incremented before use, so the first line is labelled "1".
        var i = 0
        for (row in items) {
            i += 1
            val formationLine = LayoutInflater.from(main()!!).inflate(R.layout.item_formations_line, null)
            formationLine.findViewById<TextView>(R.id.number_text).text = i.toString()
            var j = 0
            for (form in row) {
                j += 1
                // Maps the entry's position to slots formation1 to formation5. A sixth or later
                // entry maps to null and is skipped. Slots past a short row keep the visibility
                // set in the layout.
                val formation = when (j) {
                    1 -> formationLine.findViewById<FormationView>(R.id.formation1)
                    2 -> formationLine.findViewById<FormationView>(R.id.formation2)
                    3 -> formationLine.findViewById<FormationView>(R.id.formation3)
                    4 -> formationLine.findViewById<FormationView>(R.id.formation4)
                    5 -> formationLine.findViewById<FormationView>(R.id.formation5)
                    else -> null
                }

                if(formation != null) {
                    // A null entry hides its slot, leaving a gap in the line.
                    if (form != null) {
                        val img = formation.findViewById<ImageView>(R.id.img)
                        val title = form.getTitle(discipline)
                        // With a suffix, the image is placed below the header container; otherwise
                        // it is pinned to the top of the slot.
                        if (form.hasSuffix(discipline)) {
                            val layoutParams = img.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.header_text_container)
                        } else {
                            val layoutParams = img.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        }
                        // Exactly two space-separated words are split across the two header views,
                        // so "A B" gives "A" and "B". One word or three words go whole into
                        // header_text.
                        val parts = title.split(" ")
                        if (parts.size == 2) {
                            formation.findViewById<TextView>(R.id.header_text).setText(parts[0])
                            formation.findViewById<TextView>(R.id.header_text_part2).setText(parts[1])
                        } else {
                            formation.findViewById<TextView>(R.id.header_text).setText(title)
                        }
                        formation.findViewById<TextView>(R.id.name_text).text = Formation.getName(form, discipline)
                        // Images load from the app's assets. resize(0, 500) fixes the height at
                        // 500 px and lets Picasso derive the width from the aspect ratio.
                        Picasso.get().load("file:///android_asset/FormationPngs/" + form.getImageName(discipline)).resize(0, 500).into(img)
                        formation.visibility = VISIBLE
                    } else {
                        formation.visibility = GONE
                    }
                }
            }
            container.addView(formationLine)
        }

        val zoomLayout = findViewById<ZoomLayout>(R.id.zoom_lt)
        // Posted so that it runs after layout. It sets zoom 1 at the origin, without animation.
        zoomLayout.post {
            zoomLayout.moveTo(1f, 0f, 0f, false)
        }
        Prefs.setViewDiagramButtonPressed(false)
    }
}
