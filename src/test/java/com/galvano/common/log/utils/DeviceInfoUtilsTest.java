/*
 * Robolectric tests for the device helpers and the local log wrapper. The current date is read as
 * UTC whatever the default zone is. The platform device type changes once a package-manager
 * feature is declared. The Android ID is read again on each call except while the market id is 39.
 * A su file under external storage does not count as root. LocalLog writes only while its
 * visibility flag is set. The market id and log flag are restored in finally blocks, and the
 * default zone right after the date is read, so later tests see the usual state.
 */
package com.galvano.common.log.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.galvano.common.log.GalvanoCommonLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceFacts() {
        // The default zone is saved to be put back. Seoul is set so that a local-time result would
        // be nine hours off UTC and fail the check.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // UTC time is taken before and after the call, and either value is accepted. This covers a
        // second boundary crossed in between, e.g. 12:00:59 before and 12:01:00 after.
        String before = utc.format(new Date());
        String date = DeviceInfoUtils.getCurrentLocalDate();
        TimeZone.setDefault(zone);
        assertTrue(date, date.equals(before) || date.equals(utc.format(new Date())));

        // With no system feature declared the type is 1. Declaring the feature on the shadow
        // package manager turns it to 2.
        assertEquals(1, DeviceInfoUtils.getPlatformDeviceType(context));
        shadowOf(context.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertEquals(2, DeviceInfoUtils.getPlatformDeviceType(context));
    }

    @Test
    public void androidIdIsKeptOnlyForMarket39() {
        // A null context gives null. Outside market 39 each call reads the secure setting again,
        // so the changed value b2 comes back.
        assertNull(DeviceInfoUtils.getAndroidID(null));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1", DeviceInfoUtils.getAndroidID(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        assertEquals("b2", DeviceInfoUtils.getAndroidID(context));

        // With market id 39 the ID already read (b2) is kept, and the later change to c3 is not
        // picked up. The id is reset to 0 in finally because the log singleton outlives this test.
        GalvanoCommonLog.getInstance().setMarketId(39);
        try {
            assertEquals("b2", DeviceInfoUtils.getAndroidID(context));
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "c3");
            assertEquals("b2", DeviceInfoUtils.getAndroidID(context));
        } finally {
            GalvanoCommonLog.getInstance().setMarketId(0);
        }
    }

    @Test
    public void suUnderExternalStorageIsNotRoot() throws Exception {
        // The system path is recreated under the external storage root, so a check of the real
        // system location must not match it.
        File su = new File(Environment.getExternalStorageDirectory(), "system/xbin/su");
        su.getParentFile().mkdirs();
        assertTrue(su.createNewFile());
        assertFalse(DeviceInfoUtils.isRooted());
    }

    @Test
    public void localLogOnlyWhileVisible() {
        // %% gives a literal percent. With the flag off nothing reaches the shadow log for tag T.
        LocalLog.d("T", "%d%%", 5);
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
        LocalLog.isVisibleLog = true;
        try {
            LocalLog.d("T", "%.1f", 1.5);
            // The one-argument call logs its text unchanged under the default tag
            // GalvanoCommonLog, so a bare % does not break it.
            LocalLog.i("50%");
            assertEquals("1.5", ShadowLog.getLogsForTag("T").get(0).msg);
            assertEquals("50%", ShadowLog.getLogsForTag("GalvanoCommonLog").get(0).msg);
        } finally {
            LocalLog.isVisibleLog = false;
        }
    }
}
