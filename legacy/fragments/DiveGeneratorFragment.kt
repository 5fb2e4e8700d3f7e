/*
 * A screen with two stacked panels: a template panel, where the user types jumps into a list and
 * picks a style for each of five columns, and a result panel, filled by generating jumps from that
 * template. onGenerateClicked flips between the panels with a rotation animation and points
 * curAdapter, curLayoutManager and curRecycler at the panel that is now active. The custom
 * keyboard listener and calculateNextIndex both act on whichever panel those three fields point
 * at. Discipline, league and jump count are read from and saved to shared preferences, and the
 * league's key and string array depend on the discipline. init must run first, because it sets
 * every lateinit field.
 */
package com.renvavik.android.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvavik.android.R
import com.renvavik.android.activities.log
import com.renvavik.android.models.ColumnStyle
import com.renvavik.android.models.Discipline
import com.renvavik.android.models.Formation
import com.renvavik.android.models.JumpsAdapter
import com.renvavik.android.models.handler
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.CustomImageSwitcher
import com.renvavik.android.utils.CustomKeyboardView
import com.renvavik.android.utils.PdfFileGenerator
import com.renvavik.android.utils.Prefs

import java.io.Serializable

import kotlin.math.max
import kotlin.math.min

public class DiveGeneratorFragment : AppFragment {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Front panel, holding the editable template and the five column switchers.
     */
    lateinit var templateView: GeneratorView
    /**
     * Back panel, which shows the generated jumps; its template row is hidden in init.
     */
    lateinit var resultView: GeneratorView
    /**
     * Filled in init in column order 1 to 5, and columnsArray reads them in that same order.
     */
    private var imageSwitchers = java.util.ArrayList<CustomImageSwitcher>()

