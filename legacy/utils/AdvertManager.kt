/*
 * Keeps a process-wide list of adverts for the current app, starts downloads for any not yet
 * cached, and opens AdsActivity to play a cached video. init must run before setAds, showAd or
 * checkAds, because each of them dereferences the stored activity with !!. checkAds is the entry
 * point: it skips paid builds with an active subscription, enforces a minimum gap between ads, and
 * picks either a named ad or the next one in rotation. showAd records the time only when the video
 * file is actually present.
 */
package com.renvavik.android.utils

import android.content.Intent
import android.os.Bundle
import com.renvavik.android.activities.AdsActivity
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.models.random

object AdvertManager {
    /**
     * Minimum gap between ads in milliseconds; 480000 ms is eight minutes.
     */
    val ADS_INTERVAL = 480000
    val folder = "ads"
    /**
     * -1 means no ad has been picked yet; otherwise it holds the index of the last ad chosen by
     * rotation.
     */
    var currentAdIndex = -1
    var lastAdShowedTime: Long = 0
    var wasFileOpened = false
    var lastAdName: String? = null
    var ads = arrayListOf<Advert>()
    var activity: MainActivity? = null

    /**
     * Appends to ads without clearing the list, so a second call adds the same ads again; only ads
     * aimed at Config.app or at no app are kept.
     */
    fun setAds() {
        for (ad in Cache.get(activity!!).adverts) {
            if (ad.`for` == Config.app || ad.`for` == null) {
                ads.add(ad)

                if (!ad.isReady(activity!!)) {
                    // The download callback is empty, so until the file exists showAd returns
                    // without showing this ad.
                    activity?.assetFileManager?.downloadFileByOkHttp(activity!!, ad.download, ad.cachePath(), folder, "", { _, who ->
                    }, false)
                }
            }
        }
    }

    fun init(activity: MainActivity) {
        AdvertManager.activity = activity
    }

    fun showAd(advert: Advert) {
        if (!advert.isReady(activity!!)) {
            return
        }

        // Stamped before launching, so checkAds waits a full interval measured from this moment.
        AdvertManager.lastAdShowedTime = System.currentTimeMillis()

        val intent = Intent(activity, AdsActivity::class.java)

        val bundle = Bundle()
        advert.skip?.let { bundle.putInt(AdsActivity.DURATION, it) }
        advert.button?.let { bundle.putString(AdsActivity.BUTTON_TEXT, it) }
        advert.more?.let { bundle.putString(AdsActivity.MORE_INFO_URL, it) }
        bundle.putString(AdsActivity.VIDEO_URL, advert.getFile(activity!!).toURI().toString())

        intent.putExtras(bundle)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun checkAds(adName: String? = null) {
        if (Config.isPaid())
            if (BillingHelper.anySubscriptionActive) {
                return
            }

        wasFileOpened = false

        if (ads.size == 0)
            return

        // With lastAdShowedTime still 0 the first check passes; after a show at time T, the next
        // show can happen only after T + 480000.
        if (System.currentTimeMillis() > lastAdShowedTime + ADS_INTERVAL) {
            var adIndex: Advert?

            if (adName == null) {
                // Start at a random ad, then rotate through the list
                if (currentAdIndex == -1) {
                    currentAdIndex = if (ads.size == 1) {
                        0
                    } else {
                        random.nextInt(ads.size - 1)
                    }
                } else {
                    // Wraps to 0 past the end, so with three ads and a start at 1 the order runs
                    // 1, 2, 0, 1.
                    currentAdIndex++

                    if (currentAdIndex >= ads.size) {
                        currentAdIndex = 0
                    }
                }

                adIndex = ads[currentAdIndex]
            } else {
                // The name none suppresses the ad outright; any other name shows the matching ad.
                if (adName == "none")
                    return
                else
                    adIndex = ads.find { it.name == adName }
            }

            // find gives null for an unknown name, and then nothing is shown.
            if (adIndex != null) {
                showAd(adIndex)
            }
        }
    }
}
