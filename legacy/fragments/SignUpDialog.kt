/*
 * Builds a sign-up form dialog with five fields, colours them from Config and checks them when
 * Done is pressed. Tapping gender or dropzone opens a ChooserDialog, and the chosen text is
 * written back into that field. A User is built from the field text only when every field passes
 * its pattern. It is then passed to Network.saveNewUser and recorded in Prefs, onDone is called
 * and the dialog is dismissed. Skip only dismisses.
 */
package com.renvavik.android.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.RegexpValidator
import com.renvavik.android.R
import com.renvavik.android.activities.OnTouch
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.Network
import com.renvavik.android.utils.Prefs
import com.renvavik.android.utils.User

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * onDone runs only after a successful submit, never on Skip; by default it does nothing.
 */
class SignUpDialog(val onDone: () -> Unit = {}) : DialogFragment() {

    // The views stay null until onCreateDialog runs, so every use goes through a safe call.
    var btnDone: Button? = null
    var btnSkip: Button? = null
    var name: MaterialEditText? = null
    var email: MaterialEditText? = null
    var gender: MaterialAutoCompleteTextView? = null
    var dropzone: MaterialAutoCompleteTextView? = null
    var zipcode: MaterialEditText? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.layoutInflater
        val builder = AlertDialog.Builder(activity)
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.dialog_sign_up, null, false)
        name = view.findViewById(R.id.name) as MaterialEditText?
        email = view.findViewById(R.id.email) as MaterialEditText?
        zipcode = view.findViewById(R.id.zipcode) as MaterialEditText?

        //Gender
        gender = view.findViewById(R.id.gender) as MaterialAutoCompleteTextView?
        gender?.setOnTouchListener(OnTouch {
            // The chooser's selected text replaces the field content; its second callback argument
            // is ignored.
            ChooserDialog(R.array.genders, false) { result, _ ->
                gender?.setText(result)
            }.show(fragmentManager, "GenderDialog")
        })

        //DropZone
        dropzone = view.findViewById(R.id.dropzone) as MaterialAutoCompleteTextView?
        dropzone?.setOnTouchListener(OnTouch {
            ChooserDialog(R.array.dropzones, true) { result, _ ->
                dropzone?.setText(result)
            }.show(fragmentManager, "GenderDialog")
        })

        //Title
        val lblTitle = view.findViewById(R.id.signup_title) as TextView
        lblTitle.text = Config.topText

        //Field colours from config
        val fields = arrayListOf<View?>(
                name, email, dropzone, gender, zipcode
        )
        // Colours cycle through Config.tableColours by index: with three colours, name, email,
        // dropzone, gender and zipcode get colours 0, 1, 2, 0, 1.
        for (i in fields.indices) {
            val color = Config.tableColours[i % Config.tableColours.size]
            // Each widget type is cast and coloured in its own branch, and a null entry matches
            // neither branch and is skipped.
            when (fields[i]) {
                is MaterialEditText -> {
                    val field = fields[i] as MaterialEditText
                    field.setBaseColor(color)
                    field.setPrimaryColor(color)
                    field.setTextColor(color)
                }
                is MaterialAutoCompleteTextView -> {
                    val field = fields[i] as MaterialAutoCompleteTextView
                    field.setBaseColor(color)
                    field.setPrimaryColor(color)
                    field.setTextColor(color)
                }
            }
        }

        //Validation
        val zipcodeV = RegexpValidator(getString(R.string.error_zipcode), "\\d{5}\$")
        // If validateWith matches the whole text, the zipcode pattern above needs exactly five
        // digits ('12345' passes, '1234' fails). This pattern and the dropzone one need at least
        // one character, and gender needs at least one word character.
        val nameV = RegexpValidator(getString(R.string.error_name), ".{1,}\$")
        val emailV = RegexpValidator(getString(R.string.error_email), Patterns.EMAIL_ADDRESS.toString())
        val genderV = RegexpValidator(getString(R.string.error_gender), "\\w{1,}\$")
        val dropzoneV = RegexpValidator(getString(R.string.error_dropzone), ".{1,}\$")

        //Buttons
        btnDone = view.findViewById(R.id.btnDone) as Button
        btnDone?.setOnClickListener {
            // All five validations run before they are combined, so every invalid field shows its
            // error at once; a missing view counts as invalid.
            val allValid = arrayOf(
                    name?.validateWith(nameV) ?: false,
                    email?.validateWith(emailV) ?: false,
                    zipcode?.validateWith(zipcodeV) ?: false,
                    gender?.validateWith(genderV) ?: false,
                    dropzone?.validateWith(dropzoneV) ?: false
            )
            // The fold is a logical AND that is true only if every entry is true.
            if (allValid.fold(true) { r: Boolean, e: Boolean -> r and e }) {
                // The sign date uses yyyy-MM-dd with Locale.US, so its digits stay ASCII whatever
                // the device locale.
                val user = User(
                        sign = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()),
                        email = email?.text?.toString(),
                        name = name?.text?.toString(),
                        dropzone = dropzone?.text?.toString(),
                        gender = gender?.text?.toString(),
                        zipcode = zipcode?.text?.toString(),
                        app = Config.app
                )
                // signUpDone is assigned before onDone runs, so the caller's callback comes after
                // the flag is set.
                Network.saveNewUser(user)
                Prefs(activity).signUpDone = true
                onDone()
                this.dismiss()
            }
        }
        btnSkip = view.findViewById(R.id.btnSkip) as Button
        btnSkip?.setOnClickListener {
            // Skip closes the dialog without saving, setting signUpDone or calling onDone.
            this.dismiss()
        }

        builder.setView(view)
        return builder.create()
    }
}
