/*
 * Builds the settings screen as a custom view. `init` inflates the layout and wires the version
 * card, sign-up and privacy buttons once, then hands the row list to `initList`. The shared
 * `items` list is rebuilt by `initList`, changed by `showRestoreButton` and `updateStorePath`, and
 * each of them calls `updateList`, which throws away and reinflates every row view. The order
 * matters: `initList` builds the rows, `showRestoreButton` may insert a row at index 1, and
 * `updateStorePath` then fills the storage subtitle. Child views stacked in `mainContainer` are
 * detached by `closeLastFragment` before the superclass handles the stack.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.renvavik.android.R
import com.renvavik.android.activities.WebActivity
import com.renvavik.android.utils.AppLog
import com.renvavik.android.utils.BillingHelper
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.Prefs
import com.renvavik.android.utils.SettingsItem
import com.renvavik.android.utils.anim
import java.io.File

class SettingsFragment : AppFragment {

    /**
     * Counts taps on the version card for the hidden log-sharing gesture; it works together with
     * `lastVersionTapTime` below.
     */
    private var versionTapCount = 0

    /**
     * Time of the previous tap in milliseconds; 0 after a share, so the next tap always starts a
     * fresh count.
     */
    private var lastVersionTapTime = 0L

    private var txtVersion: TextView? = null

    private var buttonsContainer: LinearLayout? = null

    private var btnPrivacyPolicy: View? = null

    var btnSignUp: View? = null // sign-up button

    private var items: ArrayList<SettingsItem> = ArrayList()

    constructor(context: Context): super(context)

    constructor(context: Context, attr: AttributeSet): super(context, attr)

    override fun init() {
        // On a repeat call only the rows are rebuilt, so the tips switch and storage state are
        // re-read without inflating the layout or adding listeners a second time.
        if (initialized) {
            initList()
            return
        }
        initialized = true
        Log.d("Rhytm101", "SettingsFragment: onCreateView")
        val version = getAppVersionString(context)

        FrameLayout.inflate(context, R.layout.fragment_settings, this)
        mainContainer = rootView?.findViewById(R.id.settings_main_container)

        buttonsContainer = rootView?.findViewById(R.id.buttons_container)

        val versionCard = rootView?.findViewById<CardView>(R.id.versionCard)

        // The listener returns true for every event, so the card consumes all touches and only
        // ACTION_UP is counted.
        versionCard?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Example: taps at 0, 400, 800, 1200 and 1600 ms reach a count of 5, while a gap
                // over 1000 ms restarts the count at 1 on the tap that follows.
                if (System.currentTimeMillis() - lastVersionTapTime > 1000) {
                    versionTapCount = 0
                }
                lastVersionTapTime = System.currentTimeMillis()
                versionTapCount++

                if (versionTapCount == 5) {
                    // Five quick taps on the version - share the log file
                    val sendIntent = Intent(Intent.ACTION_SEND)

                    // If the log file does not exist nothing is shared, but the counter and
                    // timestamp are still reset below.
                    val file = File(AppLog.logFilePath)
                    if (file.exists()) {
                        val text = file.readText()

                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...")
                        // The whole log is read into memory and sent inline as EXTRA_TEXT, with
                        // the version string on the first line, not as an attachment.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, version + "\n" + text)

                        activity().startActivity(Intent.createChooser(sendIntent, "Share Log File"))
                    }

                    versionTapCount = 0
                    lastVersionTapTime = 0L
                }
            }
            true
        }

        initList()

        btnSignUp = rootView?.findViewById(R.id.info)
        btnSignUp?.setOnClickListener {
            // The lambda given to SignUpDialog hides the sign-up button, so a finished sign-up
            // removes it without a rebuild.
            val dlg = SignUpDialog { btnSignUp?.visibility = GONE }
            dlg.show(activity().fragmentManager, "SignUpDialog")
        }

        btnPrivacyPolicy = rootView?.findViewById(R.id.privacyPolicy)
        btnPrivacyPolicy?.setOnClickListener {
            // If no installed app can handle the link, the ActivityNotFoundException is swallowed
            // and the tap does nothing.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Config.privacyLink))
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // no app can open the link
            }
        }

        txtVersion = rootView?.findViewById(R.id.version)
        txtVersion?.text = version

        val prefs = Prefs(context)
        // The stored sign-up flag decides the starting visibility each time the layout is first
        // built.
        btnSignUp?.visibility = if (prefs.isSignUpDone) GONE else VISIBLE

        showControls()
    }

    /**
     * Replaces `items` with a fresh list on each call, so the tips switch always starts from the
     * current `Prefs` value. The tips row is built without an `onClick`.
     */
    private fun initList() {
        items = arrayListOf(
                SettingsItem(context.getString(R.string.menu_subscription), onClick = {
                    openSubscriptionFragment()
                }),
                SettingsItem(context.getString(R.string.email_us), onClick = {
                    feedBackIntent(activity())
                }),
                SettingsItem(context.getString(R.string.visit_our_website), onClick = {
                    val intent = Intent(activity(), WebActivity::class.java)
                    intent.putExtra("url", Config.websiteLink)
                    intent.putExtra("title", Config.websiteLinkTitle)
                    intent.putExtra("color", R.color.colorAccent)
                    context.startActivity(intent)
                }),
                SettingsItem(context.getString(R.string.rate_app), onClick = {
                    rateAppIntent(context)
                }),
                SettingsItem(context.getString(R.string.invite_friend), onClick = {
                    val sendIntent = Intent(Intent.ACTION_SENDTO)
                    sendIntent.type = "text/plain"
                    sendIntent.data = Uri.parse("mailto:")
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, Config.sharingEmailTitle)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Config.sharingEmailBody)

                    context.startActivity(Intent.createChooser(sendIntent,
                            "Send Email"));
                }),
                SettingsItem(context.getString(R.string.show_tips),
                        isSwitch = true,
                        isChecked = Prefs(context).isShowTips)
        )

        // The store-content row is added at index 1, right after subscription, only when `Prefs`
        // reports more than one storage location.
        if (Prefs.getFilesPathVariants(main()!!).size > 1) { // more than one drive
            items.add(1, SettingsItem(context.getString(R.string.store_content),
                    onClick = {
                        val dialog = StoreContentDialog()
                        dialog.callback = {
                            val progress = ProgressDialog.show(main()!!,
                                    "",
                                    "Moving downloaded content to the new location…")

                            val res = Prefs.moveFilesTo(main()!!, it) { result ->
                                main()!!.runOnUiThread {
                                    // show new path in Settings
                                    updateStorePath()
                                }
                                progress.dismiss()
                            }

                            if (!res) { // not enough space
                                // On a false return the progress dialog is closed here, and an
                                // error alert replaces the wait.
                                progress.dismiss()

                                val builder = AlertDialog.Builder(main()!!)
                                builder.setTitle("Error")
                                        .setMessage("Not enough space!")
                                        .setPositiveButton("OK") { dialog, _ ->
                                            dialog.dismiss()
                                        }

                                val alert = builder.create()
                                alert.show()
                            }

                            dialog.dismiss()
                        }
                        dialog.show(main()!!.fragmentManager, "store_dialog")
                    }))
        }

        updateList(items)
        showRestoreButton()

        updateStorePath()
    }

    /**
     * Finds the store row by comparing its text with the localized string; if several rows match,
     * the last one wins. The method does nothing when the row is absent.
     */
    fun updateStorePath() {
        var index = -1
        var i = 0
        for (item in items) {
            if (item.text == context.getString(R.string.store_content)) {
                index = i
            }
            i++
        }

        if (index != -1) {
            val dir = Prefs.getCurrentFilesPath(main()!!)
            val path = dir.absolutePath
            // Example: "/storage/emulated/0/x" splits into "", "storage", "emulated", "0", "x", so
            // parts[2] is "emulated" and the label is internal. Any other third segment gives the
            // shared label, and a path with two or fewer parts keeps the internal default.
            val parts = path.split(File.separator)
            var result = context.getString(R.string.internal_storage)
            if (parts.size > 2) {
                if (parts[2] != "emulated") { // SD Card
                    result = context.getString(R.string.shared_storage)
                    // add card number if exists
                    val paths = Prefs.getFilesPathVariants(main()!!)
                    // A number is added only with more than two variants; it is the matching
                    // variant's position, so a directory equal to the third variant gets " 2".
                    if (paths.size > 2) {
                        i = 0
                        for (p in paths) {
                            if (p == dir) {
                                result += " $i" // add card number
                                break
                            }
                            i++
                        }
                    }
                } else { // Internal
                    result = context.getString(R.string.internal_storage)
                }
            }

            items[index].text2 = result
            updateList(items)
        }
    }

    fun showRestoreButton() {
        // Non-paid configurations never show the restore row.
        if (!Config.isPaid) return

        // The row is looked up by its localized text, so repeated calls neither duplicate it nor
        // remove the wrong row.
        if (items.size > 1) {
            var index = -1
            var i = 0
            for (item in items) {
                if (item.text == context.getString(R.string.restore_purchases)) {
                    index = i
                }
                i++
            }

            if (!BillingHelper.getAllSubscriptionsActive()) {
                // not subscribed, so add the "Restore" button
                if (index == -1) {
                    // Inserted at index 1, this pushes any store row down, so the order becomes
                    // subscription, restore, store.
                    items.add(1, SettingsItem(context.getString(R.string.restore_purchases), onClick = {
                        BillingHelper.restoreSubscription {
                            BillingHelper.checkCallback = null

                            val builder= androidx.appcompat.app.AlertDialog.Builder(main()!!)
                            builder.setPositiveButton(main()!!.getString(R.string.ok)) { dialog, id -> }
                            // The boolean passed back by `restoreSubscription` picks the dialog
                            // text: true shows the "subscription updated" strings, false the "no
                            // subscription" strings.
                            if (it) {
                                builder.setTitle(main()!!.getString(R.string.subscription_updated_title))
                                builder.setMessage(main()!!.getString(R.string.subscription_updated_message))
                            } else {
                                builder.setTitle(main()!!.getString(R.string.no_subscription_title))
                                builder.setMessage(main()!!.getString(R.string.no_subscription_message))
                            }
                            val dialog: androidx.appcompat.app.AlertDialog = builder.create()
                            dialog.show()
                        }
                    }))
                }
            } else { // subscribed, so remove the "Restore" button
                if (index != -1) {
                    // Once every subscription is active, the restore row is dropped on the next
                    // call.
                    items.removeAt(index)
                }
            }
            updateList(items)
        }
    }

    /**
     * Every call removes all row views and inflates one per item, so a row view holds no state
     * beyond its SettingsItem.
     */
    private fun updateList(items: ArrayList<SettingsItem>) {
        // create items from array
        buttonsContainer?.removeAllViews()
        for (item in items) {
            val view: View = createSettingsItemView(item)
            buttonsContainer?.addView(view)
        }
    }


    /**
     * Does nothing if the layout was never inflated. Otherwise the top stacked view is taken out
     * of `mainContainer` before the superclass handles the stack.
     */
    override fun closeLastFragment() {
        if (mainContainer == null) return
        if (fragmentsStack.isNotEmpty()) {
            mainContainer?.removeView(fragmentsStack.last() as View)
        }
        super.closeLastFragment()
    }

    fun onBackClicked() {
        closeLastFragment()
        // Clears `childAdded` after the top child closes.
        childAdded = false
    }

    fun clearStack() {
        hideAllKeyboards()
        // The loop ends only once `fragmentsStack` is empty, so each `closeLastFragment` call has
        // to shrink it.
        if (fragmentsStack.size > 0) { // something in stack
            // removing all views from mainContainer
            while (fragmentsStack.size > 0) {
                closeLastFragment()
            }
        } else { // nothing in stack, go back to Settings Menu
            main()?.hideSearch()
            hideBack()
        }
    }

    /**
     * An empty `text2` hides the subtitle line. Any switch row writes `isShowTips` and keeps
     * `item.isChecked` in step, so a rebuild shows the new state. A tap anywhere on the row calls
     * `item.onClick`.
     */
    private fun createSettingsItemView(item: SettingsItem): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_settings, null)
        val textView: TextView = view.findViewById(R.id.text)
        val textView2: TextView = view.findViewById(R.id.text2)
        val switch: Switch = view.findViewById(R.id.switcher)

        if (item.text2 == "") textView2.visibility = GONE
        else {
            textView2.visibility = VISIBLE
            textView2.text = item.text2
        }

        textView.text = item.text
        if (item.isSwitch) { // show switch
            switch.visibility = VISIBLE
            switch.isChecked = item.isChecked
            switch.setOnCheckedChangeListener { _, checked ->
                val prefs = Prefs(context)
                prefs.isShowTips = checked
                item.isChecked = checked
            }
        } else { // no switch
            switch.visibility = GONE
        }

        view.setOnClickListener {
            item.onClick.invoke()
        }

        return view
    }

    /**
     * Each resume restarts a fade-in from fully transparent and 300 px lower, with the duration
     * taken from `anim(500)`.
     */
    override fun resume() {
        alpha = 0.0f
        translationY = 300f
        animate().alpha(1.0f).translationY(0f).setDuration(anim(500)).start()
    }

}
