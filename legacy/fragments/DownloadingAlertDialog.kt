/*
 * Shows a fixed notice inflated from dialog_downloading_alert, whose gotIt button dismisses it 300
 * ms after the tap. It holds no fields, so a recreation needs no saved state.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.widget.Button

import com.renvavik.android.R

class DownloadingAlertDialog : DialogFragment() {
    private fun closeDialog() {
        Handler().postDelayed({
            dismiss()
        }, 300)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val builder = AlertDialog.Builder(activity)

        val view = inflater.inflate(R.layout.dialog_downloading_alert, null, false)
        view?.findViewById<Button>(R.id.gotIt)?.setOnClickListener({
            closeDialog()
        })

        builder.setView(view)

        return builder.create()
    }
}