    /**
     * Inclusive bounds for the jump-count chooser, also used to clamp the stored count in
     * currentJumps.
     */
    private val minJump = 1
    private val maxJump = 60
    /**
     * Set at the start of a flip and cleared 100 ms after the animation ends, so taps during a
     * flip cannot start a second, overlapping one.
     */
    var touchBlocked = false
    lateinit var jumps: RecyclerView
    lateinit var jumpsResult: RecyclerView
    /**
     * curRecycler, curAdapter and curLayoutManager always describe the same panel, and
     * onGenerateClicked switches all three together.
     */
    lateinit var curRecycler: RecyclerView
    private lateinit var adapter: JumpsAdapter
    private lateinit var adapterResult: JumpsAdapter
    lateinit var curAdapter: JumpsAdapter
    lateinit var templateLayoutManager:CustomLayoutManager
    lateinit var resultLayoutManager:CustomLayoutManager
    lateinit var curLayoutManager: CustomLayoutManager
    private lateinit var btnGenerate: Button
    private lateinit var btnTemplate: Button
    private lateinit var btnRefresh: ImageButton
    private lateinit var btnShuffle: ImageButton
    private lateinit var btnTrash: ImageButton
    private lateinit var btnViewDiagramm: ImageButton
    private lateinit var rightBtnsPanel: LinearLayout
    /**
     * Index into the league string array of the current discipline, clamped in
     * setupLeagueSelector.
     */
    var curLeagueNumber: Int = 0
    var curDisciplineNumber: Int = 0

    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun init() {
        inflate(context, R.layout.activity_dive_generator, this)

        templateView = findViewById<GeneratorView>(R.id.template_view)
        templateView.init()
        templateView.findViewById<View>(R.id.header_row).background = ColorDrawable(Config.colour1)
        templateView.findViewById<View>(R.id.blank_view_template).background = ColorDrawable(Config.colour1)
        templateView.findViewById<View>(R.id.blank_view).background = ColorDrawable(Config.colour1)

        resultView = findViewById<GeneratorView>(R.id.result_view)
        resultView.init()
        resultView.findViewById<View>(R.id.header_row).background = ColorDrawable(Config.colour2)
        resultView.findViewById<View>(R.id.blank_view).background = ColorDrawable(Config.colour2)
        resultView.findViewById<View>(R.id.template_row).visibility = View.GONE
        resultView.findViewById<View>(R.id.blank_view_template).visibility = View.GONE

        imageSwitchers.add(templateView.findViewById<CustomImageSwitcher>(R.id.imageSwitcher1))
        imageSwitchers.add(templateView.findViewById<CustomImageSwitcher>(R.id.imageSwitcher2))
        imageSwitchers.add(templateView.findViewById<CustomImageSwitcher>(R.id.imageSwitcher3))
        imageSwitchers.add(templateView.findViewById<CustomImageSwitcher>(R.id.imageSwitcher4))
        imageSwitchers.add(templateView.findViewById<CustomImageSwitcher>(R.id.imageSwitcher5))

        // Image order sets the mapping in columnsArray: 0 question, 1 randoms, 2 blocks, 3 x.
        for (switcher in imageSwitchers) {
            switcher.setImages(arrayListOf(R.drawable.question, R.drawable.randoms_small, R.drawable.blocks_small, R.drawable.x_bold))
        }

        jumps = templateView.findViewById<RecyclerView>(R.id.jumps)
        jumps.layoutManager = LinearLayoutManager(main()?.applicationContext)
        jumps.itemAnimator = DefaultItemAnimator()
        jumps.isDrawingCacheEnabled = true
        jumps.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        jumps.setItemViewCacheSize(20)
        jumps.setHasFixedSize(true)

        // Replaces the plain LinearLayoutManager set above with one that ignores focus scroll
        // requests, so a focused EditText does not scroll the list on its own.
        templateLayoutManager = CustomLayoutManager(main()!!)
        jumps.layoutManager=templateLayoutManager

        adapter = JumpsAdapter(main()!!, Config.colour1)
        // The adapter calls this back to move input focus to the next jump field.
        adapter.init { calculateNextIndex() }
        // Starting value only; setDiveSelectors overwrites it with the stored count.
        adapter.jumpsCount = 10
        jumps.adapter = adapter

        // The template panel is active at start.
        curAdapter = adapter
        curLayoutManager = templateLayoutManager
        curRecycler = jumps

        jumpsResult = resultView.findViewById<RecyclerView>(R.id.jumps)
        jumpsResult.layoutManager = LinearLayoutManager(main()?.applicationContext)
        jumpsResult.itemAnimator = DefaultItemAnimator()
        jumpsResult.isDrawingCacheEnabled = true
        jumpsResult.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        jumpsResult.setItemViewCacheSize(20)
        jumpsResult.setHasFixedSize(true)

        resultLayoutManager = CustomLayoutManager(main()!!)
        jumpsResult.layoutManager=resultLayoutManager

        adapterResult = JumpsAdapter(main()!!, Config.colour2)
        adapterResult.init { calculateNextIndex() }
        jumpsResult.adapter = adapterResult

        rightBtnsPanel = findViewById<LinearLayout>(R.id.right_btns_panel)
        val pdfFileGenerator = PdfFileGenerator.instance
        // The generator is created with the activity here, before the share button can use it.
        pdfFileGenerator.create(main()!!)
        findViewById<ImageButton>(R.id.btn_share).setOnClickListener {
            PdfFileGenerator.instance.generatePdf(adapterResult.jumpsList as ArrayList<ArrayList<Formation?>>, currentDiscipline)
        }
        btnGenerate = findViewById<Button>(R.id.btn_generate)
        btnTemplate = findViewById<Button>(R.id.btn_template)
        btnGenerate.setOnClickListener {
            onGenerateClicked()
        }
        // Both buttons share one handler; the flip direction depends on which panel is visible,
        // not on which button was pressed.
        btnTemplate.setOnClickListener {
            onGenerateClicked()
        }
        btnRefresh = findViewById<ImageButton>(R.id.btn_refresh)
        btnShuffle = findViewById<ImageButton>(R.id.btn_shuffle)
        btnViewDiagramm = findViewById<ImageButton>(R.id.btn_view_diagramm)
        // Regenerates with a null mask, whereas onGenerateClicked passes the template's jumpsList.
        btnRefresh.setOnClickListener { adapterResult.generateByMask(null, currentLeagueIndexForGenerator, columnsArray) }
        btnShuffle.setOnClickListener { adapterResult.shuffle() }

        setDiveSelectors()

        btnViewDiagramm.setOnClickListener {
            // The preference flag is set before the new fragment is pushed, so further taps do
            // nothing while the flag stays set.
            if (!Prefs.isViewDiagramButtonPressed) {
                Prefs.isViewDiagramButtonPressed = true
                val bundle = Intent()
                bundle.putExtra("extra", adapterResult.jumpsList as Serializable)
                bundle.putExtra("discipline", currentDiscipline as Serializable)
                val fragment1 = FormationsFragment(main()!!, bundle)
                // Requires the parent fragment to be a VideosFragment; any other parent throws
                // ClassCastException here.
                val fragment2 = parentFragment as VideosFragment
                fragment2.addFragmentToStack(fragment1)
            }
        }

        btnTrash = findViewById<ImageButton>(R.id.btn_trash)
        // Clears only the template side, meaning all five switchers and the template adapter; the
        // result list is left as it is.
        btnTrash.setOnClickListener {
            for (switcher in imageSwitchers) {
                switcher.reset()
            }
            adapter.reset()
        }

        // Key input from the custom keyboard is routed to keyboardListener, which edits the active
        // panel.
        main()!!.mKeyboardView.setListener(keyboardListener)
        main()!!.showHelpAnimation(true)
    }

