/*
 * Static helpers for a Unity Android plugin: showing a toast on the UI thread, looking up
 * resources by name with a fallback, and logging to logcat under the "Unity" tag behind an on/off
 * flag. The log flag and the wake-lock flag live in static fields for this process. Passing true
 * for save also writes them to a shared-preferences file named after the package. GetPrefsBoolean
 * reads that same file back using any Context. Writing only happens while
 * UnityPlayer.currentActivity is non-null.
 */
package com.minoza.nandroidplugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util
{
    private static final String TAG = "Unity";

    /**
     * Display toast
     */
    static void showToast(final String sMessage)
    {
        // 當前activity執行緒化執行
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The toast is built inside the Runnable because Toast must be shown from the main
                // thread, and the Runnable reads currentActivity again when it runs.
                Toast.makeText(UnityPlayer.currentActivity, sMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Get value of string resource
     */
    public static String GetString(Context context, String id)
    {
        return Util.GetString(context, id, "");
    }

    public static String GetString(Context context, String id, String defaultVal)
    {
        // getIdentifier resolves the name at run time in the app's own package and returns 0 when
        // nothing of that type matches; e.g. an id absent from the string resources gives nId 0,
        // so defaultVal is returned.
        int nId = context.getResources().getIdentifier(id, "string", context.getPackageName());
        // 看取得到的字符串id, 如果有找到字符串id就回傳, 沒有找到就回傳預設值
        return (nId > 0) ? context.getString(nId) : defaultVal;
    }

    /**
     * Get value of integer resource
     */
    public static int GetInteger(Context context, String id)
    {
        // With -1 as the default, a missing resource and a resource whose value is -1 look the
        // same to the caller.
        return Util.GetInteger(context, id, -1);
    }

    public static int GetInteger(Context context, String id, int defaultVal)
    {
        int nId = context.getResources().getIdentifier(id, "integer", context.getPackageName());
        return (nId > 0) ? context.getResources().getInteger(nId) : defaultVal;
    }

    /**
     * Get value of boolean resource
     */
    public static boolean GetBoolean(Context context, String id)
    {
        return Util.GetBoolean(context, id, false);
    }

    public static boolean GetBoolean(Context context, String id, boolean defaultVal)
    {
        int nId = context.getResources().getIdentifier(id, "bool", context.getPackageName());
        return (nId > 0) ? context.getResources().getBoolean(nId) : defaultVal;
    }

    /**
     * Each constant maps to one android.util.Log level in the switch inside Log.
     */
    public enum eLogType
    {
        LOG_DEBUG,
        LOG_INFORMATION,
        LOG_VERBOSE,
        LOG_WARNING,
        LOG_ERROR
    }

    // 預設log是否啟用
    private static boolean bLogEnabled = true;

    // Logcat以Tag來分類log, 這邊使用Unity

    // 當需要Debug用的資訊
    public static void LogD(String sMessage)
    {
        Log(eLogType.LOG_DEBUG, sMessage);
    }

    // 用來記錄運作中產生的資訊，表明程序運作到哪一個地方了
    public static void LogI(String sMessage)
    {
        Log(eLogType.LOG_INFORMATION, sMessage);
    }

    // 越底層的，就是越細的訊息 for Developer
    public static void LogV(String sMessage)
    {
        Log(eLogType.LOG_VERBOSE, sMessage);
    }

    // 警告，for Developer
    public static void LogW(String sMessage)
    {
        Log(eLogType.LOG_WARNING, sMessage);
    }

    // 錯誤訊息，需要被修復的部份在這層
    public static void LogE(String sMessage)
    {
        Log(eLogType.LOG_ERROR, sMessage);
    }

    // 將訊息列印至logcat上
    private static void Log(eLogType eLogType, String sMessage)
    {
        // Log啟用時全部顯示, 未啟用時只顯示警告或錯誤的log
        if ((bLogEnabled || (!bLogEnabled && (eLogType == eLogType.LOG_WARNING || eLogType == eLogType.LOG_ERROR))))
        {
            // 不是空白才做Log
            if (!sMessage.isEmpty())
            {
                // 看Log type叫甚麼打Log
                switch (eLogType)
                {
                    case LOG_DEBUG:
                        android.util.Log.d(TAG, sMessage);
                        break;
                    case LOG_INFORMATION:
                        android.util.Log.i(TAG, sMessage);
                        break;
                    case LOG_VERBOSE:
                        android.util.Log.v(TAG, sMessage);
                        break;
                    case LOG_WARNING:
                        android.util.Log.w(TAG, sMessage);
                        break;
                    case LOG_ERROR:
                        android.util.Log.e(TAG, sMessage);
                        break;
                }
            }
        }
    }

    // 是否啟用Log
    static void SetLogEnable(boolean bEnable)
    {
        // 不一樣才重設
        if (bLogEnabled != bEnable)
            bLogEnabled = bEnable;
    }

    public static boolean IsLogEnabled()
    {
        return bLogEnabled;
    }
    
    // For the push plugin: save also stores the flag for MessagingService to read back.
    public static void SetLogEnable(boolean bEnable, boolean bSave)
    {
        // The in-memory flag changes first; saving also stores it under "IsEnablePushLog", so it
        // can be read back through GetPrefsBoolean with a Context.
        SetLogEnable(bEnable);
        if (bSave)
            SetPrefsBoolean("IsEnablePushLog", bEnable);
    }

    // Whether a push takes a wake lock; off until set.
    private static boolean bUseWakeLock = false;

    public static void SetUseWakeLock(boolean bUse, boolean bSave)
    {
        // The in-memory value changes even when bSave is false, and it starts false whenever the
        // class loads, so only the saved preference outlives the process.
        bUseWakeLock = bUse;
        if (bSave)
            SetPrefsBoolean("IsUseWakeLock", bUse);
    }

    public static boolean IsUseWakeLock()
    {
        return bUseWakeLock;
    }

    // 設定Prefs boolean bEnable
    private static void SetPrefsBoolean(String sId, boolean bEnabled) 
    {
        if (UnityPlayer.currentActivity != null) 
        {
            // The file is named after the package and opened with mode 0 (private), and commit
            // writes it synchronously; with no current activity nothing is stored.
            UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), 0).edit().putBoolean(sId, bEnabled).commit();
        }
    }
    
    // 取得Prefs boolean bEnable
    public static boolean GetPrefsBoolean(Context context, String id, boolean defaultValue) 
    {
        // This uses the same file name as SetPrefsBoolean, so it returns values saved there, and
        // it needs only a Context, not an activity.
        if (context != null && !context.getPackageName().isEmpty()) 
            return context.getSharedPreferences(context.getPackageName(), 0).getBoolean(id, defaultValue);
        else
        {
            // This calls android.util.Log directly, so the message appears even when bLogEnabled
            // is false.
            Log.d(TAG, "[NAndroidPlugin] GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");
            return defaultValue;
        }
    }
}
