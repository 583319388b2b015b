package com.galvano.platform.iaa.admob

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object AdmobUtils {
    /** Reports an ad's revenue to Firebase Analytics as an ad_impression event. */
    fun sendFirebaseAnalytics(context: Context, params: Bundle) {
        FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params)
    }
}