    /**
     * Moves focus across the five fields of a row, jump1 to jump5, then to jump1 of the next row.
     * For example, jump3 in row 2 goes to jump4 in row 2, and jump5 in row 2 goes to jump1 in row
     * 3. A null or unknown focused id maps to -1, which also falls into the jump1 branch and so
     * starts a new row.
     */
    private fun calculateNextIndex() {
        val id = curAdapter.tempTextView?.id
        var nextIndex: Int? = null
        if (id?:-1 == R.id.jump1) {
            nextIndex = R.id.jump2
        } else if (id?:-1 == R.id.jump2) {
            nextIndex = R.id.jump3
        } else if (id?:-1 == R.id.jump3) {
            nextIndex = R.id.jump4
        } else if (id?:-1 == R.id.jump4) {
            nextIndex = R.id.jump5
        } else {
            nextIndex = R.id.jump1
        }


        if (nextIndex == R.id.jump1) {
            // On the last row there is no next row, so focus stays where it is.
            if (curAdapter.currentTextViewIndex >= curAdapter.jumpsList.size - 1) {
                return
            } else {
               curAdapter.currentTextViewIndex++
                curRecycler.scrollToPosition(curAdapter.currentTextViewIndex)
            }
        }
        // The row view is taken from the layout manager once the scroll's layout has run, so a
        // row that was off screen is laid out by then.
        curRecycler.post {
            val nextView = curLayoutManager.findViewByPosition(curAdapter.currentTextViewIndex)
            curAdapter.moveEditTextNext(nextView as ViewGroup, nextIndex!!)
        }
    }



    /**
     * For 4-way the league number is used as it is; both 8-way disciplines add 4, so league 1
     * becomes 5.
     */
    private val currentLeagueIndexForGenerator: Int
        get() {
            return when (currentDiscipline) {
                Discipline._4way -> curLeagueNumber
                Discipline._8wayIndoor, Discipline._8wayOutdoor -> curLeagueNumber + 4
            }
        }

    /**
     * Read from preferences on each access. The stored value is clamped to the disciplines array,
     * so with three entries a stored 7 becomes 2 and a stored -1 becomes 0.
     */
    private val currentDiscipline: Discipline
        get() {
            val prefs = Prefs(main()!!)
            val storedValue = prefs.sharedPrefs.getInt("curDiscipline", 0)
            val disciplinesArr = resources.getStringArray(R.array.disciplines)
            val fixedValue = min(max(0, storedValue), disciplinesArr.size - 1)
            return Discipline.getByValue(fixedValue)!!
        }

