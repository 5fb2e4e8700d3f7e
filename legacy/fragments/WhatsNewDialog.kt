package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.renvavik.android.R
import com.renvavik.android.models.WhatsNewEntry
import java.util.ArrayList

/**
 * The list is held in the constructor; the default gives the system its no-argument constructor,
 * and the saved state brings the list back when it recreates the fragment.
 */
class WhatsNewDialog(
    private var whatsNews: ArrayList<WhatsNewEntry> = ArrayList()
) : android.app.DialogFragment() {

    // By the time this runs a link's activity may have stopped the host, so the state loss is allowed.
    private fun closeDialog() {
        android.os.Handler().postDelayed({
            dismissAllowingStateLoss()
        }, 300)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("whatsNews", whatsNews)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        (savedInstanceState?.getSerializable("whatsNews") as? ArrayList<WhatsNewEntry>)?.let { whatsNews = it }
        val inflater = activity.layoutInflater
        val builder = AlertDialog.Builder(activity)

        val dialogView = inflater.inflate(R.layout.dialog_whatsnew, null, false)

        val text = dialogView?.findViewById<View>(R.id.whatsNew) as TextView
        // Only the first entry is shown; an empty list gives blank text.
        text.text = if (whatsNews.size > 0) whatsNews[0].title else ""

        // A safe cast, so a missing or non-Button view leaves the button calls as no-ops.
        val button = dialogView.findViewById<View>(R.id.gotIt) as? Button
        // The first entry's URL decides the label; with no URL the button only closes.
        if ((whatsNews.size > 0) && (whatsNews[0].url != null)) {
            button?.text = getString(R.string.show_me_more)
            button?.setOnClickListener {
                this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(whatsNews[0].url)))
                this.closeDialog()
            }
        } else {
            button?.setOnClickListener {
                this.closeDialog()
            }
        }

        builder.setView(dialogView)

        // Create the AlertDialog object and return it
        return builder.create()
    }
}
