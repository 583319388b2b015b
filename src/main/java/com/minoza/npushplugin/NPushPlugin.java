/*
 * Static entry points called from the Unity side. They start push registration, report its state
 * and token, set the log and wake-lock flags, and read the pushJson extra that a notification tap
 * places on the launch intent.
 */
package com.minoza.npushplugin;

import android.app.Activity;
import android.content.Intent;

import com.minoza.nandroidplugin.Util;
import com.unity3d.player.UnityPlayer;

//=================================================================================================================
//////////////////////////////////////////////////////////////////////////////////////
// Engine Interface
///////////////////////////////////////////////////////////////////////

public class NPushPlugin {

    public static void InitPlugin(boolean bLogEnable) {
        // Registration runs before the log flag is applied.
        MessagingRegister.register();
        NPushPlugin.SetLogEnable(bLogEnable);
    }

    public static boolean IsInitPlugin() {
        return MessagingRegister.isRegistered();
    }

    public static String GetPushToken() {
        return MessagingRegister.getRegistrationId();
    }

    public static String getPushJson() {
        String pushJson = "";
        try {
            //푸시정보는 pushJson String 형태로 제공된다.
            Activity unityActivity = UnityPlayer.currentActivity;
            Intent unityIntent = unityActivity.getIntent();
            // Null when the current activity's intent carries no pushJson extra, and an empty
            // string only if reading it throws.
            pushJson = unityIntent.getStringExtra("pushJson");
        } catch (Exception e) {
            Util.LogW("[NPushPlugin]getPushJson Exception: " + e.getMessage());
        }

        return pushJson;
    }

    public static void SetLogEnable(boolean IsEnable) {
        Util.SetLogEnable(IsEnable, true);
        Util.LogD("[NPushPlugin]LogEnable: " + (IsEnable ? "True" : "False"));
    }

    public static void SetUseWakeLock(boolean IsUse) {
        Util.SetUseWakeLock(IsUse, true);
        Util.LogD("[NPushPlugin]SetUseWakeLock: " + (IsUse ? "True" : "False"));
    }
}
