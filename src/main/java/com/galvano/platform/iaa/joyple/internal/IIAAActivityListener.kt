package com.galvano.platform.iaa.joyple.internal

import android.app.Activity
import android.os.Bundle

/** What the SDK's ad activity hands its lifecycle to. */
internal interface IIAAActivityListener {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onBackPressed()
}
