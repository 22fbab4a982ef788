// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here.
// There is no ad server: a banner stays empty and every interstitial load fails. Only the members
// that the app calls are here.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** No ad server: the banner area stays empty. */
    fun loadAd(adRequest: AdRequest) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError?) {}
}
