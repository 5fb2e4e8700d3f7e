package com.renvavik.android.activities

import android.webkit.WebView
import android.webkit.WebViewClient

class RedirectToAppClient(val onFinished: () -> Unit = {}) : WebViewClient() {
    // The URL is loaded in the same WebView; with both arguments present the load is started here
    // and true tells the WebView not to load it a second time.
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && view != null) {
            view.loadUrl(url)
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // onFinished runs after every page finish, redirects included.
        onFinished()
    }
}