    private val currentJumps: Int
        get() {
            val sharedPrefs = Prefs(main()!!).sharedPrefs

            // Defaults to 10 and is clamped to 1..60, so a stored 0 reads as 1 and 75 reads as 60.
            val storedValue = sharedPrefs.getInt(CUR_JUMPS_KEY, 10)
            return Math.min(max(storedValue, minJump), maxJump)
        }

    private fun setDiveSelectors() {
        var strings: MutableList<String?> = ArrayList()
        // Builds the chooser entries "1" to "60", so parseInt in the callback only ever gets a
        // number.
        for (i in minJump..maxJump) {
            strings.add(i.toString())
        }

        val numberOfJumpsTextView = findViewById<TextView>(R.id.numberOfJumpsTextView)
        numberOfJumpsTextView.setOnClickListener {
            ChooserDialog(strings, false) { value, index ->
                numberOfJumpsTextView.text = value
                val fixedValue = Integer.parseInt(value)
                val prefs = Prefs(main()!!)
                prefs.sharedPrefs.edit().putInt(CUR_JUMPS_KEY, fixedValue).apply()
                // Only the template adapter's row count changes; the result list keeps its size
                // until it is regenerated.
                adapter.jumpsCount = fixedValue
            }.show(main()?.fragmentManager, "NumberOfJumpsDialog")
        }

        var currentJumpsNow = currentJumps
        numberOfJumpsTextView.text = currentJumpsNow.toString()
        adapter.jumpsCount = currentJumpsNow

        val disciplineTextView = findViewById<TextView>(R.id.disciplineTextView)
        // Taken from the clamped discipline, so the array lookup below is indexed from that value.
        curDisciplineNumber = currentDiscipline.value
        val disciplineStrings = resources.getStringArray(R.array.disciplines)
        disciplineTextView.text = disciplineStrings[curDisciplineNumber]
        disciplineTextView.setOnClickListener {
            ChooserDialog(R.array.disciplines, false) { value, index ->
                disciplineTextView.text = value
                selectDiscipline(index)
            }.show(main()?.fragmentManager, "DisciplineDialog")
        }

        // Must follow the discipline setup, because the league key and array are both derived from
        // the stored discipline.
        setupLeagueSelector()
    }

    /**
     * Runs at init and after each discipline change. Each run attaches a new click listener and
     * reloads the saved league for the discipline now stored.
     */
    private fun setupLeagueSelector() {
        val sharedPrefs = Prefs(main()!!).sharedPrefs

        //League part
        val leagueTextView = findViewById<TextView>(R.id.leagueTextView)
        leagueTextView.setOnClickListener {
            ChooserDialog(leagueResourceKey, false) { value, index ->
                leagueTextView.text = value
                curLeagueNumber = index
                sharedPrefs.edit().putInt(leaguePrefsKey, curLeagueNumber).apply()
            }.show(main()?.fragmentManager, "LeagueDialog")
        }

        val leagueStringsArray = resources.getStringArray(leagueResourceKey)
        // Clamped to the array of the current discipline; a saved 6 with four leagues becomes 3.
        curLeagueNumber = min(max(0, sharedPrefs.getInt(leaguePrefsKey, 0)), leagueStringsArray.size - 1)
        leagueTextView.text = leagueStringsArray[curLeagueNumber]
    }

    /**
     * The discipline is saved before setupLeagueSelector runs, because leaguePrefsKey and
     * leagueResourceKey read the discipline back from preferences.
     */
    fun selectDiscipline(index: Int) {
        curDisciplineNumber = index
        val prefs = Prefs(main()!!)
        prefs.sharedPrefs.edit().putInt("curDiscipline", curDisciplineNumber).apply()
        setupLeagueSelector()
    }

    /**
     * One key per discipline, built from the enum's string form, so each discipline keeps its own
     * saved league.
     */
    val leaguePrefsKey: String
        get() {
            return "curLeague_" + currentDiscipline
        }

    /**
     * Both 8-way disciplines share one league list.
     */
    private val leagueResourceKey: Int
        get() {
            return when (currentDiscipline) {
                Discipline._4way -> R.array.leagues_4way
                Discipline._8wayIndoor, Discipline._8wayOutdoor -> R.array.leagues_8way
            }
        }

