package com.galvano.platform.iaa.joyple.internal

import android.app.Activity
import android.os.Bundle

/**
 * The SDK's ad activity: hosts the ad view that [listener] holds when it starts and hands it its
 * lifecycle. Back goes to the view, which decides whether to close.
 */
class JoypleAdActivity : Activity() {
    private var _listener: IIAAActivityListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _listener = listener
        listener = null
        _listener?.onCreate(this, savedInstanceState) ?: finish()
    }

    override fun onResume() {
        super.onResume()
        _listener?.onResume()
    }

    override fun onPause() {
        super.onPause()
        _listener?.onPause()
    }

    override fun onDestroy() {
        _listener?.onDestroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        _listener?.onBackPressed()
    }

    companion object {
        internal var listener: IIAAActivityListener? = null
    }
}
