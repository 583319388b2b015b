/*
 * Robolectric tests that drive the static NAndroidPlugin entry points against a fresh
 * UnityPlayerActivity. Each test sets device state through shadows (memory, GL version, telephony,
 * secure settings, Wi-Fi, storage, package resolution) and then checks return values, started
 * intents and shown dialogs. Calls forwarded to Unity are read back from the "UnitySendMessage"
 * log tag, and plugin logging from the "Unity" tag. The image picker tests run a fixed chain: the
 * plugin starts UnityProxyActivity, request() builds that proxy from the started intent and takes
 * the activity it asks a result from, and answer() hands a result back and parses the JSON
 * callback.
 */
package com.minoza.nandroidplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.minoza.nwebviewplugin.IngameWebViewActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.io.*;
import java.util.*;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NAndroidPluginTest {
    Activity activity;

    @Before public void setUp() {
        // setup() runs the activity through create, start and resume, so it is live before any
        // plugin call, and each test gets a new one.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Keeps the log order, so the list reads as the sequence of Unity calls in the form
     * "Object.Method(arg)" that the assertions compare against.
     */
    static List<String> sent() {
        return ShadowLog.getLogsForTag("UnitySendMessage").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    /**
     * Counts only exact matches under the "Unity" tag, so 0 means that line was never logged.
     */
    static long logged(String msg) {
        return ShadowLog.getLogsForTag("Unity").stream().filter(i -> i.msg.equals(msg)).count();
    }

    /**
     * RAM is given in MiB and shifted by 20 into bytes (2048 becomes 2147483648). The GL version
     * is packed as major<<16 | minor, so 0x30000 is 3.0. The dialog state is reset first, so a
     * null result means CheckDevice showed nothing.
     */
    AlertDialog checkDevice(long ramMiB, int gl) {
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = ramMiB << 20;
        shadowOf(am).setMemoryInfo(mi);
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = gl;
        shadowOf(am).setDeviceConfigurationInfo(ci);
        ShadowDialog.reset();
        NAndroidPlugin.CheckDevice();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * 2049 MiB with GL 3.0 shows nothing. 4096 MiB with GL 2.0 shows a dialog, and so does 2048
     * MiB with GL 3.0. The RAM limit therefore lies between 2048 and 2049 MiB, and either a low
     * RAM or a low GL version is enough to warn.
     */
    @Test public void checkDeviceShowsDialogUnderRamOrGl() {
        assertNull(checkDevice(2049, 0x30000));
        assertNotNull(checkDevice(4096, 0x20000));
        ShadowAlertDialog d = shadowOf(checkDevice(2048, 0x30000));
        assertEquals("Notice", d.getTitle().toString());
        assertTrue(d.getMessage().toString().startsWith("This device"));
    }

    /**
     * The loop clicks Yes and then No, which gives the callbacks confirm and then cancel. The
     * third dialog passes true, which hides the negative button, and cancelling that dialog still
     * reports cancel.
     */
    @Test public void alertDialogsSendCallbacks() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int b : buttons) {
            NAndroidPlugin.showAlertDialog("T", "M", "Yes", "No", "OnAnswer", false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
        }
        NAndroidPlugin.showAlertDialog("T", "M", "Yes", "No", "OnAnswer", true);
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[1]).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        NAndroidPlugin.showOBBFileAlertDialog();
        Button quit = ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[0]);
        assertEquals("Quit", quit.getText().toString());
        quit.performClick();
        // The main looper is idled so that any callback posted to the main thread has run before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("MainFramework.OnAnswer(confirm)", "MainFramework.OnAnswer(cancel)",
                "MainFramework.OnAnswer(cancel)", "MainFramework.AndroidAlertDialogCallback(Quit)"), sent());
    }

    /**
     * Each setter replaces the primary clip, so after the second call only "two" is there.
     */
    @Test public void copiesToClipboard() {
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        NAndroidPlugin.setCopyBufferString("one");
        assertEquals("one", cm.getPrimaryClip().getItemAt(0).getText().toString());
        NAndroidPlugin.CopyStringToClipboard("two");
        assertEquals("two", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test public void deviceAndNetworkFacts() throws Exception {
        ShadowTelephonyManager tm = shadowOf(activity.getSystemService(TelephonyManager.class));
        tm.setSimOperator("45005");
        tm.setSimOperatorName("");
        tm.setNetworkOperatorName("NetOp");
        tm.setNetworkCountryIso("KR");
        // The SIM operator "45005" gives the PLMN code, and its first three digits give the MCC
        // "450". The network country "KR" comes back in lower case as the locale. With the SIM
        // operator name empty, the vendor is the network operator name. "en" and "phone" come from
        // Robolectric's default configuration.
        assertEquals("45005 450 kr NetOp en phone", NAndroidPlugin.GetDevicePLMNCode() + " " + NAndroidPlugin.GetDeviceMCC() + " "
                + NAndroidPlugin.GetDeviceLocale() + " " + NAndroidPlugin.GetDeviceVendor() + " "
                + NAndroidPlugin.GetDeviceLanguage() + " " + NAndroidPlugin.GetDeviceType());
        // Only the ordinary id "a1b2" is returned as it is. The all-zero id and "-1" both give an
        // empty result.
        for (String id : new String[] {"a1b2", "000000000000000", "-1"}) {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
            assertEquals(id.equals("a1b2") ? id : "", NAndroidPlugin.GetDeviceID());
        }
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("game:main", 4321, new String[0])));
        // The process name must match in full: "game" is a prefix of "game:main" and still gives
        // -1.
        assertEquals(4321, NAndroidPlugin.getPid("game:main"));
        assertEquals(-1, NAndroidPlugin.getPid("game"));
        shadowOf(activity.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(
                new android.net.wifi.WifiInfo.Builder().setSsid("home".getBytes()).build());
        // The SSID comes back wrapped in quotes, as WifiInfo reports a UTF-8 SSID.
        assertEquals("\"home\"", NAndroidPlugin.GetWifiSSID());
        assertTrue(NAndroidPlugin.isNetworkReachable());
        // With no active network info the plugin reports the network unreachable.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NAndroidPlugin.isNetworkReachable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // There are 512 available blocks of ShadowStatFs's 4096-byte block size, which makes
        // 2097152 bytes, so the expected 2.0 shows that the result is in MiB of available space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
        assertEquals(2.0f, NAndroidPlugin.getAvailableStorageSpace(), 0f);
        // An su file placed under external storage does not make the plugin report the device as
        // rooted.
        File su = new File(Environment.getExternalStorageDirectory() + "/system/xbin/su");
        su.getParentFile().mkdirs();
        su.createNewFile();
        assertFalse(NAndroidPlugin.IsRootingDevice());
    }

    /**
     * With logging off, LogD output is dropped but LogW is still logged. After logging is turned
     * back on, LogD logs again, which gives 0 for "hidden" and 1 + 1 for the other two.
     */
    @Test public void setLogEnableSwitchesDebugLog() {
        NAndroidPlugin.SetLogEnable(false);
        Util.LogD("hidden");
        Util.LogW("warn");
        NAndroidPlugin.SetLogEnable(true);
        Util.LogD("shown");
        assertEquals(0, logged("hidden"));
        assertEquals(2, logged("warn") + logged("shown"));
    }

    @Test public void aesRoundTrip() throws Exception {
        // The inputs cover the empty string, one ASCII character, and multi-byte text with the ∥
        // separator and JSON. Each ciphertext must differ from its input, so even "" must encrypt
        // to something non-empty, and each must decrypt back exactly.
        for (String s : new String[] {"", "a", "héllo 한글 ∥ {\"k\":1} 0123456789abcdef"}) {
            String enc = NAndroidPlugin.encAES(s);
            assertNotEquals(s, enc);
            assertEquals(s, NAndroidPlugin.decAES(enc));
        }
    }

    /**
     * This must run before answer(), because it sets the proxy that answer() uses. Building the
     * proxy from the started intent runs its create, which starts the picker, camera or crop
     * activity for a result.
     */
    ShadowActivity.IntentForResult request() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        proxy = Robolectric.buildActivity(UnityProxyActivity.class, started).setup().get();
        return shadowOf(proxy).getNextStartedActivityForResult();
    }

    UnityProxyActivity proxy;

    /**
     * The proxy must finish after the result. The picker round must send exactly six Unity
     * messages, with the sixth carrying the JSON between its first '(' and its final ')'. The log
     * is cleared so that the next round again counts from zero.
     */
    JSONObject answer(ShadowActivity.IntentForResult req, int code, Intent data) throws Exception {
        shadowOf(proxy).receiveResult(req.intent, code, data);
        assertTrue(proxy.isFinishing());
        List<String> s = sent();
        assertEquals(6, s.size());
        ShadowLog.clear();
        String m = s.get(5);
        assertTrue(m.startsWith("PlatformPluginReciver.CallUpdateProfilepathChange("));
        return new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1));
    }

    static void write(OutputStream out, String text) throws IOException {
        try (OutputStream o = out) { o.write(text.getBytes()); }
    }

    static String read(InputStream in) throws IOException {
        try (InputStream i = in) { return new String(i.readAllBytes()); }
    }

    /**
     * A successful callback has succeeded true, result 0, and a path to a readable copy. Its
     * content is returned so the caller can compare it with the bytes that were written.
     */
    String pathContent(JSONObject r) throws Exception {
        assertEquals(true, r.getBoolean("succeeded"));
        assertEquals(0, r.getInt("result"));
        return read(new FileInputStream(r.getString("path")));
    }

    @Test public void imagePickerGalleryCameraCropAndCancel() throws Exception {
        ContentResolver cr = activity.getContentResolver();
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // The gallery result is served from a cache file through the FileProvider stub, whose
        // cache-path root covers getCacheDir().
        write(new FileOutputStream(picked), "gallery");
        NAndroidPlugin.openGallery();
        ShadowActivity.IntentForResult req = request();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        Uri uri = FileProvider.getUriForFile(activity, "com.galvano.plarform.fileprovider", picked);
        assertEquals("gallery", pathContent(answer(req, Activity.RESULT_OK, new Intent().setData(uri))));

        NAndroidPlugin.openCamera();
        req = request();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // This plays the camera app: the test writes into the EXTRA_OUTPUT URI that the plugin
        // asked for, and the plugin then copies that file out.
        write(cr.openOutputStream(req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), "camera");
        assertEquals("camera", pathContent(answer(req, Activity.RESULT_OK, null)));

        NAndroidPlugin.openImageCrop(picked.getPath());
        req = request();
        // The crop request's data URI must read back the picked file, and its output URI receives
        // the cropped bytes.
        assertEquals("gallery", read(cr.openInputStream(req.intent.getData())));
        write(cr.openOutputStream(req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), "cropped");
        assertEquals("cropped", pathContent(answer(req, Activity.RESULT_OK, null)));

        NAndroidPlugin.openCamera();
        // A cancelled camera gives succeeded false, an empty path and result 1.
        assertEquals("{\"succeeded\":false,\"path\":\"\",\"result\":1}", answer(request(), Activity.RESULT_CANCELED, null).toString());
    }

    @Test public void settingsFacebookAndWebView() {
        NAndroidPlugin.GotoPermissionSetting();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.galvano.plarform", i.getAction() + " " + i.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : new String[] {"https://fb.example/page", "fb://page/123"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
            NAndroidPlugin.OpenFacebookLink("123", "https://fb.example/page");
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }

        NAndroidPlugin.showWebView("", "T");
        // An empty URL starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        NAndroidPlugin.showWebView("https://example.com/notice", "Notice");
        IngameWebViewActivity wv = Robolectric.buildActivity(IngameWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The web view screen's root holds a bar at index 0 (the title TextView and then the close
        // control) and the WebView at index 1. The index lookups here depend on that order.
        ViewGroup root = (ViewGroup) ((ViewGroup) wv.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        assertEquals("Notice", ((TextView) bar.getChildAt(0)).getText().toString());
        WebView view = (WebView) root.getChildAt(1);
        assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).setCanGoBack(true);
        // When the page has history, back calls goBack instead of finishing the activity, and only
        // the close control finishes it.
        wv.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(wv.isFinishing());
        bar.getChildAt(1).performClick();
        assertTrue(wv.isFinishing());
    }

    /**
     * Both calls log success only once posted main-thread work runs: 0 before the idle and 2 after
     * it.
     */
    @Test public void storeReviewRunsToCompletion() {
        NAndroidPlugin.GotoStoreWriteReview(true);
        NAndroidPlugin.GotoStoreWriteReview(false);
        assertEquals(0, logged("[NAndroidPlugin] GotoStoreWriteReview Success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logged("[NAndroidPlugin] GotoStoreWriteReview Success"));
    }
}
