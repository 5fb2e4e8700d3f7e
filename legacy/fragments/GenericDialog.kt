/*
 * Shows a title, a description, a primary button and an optional secondary button. newInstance
 * stores the texts in the arguments bundle, which the framework keeps across recreation, and
 * onCreateDialog reads them back. The primary button notifies the hosting activity through
 * IGenericDialog when the activity implements it. Both buttons dismiss the dialog 300 ms after the
 * tap.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.renvavik.android.R

class GenericDialog : DialogFragment() {
    companion object {
        fun newInstance(title: String, description: String, secondaryButtonText: String? = null): GenericDialog {
            val dialog = GenericDialog()

            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("description", description)

            // The key is left out when no text is given, so getString later returns null and the
            // secondary button is hidden.
            if (secondaryButtonText != null) {
                bundle.putString("secondaryButtonText", secondaryButtonText)
            }

            dialog.arguments = bundle

            return dialog
        }
    }

    fun closeDialog() {
        Handler().postDelayed({
            dismiss()
        }, 300)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // arguments must be set, as newInstance does; a dialog made with the bare constructor
        // throws here.
        val title = arguments!!.getString("title")
        val description = arguments!!.getString("description")
        val secondaryButtonText = arguments!!.getString("secondaryButtonText")

        val inflater = activity!!.layoutInflater
        val builder = AlertDialog.Builder(activity)

        val view = inflater.inflate(R.layout.dialog_generic, null, false)
        val dialogTitle = view.findViewById<TextView>(R.id.dialogTitle)
        val secondary = view.findViewById<Button>(R.id.dialogSecondaryButton)
        // A null text hides the button. Any text, even "", shows it.
        if (secondary != null) {
            secondary!!.setVisibility(if (secondaryButtonText == null) View.GONE else View.VISIBLE)
        }
        if (secondary != null) {
            secondary!!.setText(secondaryButtonText ?: "")
        }

        dialogTitle.text = title
        val dialogDescription = view.findViewById<TextView>(R.id.dialogDescription)
        dialogDescription.text = description

        // An activity that is not an IGenericDialog is skipped by the safe cast, and the dialog
        // still closes.
        view.findViewById<Button>(R.id.dialogButton).setOnClickListener({
            (activity as? IGenericDialog)?.primaryButtonTapped()
            closeDialog()
        })
        secondary?.setOnClickListener({
            closeDialog()
        })

        builder.setView(view)

        return builder.create()
    }
}
