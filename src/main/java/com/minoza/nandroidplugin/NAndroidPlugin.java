/*
 * Static entry points that Unity calls to query device, network and telephony state, show native
 * dialogs, copy to the clipboard, and start other activities for images, settings, web pages and
 * store reviews. The class keeps no fields; every method reads UnityPlayer.currentActivity at call
 * time, so each call depends on Unity having a current activity. Results go back either as return
 * values or through UnityPlayer.UnitySendMessage. Dialog choices are reported to the
 * "MainFramework" object, and ImageFireCallback sends image results to several receiver objects.
 * Most device getters start from an empty string and return it when the lookup finds nothing.
 */
package com.minoza.nandroidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.minoza.nwebviewplugin.IngameWebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no instance state, so the Unity side can call each one without
 * creating an object.
 */
public class NAndroidPlugin {

    /**
     * Runs only when the "CheckDeviceStatus" flag from Util is true; otherwise it returns without
     * doing anything. The device passes only when total RAM in MiB is strictly above
     * CheckDeviceRamSize and the GL ES version is at least CheckDeviceOpenGLVersion. For example,
     * a 2048 threshold passes a device whose totalMem is 3,221,225,472 bytes (3072 MiB). If either
     * test fails, a warning dialog is shown.
     */
    public static void CheckDevice(){
        Util.LogD("NAndroidPlugin.CheckDevice");

        Context activityContext = UnityPlayer.currentActivity;
        if (activityContext == null){
            Util.LogW("NAndroidPlugin.CheckDevice: context is NULL");
            return;
        }

        // With no current activity there is nothing to read settings from or to anchor a dialog
        // on, so the method leaves early.
        boolean checkDeviceStatus = Util.GetBoolean(activityContext, "CheckDeviceStatus");
        if (checkDeviceStatus)
        {
            //메모리 사이즈 최적사양
            int checkDeviceRamSize = Util.GetInteger(activityContext, "CheckDeviceRamSize");
            int checkDeviceOpenGLVersion = Util.GetInteger(activityContext, "CheckDeviceOpenGLVersion");
            Util.LogD("checkDeviceRamSize: " +checkDeviceRamSize + " checkDeviceOpenGLVersion: " + checkDeviceOpenGLVersion);

            //팝업에 타이틀
            String checkDeviceDialogTitle = Util.GetString(activityContext, "CheckDeviceDialogTitle", "Notifications");

            //팝업에 메세지
            String checkDeviceDialogMsg = Util.GetString(activityContext, "CheckDeviceDialogMsg", "The application may not be supported on your current device.\n(Recommended: Graphics API OpenGL 3.0 or above, 2GB or more RAM)");

                    //팝업에 버튼
            String checkDeviceDialogButtonText = Util.GetString(activityContext, "CheckDeviceDialogButtonText", "Confirm");

            long TotalMemory = 0;
            ActivityManager actManager = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
            if(actManager != null){
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                // Integer division truncates to whole MiB. If the ActivityManager is null,
                // TotalMemory stays 0, so the RAM test fails for any threshold of zero or more and
                // the dialog appears.
                TotalMemory = memInfo.totalMem/(1024*1024);
            }

            boolean isPossibleOpenGL3 = false;
            int reqGlEsVersion = 0;
            // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in
            // the lower 16. The configured value must use the same form, for example 0x30000
            // (196608) for 3.0. If the manager is null, isPossibleOpenGL3 stays false.
            ActivityManager am = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null){
                final ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
                reqGlEsVersion = configurationInfo.reqGlEsVersion;
                if (reqGlEsVersion >= checkDeviceOpenGLVersion) {
                    isPossibleOpenGL3 = true;
                }
            }

            Util.LogW("TotalMemory: " + TotalMemory + ", reqGlESVersion: " + reqGlEsVersion+ " PossibleOpenGL3.0: " + (isPossibleOpenGL3? "True" : "False" ));

            // The comparison is strict, so a device whose RAM exactly equals the threshold fails
            // the check.
            if(checkDeviceRamSize < TotalMemory && isPossibleOpenGL3)
            {
                //현재 디바이스로 사양 체크 통과
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setTitle(checkDeviceDialogTitle);
                builder.setMessage(checkDeviceDialogMsg);
                // The button listener is empty, so pressing it only closes the dialog and nothing
                // is reported to Unity.
                builder.setPositiveButton(checkDeviceDialogButtonText, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        }
    }

    /**
     * Looks up the connection info through the application context. It returns an empty string
     * only when the WifiManager or its connection info is null; otherwise it returns whatever
     * getSSID reports.
     */
    public static String GetWifiSSID() {
        String wifiSsid = "";

        WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                wifiSsid = info.getSSID();
            }
        }