    /**
     * One entry per switcher, in switcher order; an image number outside 0..3 adds nothing, which
     * would make the list shorter than five.
     */
    private val columnsArray: ArrayList<ColumnStyle>
        get() {
            val arrayList = ArrayList<ColumnStyle>()

            for (switcher in imageSwitchers) {
                when (switcher.getImageNumber()) {
                    0 -> arrayList.add(ColumnStyle.EITHER)
                    1 -> arrayList.add(ColumnStyle.RANDOMS)
                    2 -> arrayList.add(ColumnStyle.BLOCK)
                    3 -> arrayList.add(ColumnStyle.NONE)
                }
            }
            return arrayList
        }

    /**
     * When the template is visible, it generates the result from the template mask, prepares the
     * template button and right panel to fade in, and makes the result panel active. Otherwise it
     * prepares the generate and trash buttons to fade in and makes the template active. Controls
     * that will fade in are made VISIBLE at alpha 0 first, so the fade can be seen.
     */
    private fun onGenerateClicked() {
        if (touchBlocked) {
            return
        }

        touchBlocked = true

        var templateAlpha: Float
        var resultAlpha: Float
        var trashBtnAlpha: Float

        if (templateView.visibility == View.VISIBLE) {
            adapterResult.generateByMask(adapter.jumpsList, currentLeagueIndexForGenerator, columnsArray)

            templateAlpha = 1f
            trashBtnAlpha = 0f
            btnTemplate.alpha = 0f
            btnTemplate.visibility = View.VISIBLE

            resultAlpha = 1f
            rightBtnsPanel.alpha = 0f
            rightBtnsPanel.visibility = View.VISIBLE

            curAdapter = adapterResult
            curLayoutManager = resultLayoutManager
            curRecycler = jumpsResult

        } else {
            templateAlpha = 0f
            trashBtnAlpha = 1f
            btnGenerate.alpha = 0f
            btnGenerate.visibility = View.VISIBLE
            btnTrash.alpha = 0f
            btnTrash.visibility = View.VISIBLE

            resultAlpha = 0f

            curAdapter = adapter
            curLayoutManager = templateLayoutManager
            curRecycler = jumps

        }

        val landscapeOrientation = isLandscape

        // Each flip adds 180° to the current rotation, so the angles build up: 0 to 180, then 180
        // to 360.
        val xFromTemplate = templateView.rotationY
        val xFromResult = resultView.rotationY
        val xToTemplate = xFromTemplate + 180f
        val xToResult = xFromResult + 180f

        val templateAnimator = templateView.animate()
        val resultAnimator = resultView.animate()
        val trashAnimator = btnTrash.animate()
        val generateAnimator = btnGenerate.animate()
        val templateBtnAnimator = btnTemplate.animate()
        val rightBtnsPanelAnimator = rightBtnsPanel.animate()

        // The generate button fades together with the trash button, since both use trashBtnAlpha.
        generateAnimator.alpha(trashBtnAlpha).setDuration(ANIMATION_DURATION_MILLIS)
        trashAnimator.alpha(trashBtnAlpha).setDuration(ANIMATION_DURATION_MILLIS)
        templateBtnAnimator.alpha(templateAlpha).setDuration(ANIMATION_DURATION_MILLIS)
        rightBtnsPanelAnimator.alpha(resultAlpha).setDuration(ANIMATION_DURATION_MILLIS)

        templateAnimator.rotationY(xToTemplate).duration = ANIMATION_DURATION_MILLIS
        resultAnimator.rotationY(xToResult).duration = ANIMATION_DURATION_MILLIS

        // In landscape both panels shrink to 10% while turning, and are scaled back at the halfway
        // point.
        if (landscapeOrientation) {
            templateAnimator.scaleX(0.1f).scaleY(0.1f)
            resultAnimator.scaleX(0.1f).scaleY(0.1f)
        }
        templateAnimator.withLayer().start()
        resultAnimator.withLayer().start()
        // When a fade ends, a fully transparent control becomes INVISIBLE so it stops taking taps;
        // any other alpha leaves it VISIBLE.
        trashAnimator.withLayer().withEndAction { btnTrash.visibility = if (btnTrash.alpha == 0f) View.INVISIBLE else View.VISIBLE }.start()
        generateAnimator.withLayer().withEndAction { btnGenerate.visibility = if (btnGenerate.alpha == 0f) View.INVISIBLE else View.VISIBLE }.start()
        templateBtnAnimator.withLayer().withEndAction { btnTemplate.visibility = if (btnTemplate.alpha == 0f) View.INVISIBLE else View.VISIBLE }.start()
        rightBtnsPanelAnimator.withLayer().withEndAction { rightBtnsPanel.visibility = if (rightBtnsPanel.alpha == 0f) View.INVISIBLE else View.VISIBLE }.start()

        // Halfway through the flip, swap which side is shown; the tag remembers the current side
        handler.postDelayed({
            // No tag before the first flip counts as true. True hides the template and shows the
            // result, then the tag becomes false, so the next flip shows the template again.
            var tag = templateView.tag as Boolean?
            if (tag == null) {
                templateView.tag = true
                tag = true
            }
            val showTemplate = tag
            templateView.tag = !showTemplate
            log(showTemplate.toString() + " " + showTemplate)

            templateView.visibility = if (showTemplate) View.INVISIBLE else View.VISIBLE
            resultView.visibility = if (showTemplate) View.VISIBLE else View.INVISIBLE

            if (landscapeOrientation) {
                templateView.animate().scaleX(1f).scaleY(1f).start()
                resultView.animate().scaleX(1f).scaleY(1f).start()
            }
        }, ANIMATION_DURATION_MILLIS / 2)

        // 600 + 100 = 700 ms after the tap, taps are accepted again.
        handler.postDelayed({ touchBlocked = false }, ANIMATION_DURATION_MILLIS + 100)

    }

