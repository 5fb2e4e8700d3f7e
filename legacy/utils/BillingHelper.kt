/*
 * Keeps the app's record of which subscription plans the user holds and connects it to the
 * RevenueCat purchases SDK. Customer info, from a status check or a restore, is reduced to the
 * Plan values whose identifiers appear among the active entitlement keys. That list is written to
 * Prefs through the subscriptions setter, which also posts an UpdateSubscriptionStatusEvent on
 * EventBus. The current offering is fetched at start and later read to find the package and
 * formatted price for each plan. Requirement parses content access rules from loosely typed data
 * and checks them against the stored plans.
 */
package com.renvavik.android.utils

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.renvavik.android.R
import org.greenrobot.eventbus.EventBus

object BillingHelper {

    /**
     * True once two plans are stored; when the list comes from updateSubscriptionStatus, the
     * entitlement keys are unique and Plan has two values, so this means both plans are held.
     */
    val allSubscriptionsActive: Boolean
        get() = this.subscriptions.size >= 2

    val anySubscriptionActive: Boolean
        get() = this.subscriptions.isNotEmpty()

    var updateSubscriptionStatus:(() -> Unit)? = null
    /**
     * Read from Prefs on every access, with no in-memory copy; each write persists the list first
     * and then posts the event, so listeners that reread the status see the new list.
     */
    var subscriptions: List<Plan>
        get() = Prefs(App.applicationContext()).subscriptions
        set(value) {
            Prefs(App.applicationContext()).subscriptions = value
            EventBus.getDefault().post(UpdateSubscriptionStatusEvent())
        }

    var checkCallback: (()->Unit)? = null
    /**
     * Stays null until fetchOfferings receives a result, and until then getPackage returns null
     * and getPrice returns the checking text.
     */
    var offering: Offering? = null

    private fun fetchOfferings() {
        Purchases.sharedInstance.getOfferings(object: ReceiveOfferingsCallback{
            override fun onError(error: PurchasesError) {
            }

            override fun onReceived(offerings: Offerings) {
                // Only the current offering is kept and any other offerings are ignored.
                BillingHelper.offering = offerings.current
            }
        })
    }

    fun getPackage(plan: Plan): Package? {
        // Matches each package identifier against Plan.value, so for example a package with
        // identifier 4way is returned for Plan._4way.
        return offering?.availablePackages?.first { it.identifier == plan.value }
    }

    fun getPrice(plan: Plan): String {
        // Falls back to the localized checking text when the offering, the package or its price is
        // not available yet.
        return getPackage(plan)?.product?.price?.formatted ?: App.applicationContext().getString(R.string.subscription_checking)
    }

    enum class Plan(val value: String) {
        _4way("4way"),
        _8way("8way");

        val description: String
            get() = when (this) {
                _4way -> App.applicationContext().getString(R.string.plan_4way)
                _8way -> App.applicationContext().getString(R.string.plan_8way)
            }

        val title: String
            get() = when (this) {
                _4way -> App.applicationContext().getString(R.string.plan_4way_title)
                _8way -> App.applicationContext().getString(R.string.plan_8way_title)
            }

        val subscribed: String
            get() = when (this) {
                _4way -> App.applicationContext().getString(R.string.plan_4way_subscribed)
                _8way -> App.applicationContext().getString(R.string.plan_8way_subscribed)
            }

        companion object {
            /**
             * Turns an entitlement key into a plan; any other key gives null, which mapNotNull in
             * updateSubscriptionStatus then drops.
             */
            fun PlanFor(plan: String): Plan? {
                return when(plan) {
                    _4way.value -> _4way
                    _8way.value -> _8way
                    else -> null
                }
            }
        }
    }

    enum class Requirement(val value: String) {
        /**
         * These names let Gson read the JSON values 4, 8 and free straight into the enum.
         */
        @SerializedName("4")
        _4way("4"),

        @SerializedName("8")
        _8way("8"),

        @SerializedName("free")
        free("free");

