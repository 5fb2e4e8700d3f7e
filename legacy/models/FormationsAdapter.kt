/*
 * Adapts a list of rows for a RecyclerView, where each row holds up to five formation slots plus a
 * one-based row number. setItems or clear swap or empty the data and trigger a full redraw.
 * onBindViewHolder maps each entry's index to one of the holder's five FormationView slots, fills
 * its header, discipline-dependent name and asset image, and hides slots whose entry is null.
 */
package com.renvavik.android.models

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvavik.android.R
import com.renvavik.android.fragments.FormationView
import com.renvavik.android.utils.Prefs
import com.squareup.picasso.Picasso

/**
 * The activity supplies the context that Prefs reads the current discipline from on every bind.
 */
class FormationsAdapter(var activity: Activity) : RecyclerView.Adapter<FormationsAdapter.FormationViewHolder>() {
    /**
     * The outer index is the row position; the inner index picks the slot, and a null entry hides
     * that slot.
     */
    private var jumpsList: ArrayList<ArrayList<Formation?>> = ArrayList()

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row.
     */
    fun setItems(value: ArrayList<ArrayList<Formation?>>) {
        jumpsList = value
        notifyDataSetChanged()
    }

    /**
     * Empties in place the very list object last passed to setItems.
     */
    fun clear() {
        jumpsList.clear()
        notifyDataSetChanged()
    }

    /**
     * Looks up the five slot views and the number label once per inflated row so binding can reuse
     * them.
     */
    inner class FormationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var formationContainer: LinearLayout
        var formation1: FormationView
        var formation2: FormationView
        var formation3: FormationView
        var formation4: FormationView
        var formation5: FormationView
        var numberText: TextView

        init {
            formationContainer = view.findViewById(R.id.horizontal_container)
            formation1 = view.findViewById(R.id.formation1)
            formation2 = view.findViewById(R.id.formation2)
            formation3 = view.findViewById(R.id.formation3)
            formation4 = view.findViewById(R.id.formation4)
            formation5 = view.findViewById(R.id.formation5)
            numberText = view.findViewById(R.id.number_text)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_formations_line, parent, false)
        return FormationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return jumpsList.size
    }

    override fun onBindViewHolder(holder: FormationViewHolder, position: Int) {
        val current = jumpsList.get(position)
        // Position 0 shows "1", position 4 shows "5".
        holder.numberText.text = (position + 1).toString()
        // Up to five formations per line; any extra entries are ignored
        for ((index, formation) in current.withIndex()) {
            // Stays null for index 5 and above, so the check below skips those entries.
            var formationView: FormationView? = null
            when (index) {
                0 -> {
                    formationView = holder.formation1
                }

                1 -> {
                    formationView = holder.formation2
                }

                2 -> {
                    formationView = holder.formation3
                }

                3 -> {
                    formationView = holder.formation4
                }

                4 -> {
                    formationView = holder.formation5
                }
            }
            if (formationView != null) {
                if (formation != null) {
                    formationView.findViewById<TextView>(R.id.header_text).text = formation.value
                    // Names depend on the discipline, the one stored as the current discipline.
                    val discipline = Discipline.getByValue(Prefs(activity).sharedPrefs.getInt("curDiscipline", 0)) ?: Discipline._4way
                    formationView.findViewById<TextView>(R.id.name_text).text = Formation.getName(formation, discipline)
                    val imageView = formationView.findViewById<ImageView>(R.id.img)
                    var path = "file:///android_asset/FormationPngs/" + formation.value + ".png"
                    // With width 0, Picasso scales the image to 500 px high and keeps its aspect
                    // ratio.
                    Picasso.get().load(path).resize(0, 500).into(imageView)
                    formationView.visibility = View.VISIBLE
                } else {
                    // GONE rather than INVISIBLE, so the empty slot takes no space in the row.
                    formationView.visibility = View.GONE
                }

            }
        }
    }
}
