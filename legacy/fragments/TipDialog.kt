package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.renvavik.android.R
import com.renvavik.android.utils.Prefs

class TipDialog : android.app.DialogFragment() {

    /**
     * Dismissal is delayed 300 ms, and the shown flag stays set until the dialog is actually
     * dismissed. By then a link's activity may have stopped the host, so the state loss is allowed.
     */
    private fun closeDialog() {
        android.os.Handler().postDelayed({
            dismissAllowingStateLoss()
            dialogShown = false
        }, 300)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set when the dialog is built so other code can see a tip is open; closeDialog clears it.
        dialogShown = true
        val inflater = activity.layoutInflater
        val builder = AlertDialog.Builder(activity)

        val dialogView = inflater.inflate(R.layout.dialog_tip, null, false)

        dialogView.findViewById<TextView>(R.id.tip).let {
            // Prefs picks the tip, and the same tip is used for the text and the link button.
            val contextualTip = Prefs(activity).nextTip
            it.text = contextualTip.text

            dialogView.findViewById<Button>(R.id.dontShowAgain).let {
                it.setOnClickListener {
                    Prefs(activity).setShowTips(false)
                    closeDialog()
                }
            }
            dialogView.findViewById<Button>(R.id.gotIt).let {
                // With no URL the button keeps its layout label and just closes; with a URL it
                // opens the link and then closes.
                if (contextualTip.url == null) {
                    it.setOnClickListener {
                        closeDialog()
                    }
                } else {
                    it.text = getString(R.string.show_me_more)
                    it.setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(contextualTip.url)))
                        closeDialog()
                    }
                }
            }
        }

        builder.setView(dialogView)

        // Create the AlertDialog object and return it
        return builder.create()
    }

    companion object ForegroundHelper {
        /**
         * Shared by all instances; only closeDialog clears it, so other ways of dismissing leave
         * it true.
         */
        var dialogShown = false
    }
}
