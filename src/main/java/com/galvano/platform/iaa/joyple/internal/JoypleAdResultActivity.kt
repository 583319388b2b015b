/*
 * Bridges the ad activity's result back to the show callback through a static field.
 */
package com.galvano.platform.iaa.joyple.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Starts [JoypleAdActivity] for result and hands its result code and data to [onResult], then
 * finishes.
 */
class JoypleAdResultActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh create, so a re-created host does not start a second ad.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(this, JoypleAdActivity::class.java), 1)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback is taken and cleared first, so each result reaches it once.
        val callback = onResult
        onResult = null
        finish()
        callback?.invoke(resultCode, data)
    }

    companion object {
        internal var onResult: ((Int, Intent?) -> Unit)? = null
    }
}
