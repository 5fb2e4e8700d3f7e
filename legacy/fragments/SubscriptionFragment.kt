/*
 * Shows the subscription screen: for each of two plans it shows either the plan's subscribed title
 * or a title, benefits, trial price and purchase button, and it shows an email-subscription field
 * when a subscription is active. init inflates the layout once, wires the email button and then
 * fills the views. updateSubscriptionStatus reads BillingHelper's shared subscription state to set
 * every view. It runs again after a purchase completes, once that state has been refreshed from
 * the new customer info. Email input is checked locally before Network is called.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.models.StoreTransaction
import com.renvavik.android.R
import com.renvavik.android.activities.BaseActivity
import com.renvavik.android.utils.BillingHelper
import com.renvavik.android.utils.Network

class SubscriptionFragment : AppFragment {

    /**
     * Both constructors only pass through to AppFragment; the one taking attrs is the one layout
     * inflation calls.
     */
    constructor (context: Context) : super(context) {
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    /**
     * Set in init; reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var emailField: EditText
    lateinit var subscribeEmailBtn: Button
    lateinit var bodyText: TextView

    override fun init() {
        // The initialized flag makes init run once, so the layout is never inflated twice and
        // listeners are never wired twice.
        if (initialized) return
        initialized = true

        // Inflates into this view itself, so the findViewById calls below search its own children.
        LinearLayout.inflate(context, R.layout.fragment_subscription, this)

        bodyText = findViewById(R.id.body_text)

        emailField = findViewById(R.id.email_text)
        subscribeEmailBtn = findViewById(R.id.btn_email_subscribe)
        this.subscribeEmailBtn.setOnClickListener {
            val textValue = emailField.text.toString().trim()

            if (isValidEmail(textValue)) {
                // Runs before the network call, so it happens whatever the request's outcome.
                BaseActivity.ForegroundHelper.updateLastDialogShown(activity())
                // Network is given two lambdas: the first shows the thank-you dialog and the
                // second does nothing.
                Network.setEmailSubscription(textValue, {
                    // Requires main() to be non-null when the callback runs; the !! throws
                    // otherwise.
                    val builder = AlertDialog.Builder(main() !!)
                    builder.setTitle(R.string.email)
                        .setMessage(context.getString(R.string.subscription_thanks))
                        .setPositiveButton("OK") { _, _ -> main() !!.onBackPressed() }
                    builder.create().show()
                }, {})
            } else {
                // Invalid or empty input only gets an error dialog; no request is sent.
                val builder = AlertDialog.Builder(main() !!)
                builder.setTitle(R.string.email)
                    .setMessage(R.string.please_enter_valid_email)
                    .setPositiveButton("OK") { _, _ -> }
                builder.create().show()
            }
        }

        // Fills the plan and email views right after inflation, from BillingHelper's current
        // state.
        updateSubscriptionStatus()
    }


    private fun isValidEmail(target: CharSequence?): Boolean {
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches())
    }

    /**
     * Re-derives every view from BillingHelper's state each time, so it can be called repeatedly,
     * but it reads bodyText and emailField and so must run after init.
     */
    fun updateSubscriptionStatus() {
        val emailSubBlock: LinearLayout = findViewById(R.id.email_subscribe_block)
        // Hidden first; the end of this method shows it again only when a subscription is active.
        emailSubBlock.visibility = View.GONE

        // The inactive body text shows unless BillingHelper reports all subscriptions active.
        if (! BillingHelper.allSubscriptionsActive) {
            bodyText.text = resources.getString(R.string.subscription_body_inactive)
            bodyText.visibility = View.VISIBLE
        } else {
            bodyText.visibility = View.GONE
        }

        // Each run block keeps ts and note local to one plan; the 4way and 8way blocks match apart
        // from the plan and view ids.
        run {
            val ts = findViewById<TextView>(R.id.plan_4way_titleview)
            val note = findViewById<LinearLayout>(R.id.plan_4way_notSubscribed)
            // A subscribed plan hides its purchase section and uses the plan's subscribed text as
            // title; otherwise the section is filled in and shown.
            if (BillingHelper.subscriptions.contains(BillingHelper.Plan._4way)) {
                note.visibility = View.GONE
                ts.text = BillingHelper.Plan._4way.subscribed
            } else {
                note.visibility = View.VISIBLE
                ts.text = BillingHelper.Plan._4way.title
                findViewById<TextView>(R.id.plan_4way_benefits).text = resources.getString(R.string.plan_4way_benefits)

                // The plan's price from BillingHelper is formatted into the free-trial string
                // resource.
                findViewById<TextView>(R.id.thenFreeTrialLabel_4way).text =
                    context.getString(R.string.free_for_1_week_then_year, BillingHelper.getPrice(BillingHelper.Plan._4way))
                // setOnClickListener replaces any earlier listener, so repeated updates don't
                // stack purchase handlers.
                findViewById<Button>(R.id.btn_subscribe_4way).setOnClickListener { subscribe(BillingHelper.Plan._4way) }
            }
        }
        run {
            val ts = findViewById<TextView>(R.id.plan_8way_titleview)
            val note = findViewById<LinearLayout>(R.id.plan_8way_notSubscribed)
            if (BillingHelper.subscriptions.contains(BillingHelper.Plan._8way)) {
                note.visibility = View.GONE
                ts.text = BillingHelper.Plan._8way.subscribed
            } else {
                note.visibility = View.VISIBLE
                ts.text = BillingHelper.Plan._8way.title
                findViewById<TextView>(R.id.plan_8way_benefits).text = resources.getString(R.string.plan_8way_benefits)

                findViewById<TextView>(R.id.thenFreeTrialLabel_8way).text =
                    context.getString(R.string.free_for_1_week_then_year, BillingHelper.getPrice(BillingHelper.Plan._8way))
                findViewById<Button>(R.id.btn_subscribe_8way).setOnClickListener { subscribe(BillingHelper.Plan._8way) }
            }
        }

        // The email block depends on anySubscriptionActive, while the body text above depends on
        // allSubscriptionsActive.
        if (BillingHelper.anySubscriptionActive) {
            emailSubBlock.visibility = View.VISIBLE

            // Prefills the field with the value Network passes back; the second lambda does
            // nothing, leaving the field as it was.
            Network.getEmailSubscription({ emailField.setText(it) }, {  }
            )
        } else {
            emailSubBlock.visibility = View.GONE
        }
    }

    /**
     * Buys the package BillingHelper maps to the plan through RevenueCat's shared Purchases
     * instance, which must already be configured.
     */
    private fun subscribe(plan: BillingHelper.Plan) {
        val packageToPurchase: Package? = BillingHelper.getPackage(plan)

        // With no package for the plan the method returns before any purchase starts, so the click
        // does nothing.
        val params = packageToPurchase?.let {
            PurchaseParams.Builder(activity(), it).build()
        } ?: return
        Purchases.sharedInstance.purchase(params, object : PurchaseCallback {
            override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                // Shared billing state is refreshed before the views are redrawn, since
                // updateSubscriptionStatus reads that state.
                BillingHelper.updateSubscriptionStatus(customerInfo)
                updateSubscriptionStatus()
            }
            // Errors and user cancellation are ignored; the views keep their previous state.
            override fun onError(error: PurchasesError, userCancelled: Boolean) {
            }
        })
    }
}