        Util.LogD("[NAndroidPlugin] GetWifiSSID: " + wifiSsid);
        return wifiSsid;
    }

    /**
     * Scans the running app processes in order and takes the pid of the first exact name match. It
     * returns -1 when no process matches or when the ActivityManager is null.
     */
    public static int getPid(String processName) {
        int pid = -1;
        ActivityManager manager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.processName.equals(processName)) {
                    pid = processInfo.pid;
                    break;
                }
            }
        }

        Util.LogD("[NAndroidPlugin] getPid: " + pid);
        return pid;
    }

    /**
     * Posts the action to the UI thread and logs, then swallows, any exception it throws. When
     * called off the UI thread, this returns before the action runs. When already on the UI
     * thread, runOnUiThread runs the action at once.
     */
    private static void runSafe(final Runnable action) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    Util.LogW("[NAndroidPlugin] runSafe Exception: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Sets the clipboard on the UI thread through runSafe with a null clip label. Failures are
     * logged, not thrown. Compare CopyStringToClipboard, which runs on the caller's thread and
     * uses the label "Text".
     */
    public static void setCopyBufferString(final String data) {
        runSafe(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clip = ClipData.newPlainText(null, data);
                    clipboardManager.setPrimaryClip(clip);
                    Util.LogD("[NAndroidPlugin] setCopyBufferString: " + data);
                } else {
                    Util.LogW("[NAndroidPlugin] setCopyBufferString: ClipboardManager is Null");
                }
            }
        });
    }

    /**
     * Runs directly on the calling thread with no exception handling. Any failure from the
     * clipboard service reaches the caller.
     */
    public static void CopyStringToClipboard(String text)
    {
        ClipData clip = ClipData.newPlainText("Text", text);

        ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
            Util.LogD("[NAndroidPlugin] CopyStringToClipboard: " + text);
        } else {
            Util.LogW("[NAndroidPlugin] CopyStringToClipboard: ClipboardManager is Null");
        }
    }

    /**
     * Looks up the three texts as string resources by name at runtime. getIdentifier returns 0
     * when a name is missing, and that case selects the built-in English fallback.
     */
    public static void showOBBFileAlertDialog() {
        Util.LogD("showAlertDialog");
        int titleId = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogTitle", "string", UnityPlayer.currentActivity.getPackageName());
        int msgId = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogMsg", "string", UnityPlayer.currentActivity.getPackageName());
        int buttonId = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogButtonText", "string", UnityPlayer.currentActivity.getPackageName());

        String title = titleId != 0 ? UnityPlayer.currentActivity.getResources().getString(titleId) : "Notifications";
        String msg = msgId != 0 ? UnityPlayer.currentActivity.getResources().getString(msgId) : "Installed game files are corrupted.\nPlease reinstall the game.";
        String button = buttonId != 0 ? UnityPlayer.currentActivity.getResources().getString(buttonId) : "Quit Game";

        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        // The button and a cancel (back key or outside touch) both send "Quit" to
        // MainFramework.AndroidAlertDialogCallback, so Unity sees one outcome however the dialog
        // is closed.
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("MainFramework", "AndroidAlertDialogCallback", "Quit");
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UnityPlayer.UnitySendMessage("MainFramework", "AndroidAlertDialogCallback", "Quit");
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * callback names a method on the "MainFramework" object. Yes sends "confirm"; No and a cancel
     * both send "cancel", so Unity receives only two distinct answers.
     */
    public static void showAlertDialog(String title, String msg, String yes, String no, final String callback, boolean onlyYes) {
        Util.LogW("showAlertDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("MainFramework",callback,"confirm");
            }
        });

        // With onlyYes true there is no No button. A cancel through the listener below can still
        // deliver "cancel".
        if( onlyYes == false ) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage("MainFramework",callback,"cancel");
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UnityPlayer.UnitySendMessage("MainFramework", callback, "cancel");
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }


    /**
     * Returns false when the service is missing or there is no active network.
     * isConnectedOrConnecting is also true while a connection is still being set up, so true does
     * not mean traffic already flows.
     */
    public static boolean isNetworkReachable() {
        boolean connected = false;

        ConnectivityManager conn = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isConnectedOrConnecting();
            }
        }

        if (!connected) {
            Util.LogW("Network connect fail");

        }

        return connected;
    }

    /**
     * Measures mounted external storage, or the data directory when external storage is not
     * mounted, and returns the free space in MiB as a float. For example, 1,000,000 available
     * blocks of 4096 bytes give 4,096,000,000 bytes, which is 3906.25 MiB. totalBytes is only
     * logged.
     */
    public static float getAvailableStorageSpace() {
        boolean useExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File dataDirectory = useExternalStorage ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        String targetPath =  dataDirectory.getPath();
        StatFs stat = new StatFs(targetPath);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        long totalBytes = totalBlocks * blockSize;
        long availableBytes = availableBlocks * blockSize;

        // Dividing by float literals keeps the fractional MiB instead of truncating.
        float resultMB = availableBytes / 1024.0f / 1024.0f;
        Util.LogD("getAvailableStorageSpace: UseExternalStorage: " + (useExternalStorage? "True" : "False"));
        Util.LogD("getAvailableStorageSpace: TotalBlockSize: " + totalBlocks + "," +
                "availableBlockSize: " + availableBlocks+ "(BlockSize: " + blockSize +")");
        Util.LogD("getAvailableStorageSpace: TotalSize: " + totalBytes + ", availableSize: " +
                availableBytes+ "(" + resultMB +")");
        return resultMB;
    }

    /**
     * Changes the setting and logs only when the requested value differs from the current one, so
     * repeated calls with the same value do nothing.
     */
    public static void SetLogEnable(boolean value)
    {
        boolean curValue = Util.IsLogEnabled();
        if(curValue != value)
        {
            Util.SetLogEnable(value);
            Util.LogD("[NAndroidPlugin] LogEnable: " + (value? "True" : "False"));
        }
    }

    /**
     * Delegates to AES256Cipher and lets any exception it raises reach the caller. decAES below
     * works the same way.
     */
    public static String encAES(String value) throws Exception {
        return AES256Cipher.AES_Encode(value);
    }

    public static String decAES(String value) throws Exception {
        return AES256Cipher.AES_Decode(value);
    }

    /**
     * All three image entry points start UnityProxyActivity. The "IsPhoto" extra is false here for
     * the gallery, true for the camera, and true plus a "CropFilePath" extra for cropping.
     */
    public static void openGallery() {
        Util.LogW("[NAndroidPlugin] OpenGallery");
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", false);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void openCamera() {
        Util.LogW("[NAndroidPlugin] OpenCamera");
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", true);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void openImageCrop(String path) {
        Util.LogW("[NAndroidPlugin] openImageCrop: " + path);

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", true);
        intent.putExtra("CropFilePath", path);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Encodes the result as JSON, with "succeeded" true only when result is 0. For example, result
     * 0 and path "/a.png" give the keys succeeded=true, path="/a.png" and result=0. The same
     * string goes to the CallUpdateProfilepathChange method of six receiver object names.
     */
    public static void ImageFireCallback(int result, String path) {
        Util.LogD("[NAndroidPlugin] ImageFireCallback: result: " + result + ", path: " + path);
        String jsonString = "";
        JSONObject json = new JSONObject();
        try {
            json.put("succeeded", result ==0);
            json.put("path", path);
            json.put("result", result);

            jsonString = json.toString();

            UnityPlayer.UnitySendMessage("WOTPluginReciver", "CallUpdateProfilepathChange", jsonString);
            UnityPlayer.UnitySendMessage("CFPluginReciver", "CallUpdateProfilepathChange", jsonString);
            UnityPlayer.UnitySendMessage("FirebaseComp", "CallUpdateProfilepathChange", jsonString);
            UnityPlayer.UnitySendMessage("NCommonPluginReciver", "CallUpdateProfilepathChange", jsonString);
            UnityPlayer.UnitySendMessage("NPlatformPluginReciver", "CallUpdateProfilepathChange", jsonString);
            UnityPlayer.UnitySendMessage("PlatformPluginReciver", "CallUpdateProfilepathChange", jsonString);
        } catch (JSONException e) {
            Util.LogW("[NAndroidPlugin] ImageFireCallback JsonString Error" + e.getMessage());
        }
    }

    /**
     * Opens the system app details screen for this package, where the user can change its
     * permissions. FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
     */
    public static void GotoPermissionSetting() {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                + UnityPlayer.currentActivity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * An operator string begins with the three-digit MCC, so "45005" gives "450". The SIM operator
     * is tried first, then the network operator. Any exception, including a substring on a string
     * shorter than three characters, is caught and logged, and the method returns whatever value
     * was set so far.
     */
    public static String GetDeviceMCC() {
        String mccCode = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null)
            {
                String simOperator = telephonyManager.getSimOperator();
                if (!simOperator.isEmpty()) {
                    mccCode = simOperator.substring(0, 3);
                }
                else {
                    Util.LogD("[NAndroidPlugin] GetDeviceMCC : getSimOperator is empty!");
                    String networkOperator = telephonyManager.getNetworkOperator();
                    if (!networkOperator.isEmpty()) {
                        mccCode = networkOperator.substring(0, 3);
                    }
                    else
                        Util.LogD("[NAndroidPlugin] GetDeviceMCC : getNetworkOperator is empty!");
                }
            }
            else {
                Util.LogD("[NAndroidPlugin] GetDeviceMCC : TelephonyManager is null!");
            }
        }
        catch (Exception e)
        {
            Util.LogD("[NAndroidPlugin] GetDeviceMCC : Exception: " + e.getMessage());
        }
        Util.LogD("[NAndroidPlugin] GetDeviceMCC : " + mccCode);
        return  mccCode;
    }

    /**
     * Returns the lower-cased ISO country code of the current network. On a missing service or any
     * exception, it returns an empty string.
     */
    public static String GetDeviceLocale() {
        String nation = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                nation = telephonyManager.getNetworkCountryIso().toLowerCase();
            } else {
                Util.LogD("[NAndroidPlugin] GetDeviceLocale : TelephonyManager is null!");
            }
        }
        catch (Exception e)
        {
            Util.LogD("[NAndroidPlugin] GetDeviceLocale : Exception: " + e.getMessage());
        }

        Util.LogD("[NAndroidPlugin] GetDeviceLocale : " + nation);
        return  nation;
    }

    /**
     * Only "zh" needs the full default locale string, because the bare language code cannot tell
     * Simplified from Traditional. For example, "zh_CN" or a string with the "Hans" script gives
     * "zh"; "zh_TW", "zh_HK" or "Hant" gives "zt". Other languages, such as "ko", are returned
     * unchanged.
     */
    public static String GetDeviceLanguage() {
        String language = UnityPlayer.currentActivity.getResources().getConfiguration().locale.getLanguage();
        String result = "";
        if(language.equals("zh"))
        {
            language = Locale.getDefault().toString();
        }

        // Simplified markers are tested first, so a string that contains both a Simplified and a
        // Traditional marker resolves to "zh".
        if( language.contains("CN") || language.contains("Hans") || language.contains("hans") )
        {
            result = "zh";
        }
        else if( language.contains("TW") || language.contains("HK") || language.contains("Hant") || language.contains("hant") )
        {
            result = "zt";
        }
        else
        {
            result = language;
        }
        Util.LogD("[NAndroidPlugin] GetDeviceLanguage : " + result);
        return  result;
    }

    /**
     * Returns ANDROID_ID only when it is non-empty, longer than one character and neither of the
     * two values excluded below. Otherwise it returns an empty string.
     */
    public static String GetDeviceID() {
        String deviceID = "";
        String android_id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(!android_id.isEmpty()
                && android_id.length() > 1
                && !android_id.equals("-1")
                && !android_id.equals("000000000000000"))
        {
            deviceID = android_id;
        }

        Util.LogD("[NAndroidPlugin] GetDeviceID : " + deviceID);
        return deviceID;
    }

    /**
     * These four getters return fixed Build fields, so every call gives the same value on a
     * device.
     */
    public static String GetDeviceModel()
    {
        Util.LogD("[NAndroidPlugin] GetDeviceModel : " + Build.MODEL);
        return Build.MODEL;
    }

    public static String GetDeviceOSVersion()
    {
        Util.LogD("[NAndroidPlugin] GetDeviceOSVersion : " + Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE;
    }

    public static String GetDeviceManufacturer()
    {
        Util.LogD("[NAndroidPlugin] GetDeviceManufacturer : " + Build.MANUFACTURER);
        return Build.MANUFACTURER;
    }

    public static String GetDeviceBrand()
    {
        Util.LogD("[NAndroidPlugin] GetDeviceBrand : " + Build.BRAND);
        return Build.BRAND;
    }

    /**
     * Walks every interface and address and skips loopback addresses. The first IPv4 address found
     * is taken. After that, any address on an interface whose name starts with "eth" replaces it,
     * and the IPv4 test no longer applies.
     */
    public static String GetDeviceIPAddress()
    {
        String deviceIpAddress = "";
        try
        {
            Enumeration<NetworkInterface> networkEnumerator  =  NetworkInterface.getNetworkInterfaces();
            while (networkEnumerator.hasMoreElements())
            {
                NetworkInterface nifc = networkEnumerator.nextElement();
                Enumeration<InetAddress> addresses = nifc.getInetAddresses();
                while (addresses.hasMoreElements())
                {
                    InetAddress ia = addresses.nextElement();

                    if(!ia.isLoopbackAddress())
                    {
                        if( deviceIpAddress.isEmpty() )
                        {
                            if(ia instanceof Inet4Address)
                            {
                                deviceIpAddress = ia.getHostAddress();
                            }
                        }
                        else
                        {
                            if(nifc.getName().startsWith("eth"))
                            {
                                deviceIpAddress = ia.getHostAddress();
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException e) {
            Util.LogD("[NAndroidPlugin] GetDeviceIPAddress : Execption: " + e.getMessage());
        }

        Util.LogD("[NAndroidPlugin] GetDeviceIPAddress : " + deviceIpAddress);

        return deviceIpAddress;
    }

    public static String GetDeviceType()
    {
        // Masking keeps only the size bits of screenLayout. UNDEFINED, or any size not listed,
        // leaves the result as an empty string.
        int layoutSize = UnityPlayer.currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String deviceType = "";
        switch (layoutSize)
        {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                deviceType = "tablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                deviceType = "phone";
                break;
        }
        return  deviceType;
    }

    /**
     * A null or empty title becomes "". An empty url returns without opening anything. Otherwise
     * both values go to IngameWebViewActivity under the extra keys "webview_url" and
     * "webview_title".
     */
    public static void showWebView(String url, String title) {
        if( title == null || title.isEmpty() )
        {
            title = "";
        }
        Util.LogW("[NAndroidPlugin] showWebView " + url + " Title: " + title);

        if( url.isEmpty() )
            return;

        Intent intent = new Intent(UnityPlayer.currentActivity, IngameWebViewActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_title", title);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Returns true as soon as any listed path exists as a regular file. Directories at these paths
     * do not count, and checking stops at the first match.
     */
    public static boolean IsRootingDevice() {
        String root_path[] = {
                "/data/data/com.noshufou.android.su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/data/local/su",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/system/app/SuperUser.apk"};

        boolean isRooting = false;
        for(int i = 0 ; i < root_path.length ; ++i){
            String tempPath =  root_path[i];
            Util.LogD("[NAndroidPlugin] IsRootingDevice: Check Path: " + tempPath);
            File files = new File(tempPath);
            if(files.exists()&&files.isFile()){
                Util.LogD("[NAndroidPlugin] IsRootingDevice: Find Path: " + tempPath);
                isRooting = true;
                break;
            }
        }
        Util.LogD("[NAndroidPlugin] IsRootingDevice: " + isRooting);

        return isRooting;
    }

    /**
     * Prefers the SIM operator name and falls back to the network operator name when it is empty.
     * A failure while getting the service is rethrown as a RuntimeException carrying only the
     * message.
     */
    public static String GetDeviceVendor() {
        String networkName = "";
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }

        if (telephonyManager != null) {
            networkName = telephonyManager.getSimOperatorName();
            if (networkName.isEmpty()) {
                networkName = telephonyManager.getNetworkOperatorName();
            }
        }

        Util.LogD("[NAndroidPlugin] GetDeviceVendor: " + networkName);
        return networkName;
    }

    /**
     * Returns the whole numeric operator code, MCC plus MNC (for example "45005"), where
     * GetDeviceMCC keeps only the first three digits. The SIM value is preferred and the network
     * value is used when it is empty.
     */
    public static String GetDevicePLMNCode() {
        String networkCode = "";
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }

        if (telephonyManager != null) {
            networkCode = telephonyManager.getSimOperator();
            if (networkCode.isEmpty()) {
                networkCode = telephonyManager.getNetworkOperator();
            }
        }

        Util.LogD("[NAndroidPlugin] GetDevicePLMNCode: " + networkCode);
        return networkCode;
    }

    /**
     * Tries the app URI built from the page ID first. If starting it throws, for example because
     * no installed activity handles the scheme, it opens facebookUrl instead. An exception from
     * that second start reaches the caller.
     */
    public static void OpenFacebookLink(String facebookPageID, String facebookUrl)
    {
        try {
            Uri uri = Uri.parse("fb://page/" +facebookPageID );
            UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Uri uri = Uri.parse(facebookUrl);
            UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Runs the two-step async review flow: requestReviewFlow, then launchReviewFlow with the
     * ReviewInfo it returns. Outcomes are only logged and never sent to Unity. When
     * isUseReviewManagerFactory is false, the Play Core testing FakeReviewManager takes the place
     * of the real manager.
     */
    public static void GotoStoreWriteReview(boolean isUseReviewManagerFactory) {
        Activity activityContext = UnityPlayer.currentActivity;

        if(activityContext == null)
        {
            Util.LogW("NAndroidPlugin.GotoStoreWriteReview: context is NULL");
            return;
        }
        if (isUseReviewManagerFactory)
        {
            ReviewManager manager = ReviewManagerFactory.create(activityContext);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    // Launches on whatever activity is current when the request completes, which
                    // is read again here rather than reusing activityContext.
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(launchTask -> {
                        if( launchTask.isSuccessful())
                        {
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview Success");
                        }
                        else {
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview launchReviewFlow Exception: " + launchTask.getException().getMessage());
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    Util.LogD("[NAndroidPlugin] GotoStoreWriteReview requestReviewFlow Exception: " + task.getException().getMessage());
                }
            });
        }
        else {

            Util.LogW("NAndroidPlugin.GotoStoreWriteReview: Use FakeReviewManager");
            // Same flow as above, but driven by the testing manager.
            ReviewManager manager = new FakeReviewManager(activityContext);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(launchTask -> {
                        if( launchTask.isSuccessful())
                        {
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview Success");
                        }
                        else {
                            Util.LogD("[NAndroidPlugin] GotoStoreWriteReview launchReviewFlow Exception: " + launchTask.getException().getMessage());
                        }
                    });

                } else {
                    // There was some problem, continue regardless of the result.
                    Util.LogD("[NAndroidPlugin] GotoStoreWriteReview requestReviewFlow Exception: " + task.getException().getMessage());
                }
            });
        }
    }
    public static void RequestReviewComplete(Task<ReviewInfo> task)
    {

    }
}
