package com.minoza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.minoza.nandroidplugin.NAndroidPlugin;
import com.minoza.npushplugin.MessagingService;
import com.minoza.npushplugin.NPushPlugin;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's and Firebase's part: starts the Unity player stand-in, calls the plugins as a Unity
 * script would, delivers one data message to MessagingService and prints what comes back.
 * Run: mvn -q test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    static void print(String call, Object result) {
        System.out.println(">>> " + call + " = " + result);
    }

    @Test public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        // A Unity script calling NAndroidPlugin.
        print("GetDeviceModel()", NAndroidPlugin.GetDeviceModel());
        print("GetDeviceLanguage()", NAndroidPlugin.GetDeviceLanguage());
        print("GetDeviceType()", NAndroidPlugin.GetDeviceType());
        print("isNetworkReachable()", NAndroidPlugin.isNetworkReachable());
        String enc = NAndroidPlugin.encAES("hello Unity");
        print("encAES(\"hello Unity\")", enc);
        print("decAES(...)", NAndroidPlugin.decAES(enc));
        NAndroidPlugin.showAlertDialog("Notice", "Save and quit?", "Yes", "No", "OnQuitAnswer", false);
        // The player taps Yes; the answer goes to Unity through UnitySendMessage.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NAndroidPlugin.GotoStoreWriteReview(false);

        // A Unity script starting the push plugin; the token comes on the main thread.
        NPushPlugin.InitPlugin(true);
        print("IsInitPlugin()", NPushPlugin.IsInitPlugin());
        shadowOf(Looper.getMainLooper()).idle();
        print("GetPushToken()", NPushPlugin.GetPushToken());

        // Firebase delivering one data message to the push service.
        MessagingService service = Robolectric.setupService(MessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("pushEvent", "{\"nickname\":\"Kim\"}");
        data.put("msg", "Your energy is full∥Come back and play");
        service.onMessageReceived(new RemoteMessage("sender-id", data));

        NotificationManager nm = service.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        print("notification channel", n.getChannelId());
        print("notification title", n.extras.get(Notification.EXTRA_TITLE));
        print("notification text", n.extras.get(Notification.EXTRA_TEXT));
        print("notification summary", n.extras.get(Notification.EXTRA_SUMMARY_TEXT));

        // The player opened from the notification; the script reads the push.
        Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        print("getPushJson()", NPushPlugin.getPushJson());
    }
}