    // Refuses scroll requests from focused children so the list stays in place
    inner class CustomLayoutManager(context: Context) : LinearLayoutManager(context) {
        public var parentRect = Rect()
        public var childRect = Rect()
        /**
         * Both overloads return false, so the request is never acted on and no scroll happens.
         */
        override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean): Boolean {
            return false
        }

        override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean): Boolean {
            return false
        }
    }

    /**
     * Acts only when the focused view's class is exactly EditText, so subclasses are not matched.
     * needListener is true only during the setText call and is lowered right after it.
     */
    private val keyboardListener = object : CustomKeyboardView.CustomOnKeyBoardActionListener {
        override fun onText(text: String) {
            val name = main()!!
            val view = name.window.currentFocus
            if (view != null && view.javaClass == EditText::class.java) {
                val tmpValue = view as EditText

                if (text == "\u232b" || text == "Done") {
                    // Backspace clears the whole field, with needCallback false; Done hides the
                    // keyboard and the field and then calls done on the active adapter.
                    if (text == "\u232b") {
                        curAdapter.needListener = true
                        curAdapter.needCallback = false
                        tmpValue.setText("")
                        curAdapter.needListener = false
                    } else if (text == "Done") {
                        main()!!.hideCustomKeyboard()
                        tmpValue.visibility = View.INVISIBLE
                        curAdapter.done()
                    }
                } else {
                    // Any other key replaces the field's content, with needCallback true, and
                    // moves the cursor to the end.
                    curAdapter.needListener = true
                    curAdapter.needCallback = true
                    tmpValue.setText(text)
                    tmpValue.setSelection(tmpValue.text.length)
                    curAdapter.needListener = false
                }
            }
        }
    }

    companion object {
        /**
         * Duration of a full flip; the panels swap visibility halfway, at 300 ms.
         */
        private val ANIMATION_DURATION_MILLIS = 600L
        /**
         * Preference key for the template's jump count, read in currentJumps and written by the
         * count chooser.
         */
        private val CUR_JUMPS_KEY = "curJumps"
    }
}
