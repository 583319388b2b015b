package com.galvano.platform.iaa

import android.app.Activity

object JoypleIAAUtils {
    /**
     * True when the app sets the bool resource "joyple_iaa_test_init_fail_<network>" (e.g.
     * joyple_iaa_test_init_fail_max) to true to test a network whose init fails.
     */
    fun enableTestInitFail(activity: Activity, type: AdNetworkType): Boolean {
        val resources = activity.resources
        val id = resources.getIdentifier("joyple_iaa_test_init_fail_" + type.name.lowercase(), "bool", activity.packageName)
        return id != 0 && resources.getBoolean(id)
    }
}
