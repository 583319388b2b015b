/*
 * Gathers device facts for logging: a UTC timestamp string, the OS release, the model, the Android
 * ID, a platform device type code and a root check. Every method is static and keeps no state,
 * except getAndroidID. For one market ID, getAndroidID keeps the Android ID in private
 * SharedPreferences so later calls reuse the stored value. The root check builds a throwaway
 * instance only to run its private path scan.
 */
package com.galvano.common.log.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvano.common.log.GalvanoCommonLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoUtils {
    private static final int BAD_DEVICE_ID_LENGTH = 1;
    private static final String BAD_ANDROID_ID_PATTERN = "9774d56d682e549c";
    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000";
    private static final String EMPTY_DEVICE_ID = "-1";
    private static final String EMPTY_PHONE_NUMBER = "-1";

    /**
     * Despite the Korean locale, the clock fields are rendered in UTC because the formatter's time
     * zone is set explicitly. The pattern gives second precision with no zone suffix.
     */
    public static String getCurrentLocalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidID(Context context) {
        // A null context yields null rather than an exception.
        if (context == null) {
            return null;
        }

        // Only market 39 caches the Android ID in preferences
        if (GalvanoCommonLog.getInstance().getMarketId() != 39) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        SharedPreferences pref = context.getSharedPreferences("galvano.common.log", Context.MODE_PRIVATE);

        // An absent or empty stored value falls through to a fresh Settings read, which is then
        // written back. commit writes synchronously, so the value is persisted before the method
        // returns.
        String deviceId = pref.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("device_id", deviceId);
            edit.commit();
        }

        return deviceId;
    }

    /**
     * Returns 2 when the package manager reports the HPE_EXPERIENCE system feature and 1
     * otherwise, including when getPackageManager returns null.
     */
    public static int getPlatformDeviceType(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean hpeExperience = false;
        if (packageManager != null) {
            if (packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                hpeExperience = true;
            }
        }

        if (hpeExperience) {
            return 2;
        }
        return 1;
    }

    static final String[] ROOTING_PATHS = new String[]{
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/app/SuperUser.apk", "/data/data/com.noshufou.android.su"
    };

    public static boolean isRooted() {
        return new DeviceInfoUtils().checkRootingFiles(ROOTING_PATHS);
    }

    /**
     * Returns true at the first listed path that exists and is a regular file. A directory at one
     * of these paths is skipped, and an empty array gives false.
     */
    private boolean checkRootingFiles(final String[] rootPaths) {
        for (String path : rootPaths) {
            File rootFile = new File(path);
            if (rootFile.exists()) {
                if (rootFile.isFile()) {
                    return true;
                }
            }
        }

        return false;
    }
}
