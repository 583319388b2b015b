/*
 * Robolectric tests that drive NPushPlugin and MessagingService. Before each test the game
 * activity and the service are built, and the app's process is reported as cached, that is, in the
 * background. push() hands a RemoteMessage built from key/value pairs straight to
 * onMessageReceived and returns the first notification it posted. The tests then check the title,
 * text and summary, the style, the group and the sound of that notification. Its content intent is
 * replayed into UnityPlayerActivity to see what getPushJson returns.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.minoza.nandroidplugin.Util;
import com.unity3d.player.UnityPlayerActivity;

import java.io.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NPushPluginTest {
    Activity activity;
    MessagingService service;
    NotificationManager nm;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        service = Robolectric.setupService(MessagingService.class);
        nm = service.getSystemService(NotificationManager.class);
        foreground(false);
    }

    /**
     * Reports a single process that carries package com.galvano.plarform with either foreground or
     * cached importance. The foreground check in badgeRuleInForeground depends on this list.
     */
    void foreground(boolean fg) {
        RunningAppProcessInfo p = new RunningAppProcessInfo("p", 1, new String[] {"com.galvano.plarform"});
        p.importance = fg ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(service.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    /** Delivers a data message (key, value, ...) and returns the one notification it posted, or null. */
    Notification push(String... kv) {
        // All notifications are cancelled first, so that get(0) is the one this message posted,
        // not one left from an earlier call.
        nm.cancelAll();
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        service.onMessageReceived(new RemoteMessage("sender", data));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Title, big text and summary line of a big-text notification. */
    static String texts(Notification n) {
        Bundle e = n.extras;
        return e.get(Notification.EXTRA_TITLE) + "|" + e.get(Notification.EXTRA_BIG_TEXT) + "|" + e.get(Notification.EXTRA_SUMMARY_TEXT);
    }

    @Test public void initRegistersAndGetsToken() {
        ConnectivityManager network = activity.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The first init runs with no active network. The network is then restored and InitPlugin
        // is called again.
        shadowOf(network).setActiveNetworkInfo(null);
        NPushPlugin.InitPlugin(true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(online);
        NPushPlugin.InitPlugin(true);
        assertTrue(NPushPlugin.IsInitPlugin());
        // The token stays empty until the main looper runs the posted token callback. After that
        // it equals Firebase's token.
        assertEquals("", NPushPlugin.GetPushToken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), NPushPlugin.GetPushToken());
        assertFalse(NPushPlugin.GetPushToken().isEmpty());
    }

    @Test public void storedFlagsAreReadBackOnNextMessage() {
        NPushPlugin.SetLogEnable(false);
        NPushPlugin.SetUseWakeLock(true);
        // Util's flags are changed directly to the opposite of what the plugin setters stored.
        // After one message Util shows the stored values again, so the service reloads them on
        // each message.
        Util.SetLogEnable(true, false);
        Util.SetUseWakeLock(false, false);
        push("title", "t", "body", "b");
        assertFalse(Util.IsLogEnabled());
        assertTrue(Util.IsUseWakeLock());
        // With the wake-lock flag stored as true, a message acquires a held wake lock. After it is
        // released and the flag is stored as false, a new message creates none.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        PushWakeLock.releaseCpuLock();
        NPushPlugin.SetUseWakeLock(false);
        NPushPlugin.SetLogEnable(true);
        ShadowPowerManager.reset();
        push("title", "t", "body", "b");
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test public void notificationOpensGameWithPushJson() throws Exception {
        Notification n = push("pushEvent", "{\"nickname\":\"Kim\"}", "msg", "Hi");
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's content intent starts the game, which exposes msg and pushEvent
        // through getPushJson.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        JSONObject json = new JSONObject(NPushPlugin.getPushJson());
        assertEquals("Hi|{\"nickname\":\"Kim\"}", json.getString("msg") + "|" + json.getString("pushEvent"));
        // newIntent delivers a second notification to the running activity and replaces the stored
        // push JSON. A "zinny" message carries an empty pushJson extra.
        game.newIntent(shadowOf(push("pushEvent", "", "msg", "Again").contentIntent).getSavedIntent());
        assertEquals("Again", new JSONObject(NPushPlugin.getPushJson()).getString("msg"));
        assertEquals("", shadowOf(push("zinny", "1", "contentText", "k").contentIntent).getSavedIntent().getStringExtra("pushJson"));
    }

    @Test public void senderTypesTextAndNicknames() {
        // "Hello <b>∥Sum∥more" splits on ∥ into big text "Hello <b>" and summary "Sum", and the
        // third part is dropped. The nickname in pushEvent becomes the title, and the notification
        // joins group_key_ingame.
        Notification n = push("pushEvent", "{\"nickname\":\"Kim\"}", "msg", "Hello <b>∥Sum∥more");
        assertEquals("Kim|Hello <b>|Sum", texts(n));
        assertEquals("group_key_ingame", n.getGroup());
        // A leading "[Lee]" becomes the title, with the rest trimmed as text and "Galvano" as the
        // summary. "[Lee]" on its own gives empty text. "a] [b" has no leading tag, so the whole
        // text stays. An empty part after ∥ falls back to "Galvano".
        assertEquals("Lee|hi there|Galvano", texts(push("pushEvent", "", "msg", "[Lee] hi there")));
        assertEquals("Lee||Galvano Galvano|a] [b|Galvano Galvano|Hi|Galvano", texts(push("pushEvent", "", "msg", "[Lee]")) + " "
                + texts(push("pushEvent", "", "msg", "a] [b")) + " " + texts(push("pushEvent", "", "msg", "Hi∥")));
        assertEquals("Galvano|plain|Galvano", texts(push("pushEvent", "", "msg", "plain")));
        // "zinny" messages take contentTitle and contentText as they are, brackets included. For
        // "title" messages, body wins over msg.
        assertEquals("KT|[X] kakao|KT", texts(push("zinny", "1", "contentTitle", "KT", "contentText", "[X] kakao")));
        assertEquals("JT|from msg|JT", texts(push("title", "JT", "msg", "from msg")));
        assertEquals("JT|from body|JT", texts(push("title", "JT", "body", "from body", "msg", "from msg")));
        // A message with an image but no msg, a title without text, or no data at all posts
        // nothing.
        assertNull(push("pushEvent", "", "img", "x"));
        assertNull(push("title", "JT"));
        assertNull(push());
    }

    @Test public void bigPictureWhenImageDecodes() throws Exception {
        File png = new File(service.getCacheDir(), "p.png");
        try (OutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // A decodable PNG gives BigPictureStyle with the first ∥ part "pic" as its summary and no
        // group. A missing file falls back to BigTextStyle.
        Notification n = push("pushEvent", "", "msg", "pic∥s", "img", png.toURI().toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("pic", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNull(n.getGroup());
        n = push("pushEvent", "", "msg", "pic", "img", new File(service.getCacheDir(), "none.png").toURI().toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test public void stackSummaryOnceTwoGroupedAreActive() {
        // With one grouped notification active, no summary is posted. The second one adds a
        // summary at tag "group_key_ingame", id -1000, that counts the active messages.
        MessagingService.sendNotification_BigText(service, "T", "first", 1, "default", false, "");
        assertEquals(1, nm.getActiveNotifications().length);
        MessagingService.sendNotification_BigText(service, "T", "second", 2, "default", false, "");
        Notification summary = shadowOf(nm).getNotification("group_key_ingame", -1000);
        assertEquals("2 new messages", summary.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(summary.isGroupSummary());
    }

    @Test public void soundRules() {
        push("pushEvent", "", "msg", "m");
        // The channel's sound is the raw resource "defaultpush" as an android.resource URI. The
        // name "default" maps to the same URI, and an unknown name falls back to the system
        // default notification sound.
        Uri app = Uri.parse("android.resource://com.galvano.plarform/" + service.getResources().getIdentifier("defaultpush", "raw", "com.galvano.plarform"));
        assertEquals(app, nm.getNotificationChannel("channel").getSound());
        assertEquals(app, MessagingService.getSoundUriByName(service, "default"));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, MessagingService.getSoundUriByName(service, "nosuch"));
    }

    @Test public void badgeRuleInForeground() {
        // In the foreground, "title" messages, "zinny" messages and pushEvent messages with a
        // badge post nothing. A pushEvent message without a badge still posts.
        foreground(true);
        assertNull(push("title", "JT", "body", "b"));
        assertNull(push("zinny", "1", "contentText", "k"));
        assertNull(push("pushEvent", "", "msg", "m", "badge", "1"));
        assertNotNull(push("pushEvent", "", "msg", "m"));
    }
}
