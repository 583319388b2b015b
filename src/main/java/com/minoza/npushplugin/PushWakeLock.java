package com.minoza.npushplugin;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake lock for an arriving push: MessagingService.playWakeLock takes it and releases it after
 * timeout milliseconds on a Timer thread. It turns the screen on, as playWakeLock's comment says.
 */
public class PushWakeLock {

    public static long timeout = 10000;

    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        // A lock already taken stays; its own timer releases it.
        if (sCpuWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "npushplugin:PushWakeLock");
        sCpuWakeLock.acquire();
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            if (sCpuWakeLock.isHeld()) {
                sCpuWakeLock.release();
            }
            sCpuWakeLock = null;
        }
    }
}