        /**
         * free is met by any list, including an empty one, while the other two need the matching
         * plan to be stored.
         */
        fun accepts(subscriptions: List<Plan>): Boolean {
            return when (this) {
                _4way -> subscriptions.contains(Plan._4way)
                _8way -> subscriptions.contains(Plan._8way)
                free -> true
            }
        }

        companion object {

            /**
             * The branches are checked in order, so a list holding both paid values gets the
             * combined text, and a list such as [_4way, free] gets requires_4. A list holding only
             * free, or nothing, gives an empty string.
             */
            fun getSubscriptionExplanation(requirements: List<Requirement>): String {
                return when {
                    requirements.contains(_4way) && requirements.contains(_8way) -> App.applicationContext().getString(R.string.requires_48)
                    requirements.contains(_4way) -> App.applicationContext().getString(R.string.requires_4)
                    requirements.contains(_8way) -> App.applicationContext().getString(R.string.requires_8)
                    else -> ""
                }
            }

            /**
             * Accepts either a list or a Gson LinkedTreeMap, and for the map only the values are
             * read, not the keys. Any other type, null input, or input with no usable entries
             * returns null rather than an empty list.
             */
            fun parseRequirements(firebaseRequirements: Any?): List<Requirement>? {
                val res = ArrayList<Requirement>()

                if (firebaseRequirements != null) {
                    if (firebaseRequirements is ArrayList<*>) {
                        for (requirementEntry in firebaseRequirements) {
                            addIfPossible(res, requirementEntry)
                        }
                    } else if (firebaseRequirements is LinkedTreeMap<*,*>) {
                        for (requirementEntry in firebaseRequirements.entries) {
                            addIfPossible(res, requirementEntry.value)
                        }
                    }

                    if(res.isNotEmpty()) {
                        return res
                    }
                }

                return null
            }

            private fun addIfPossible(res: ArrayList<Requirement>, requirementEntry: Any?) {
                // Entries that are not strings, such as numbers, are skipped, and unknown strings
                // are dropped because requirementFor returns null for them.
                if (requirementEntry is String) {
                    requirementFor(requirementEntry as String)?.let {
                        res.add(
                            it
                        )
                    }
                }
            }

            private fun requirementFor(value: String): Requirement? {
                return when(value) {
                    _4way.value -> _4way
                    _8way.value -> _8way
                    free.value -> free
                    else -> null
                }
            }
        }
    }



    /**
     * Logs each active entitlement key, then stores only the keys that name a plan; for example,
     * active keys 4way and pro give [_4way]. Assigning the list also posts the update event.
     */
    fun updateSubscriptionStatus(from: CustomerInfo) {
        for (package_value in from.entitlements.active.keys) {
            Log.d("Debug_Entitlement", package_value)
        }

        subscriptions = from.entitlements.active.keys.mapNotNull { Plan.PlanFor(it) }
    }

    /**
     * Reports false on an error, and otherwise reports whether at least one plan is active after
     * the restored customer info has been stored.
     */
    fun restoreSubscription(result: (Boolean) -> Unit) {
        Purchases.sharedInstance.restorePurchases(object : ReceiveCustomerInfoCallback {
            override fun onError(error: PurchasesError) {
                result(false)
            }

            override fun onReceived(customerInfo: CustomerInfo) {
                updateSubscriptionStatus(customerInfo)
                result(anySubscriptionActive)
            }
        })
    }

    /**
     * Does nothing unless Config.isPaid is set. Both requests are started here, and their
     * callbacks can arrive in either order because each one writes a different state.
     */
    fun initBilling() {
        if (!Config.isPaid) return

        checkSubscriptionStatus()
        fetchOfferings()
    }

    fun checkSubscriptionStatus() {
        if (!Config.isPaid) return

        // On an error the stored list in Prefs is left as it was, so the last known status still
        // applies.
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onError(error: PurchasesError) {
                // Error getting customer info
            }

            override fun onReceived(customerInfo: CustomerInfo) {
                updateSubscriptionStatus(customerInfo)
            }
        })
    }
}
