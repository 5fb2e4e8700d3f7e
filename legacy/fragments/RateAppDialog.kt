/*
 * Builds an alert dialog from a custom layout with three buttons, each of which dismisses it
 * first. Rate stores rateUpDone in Prefs and then calls rateAppIntent. Feedback calls
 * feedBackIntent, and close only dismisses.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.renvavik.android.R
import com.renvavik.android.utils.Prefs

class RateAppDialog : DialogFragment() {

	var btnRate: Button? = null
	var btnFeedback: Button? = null
	var btnClose: Button? = null

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// activity!! throws if the fragment is not attached when the dialog is created.
		val layoutInflater = activity!!.layoutInflater
		val builder = AlertDialog.Builder(activity)
		val view = layoutInflater.inflate(R.layout.rate_dialog, null, false)

		btnRate = view.findViewById<Button>(R.id.btnRate)
		btnRate?.setOnClickListener {
			// The flag is written before dismissing, while activity is read for both Prefs and the
			// intent.
			Prefs(activity!!).rateUpDone = true
			dismiss()
			rateAppIntent(activity)
		}

		btnFeedback = view.findViewById<Button>(R.id.btnFeedback)
		btnFeedback?.setOnClickListener {
			dismiss()
			feedBackIntent(activity)
		}

		btnClose = view.findViewById<Button>(R.id.btnClose)
		btnClose?.setOnClickListener {
			dismiss()
		}

		builder.setView(view)
		return builder.create()
	}
}
