/*
 * Shows a download-failure message with one button that closes the dialog. The text is the
 * supplied description, or, when that is empty, R.string.sorry_download formatted with the item
 * name. Both values are written in onSaveInstanceState and read back in onCreateDialog.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.TextView

import com.renvavik.android.R

/**
 * Arguments are held in constructor properties; the defaults give the system its no-argument
 * constructor, and the saved state brings the values back when it recreates the fragment.
 */
class DownloadFailedDialog(var itemName: String = "", var realDescription: String = "") : DialogFragment() {
    fun closeDialog() {
        // Dismissal is posted on a Handler bound to the calling thread's looper, so it happens 300
        // ms after the tap rather than at once.
        Handler().postDelayed({
            dismiss()
        }, 300)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("itemName", itemName)
        outState.putString("realDescription", realDescription)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.let {
            // The current field value is the fallback, so a missing key keeps the constructor
            // value.
            itemName = it.getString("itemName", itemName)
            realDescription = it.getString("realDescription", realDescription)
        }
        val inflater = activity!!.layoutInflater
        val builder = AlertDialog.Builder(activity)

        val view = inflater.inflate(R.layout.dialog_download_failed_alert, null, false)
        val tip = view?.findViewById<TextView>(R.id.tip)

        // Only the empty string selects the generic message. Any non-empty description replaces it
        // entirely.
        if (realDescription == "") {
            tip?.setText(String.format(
                getString(R.string.sorry_download),
                itemName
            ))
        } else{
            tip?.setText(realDescription)
        }

        view?.findViewById<Button>(R.id.gotIt)?.setOnClickListener({
            closeDialog()
        })

        builder.setView(view)

        return builder.create()
    }
}
