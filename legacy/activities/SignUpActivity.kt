/*
 * A sign-up screen. On Done it checks five fields with regex validators. Only if all pass does it
 * build a User from their text, today's date and Config.getApp(), send it through Network and
 * close. Skip closes without sending anything.
 */
package com.renvavik.android.activities

import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.RegexpValidator
import com.renvavik.android.R
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.Network
import com.renvavik.android.utils.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SignUpActivity : BaseActivity() {
    var name: MaterialEditText? = null
    var email: MaterialEditText? = null
    var zipcode: MaterialEditText? = null
    var gender: MaterialAutoCompleteTextView? = null
    var dropzone: MaterialAutoCompleteTextView? = null
    var btnDone: Button? = null
    var btnSkip: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_up)

        name = findViewById(R.id.name)
        email = findViewById(R.id.email)
        zipcode = findViewById(R.id.zipcode)
        gender = findViewById(R.id.gender)
        // OnTouch consumes each finger lift here even though the body is empty.
        gender?.setOnTouchListener(OnTouch {
        })
        dropzone = findViewById(R.id.dropzone)
        dropzone?.setOnTouchListener(OnTouch {
        })

        val zipCodeValidator = RegexpValidator(getString(R.string.error_zipcode), "\\d{5}$")
        val nameValidator = RegexpValidator(getString(R.string.error_name), ".{1,}$")
        val emailValidator = RegexpValidator(getString(R.string.error_email), Patterns.EMAIL_ADDRESS.toString())
        // \w{1,} accepts only letters, digits and underscores, while the name and dropzone
        // patterns take any characters except line breaks.
        val genderValidator = RegexpValidator(getString(R.string.error_gender), "\\w{1,}$")
        val dropzoneValidator = RegexpValidator(getString(R.string.error_dropzone), ".{1,}$")

        btnDone = findViewById<Button>(R.id.btnDone)
        btnDone?.setOnClickListener {
            // booleanArrayOf evaluates all five checks before they are combined, so no field is
            // skipped after an earlier failure. A field that is null counts as failed.
            val validation = booleanArrayOf(
                    name?.validateWith(nameValidator) ?: false,
                    email?.validateWith(emailValidator) ?: false,
                    zipcode?.validateWith(zipCodeValidator) ?: false,
                    gender?.validateWith(genderValidator) ?: false,
                    dropzone?.validateWith(dropzoneValidator) ?: false
            )
            var passed = true
            // ANDs the results, so [true, false, true, true, true] gives false and the handler
            // returns early.
            for (i in 0 until validation.size) {
                passed = passed && validation[i]
            }
            if (!passed) return@setOnClickListener

            // Send network request to save user
            val now = Date()
            // Locale.US keeps the digits Latin whatever the device's locale.
            val registrationTimestamp = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
            // Arguments are positional: email, name, dropzone, gender, zipcode, date and then
            // Config.getApp(). Their order must follow User's constructor.
            val user = User(
                    email?.text?.toString(),
                    name?.text?.toString(),
                    dropzone?.text?.toString(),
                    gender?.text?.toString(),
                    zipcode?.text?.toString(),
                    registrationTimestamp,
                    Config.getApp())
            Network.saveNewUser(user)
            // Closes as soon as the save call returns; the handler checks no result.
            finish()
        }

        btnSkip = findViewById(R.id.btnSkip)
        btnSkip?.setTextColor(Config.getLabelColour())
        btnSkip?.setOnClickListener { finish() }
    }
}
