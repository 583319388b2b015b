/*
 * Turns incoming Firebase data messages into local Android notifications. onMessageReceived first
 * loads the settings and sound URIs through SetContext. It then takes title, text, image URL and
 * sound from the data map according to the payload type, downloads the image if there is one, and
 * passes everything to sendNotification_BigPicture or sendNotification_BigText. Both senders share
 * the launch-intent, channel, wake-lock, sound and icon helpers. The text sender also posts a
 * grouped summary through sendStackNotificationIfNeeded once more than one grouped notification is
 * showing. The static sound URIs are set only by SetContext, so it has to run before a sender
 * resolves a "default" sound.
 */
package com.minoza.npushplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minoza.nandroidplugin.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Sound used for "default" requests and for a newly created main channel. SetDefaultSoundUri
     * points it at the app's own raw "defaultpush" resource, or at MuteSoundUri when the app has
     * no such resource.
     */
    private static Uri DefaultSoundUri;
    private static Uri MuteSoundUri;
    /**
     * Fixed to this plugin's package, while DefaultSoundUri is built from the running app's
     * package.
     */
    private static final String MuteSoundUriPath = "android.resource://com.minoza.npushplugin/raw/defaultpush";
    /**
     * Notification id of the group summary. It is negative, so it stays apart from the positive
     * epoch-second ids of single notifications, and the summary count uses it to leave the summary
     * itself out.
     */
    private static final int TYPE_STACK = -1000;

    // Notification configuration
    private static final String channelID = "channel";
    /**
     * Id and visible name of the high-importance channel that both single-notification senders
     * share and that playRingtone looks up again.
     */
    private static final String channelName = "Notification";

    /**
     * Separate low-importance channel with vibration and lights off, used only for the group
     * summary.
     */
    private static final String stackChannelID = "StackChannel";
    private static final String stackChannelName = "StackNotification";

    /**
     * Set on each message by SetContext; onMessageReceived reads its context from here for every
     * later step.
     */
    private Context CurrentContext = null;


    //=================================================================================================================

    private void SetContext(Context context) {
        // A null context leaves the earlier state, including the static sound URIs, unchanged.
        if (context == null) {
            Util.LogD("Context Is NULL");
            return;
        }

        CurrentContext = context;
        if (CurrentContext.getPackageName().isEmpty()) {
            Util.LogD("Context.GetPackageName() Is Empty");
            return;
        }

        //PlayerPrefs
        boolean bLogEnable = Util.GetPrefsBoolean(CurrentContext, "IsEnablePushLog", Util.IsLogEnabled());
        // Each message re-reads the saved log and wake-lock flags, using the current values as the
        // fallback when nothing is saved.
        boolean bUseWakeLock = Util.GetPrefsBoolean(CurrentContext, "IsUseWakeLock", Util.IsUseWakeLock());
        Util.SetLogEnable(bLogEnable, false);
        Util.SetUseWakeLock(bUseWakeLock, false);

        //소리없는 사운드
        MuteSoundUri = Uri.parse(MuteSoundUriPath);

        // Must follow the MuteSoundUri assignment, because the fallback in SetDefaultSoundUri
        // copies that value.
        SetDefaultSoundUri(context);
    }

    private void SetDefaultSoundUri(Context context) {
        //Default Sound Uri Setting
        Util.LogD("Context.GetPackageName(): " + CurrentContext.getPackageName());
        // getResourceID yields 0 when the app has no raw resource named defaultpush.
        int rawId = getResourceID(context, "defaultpush", "raw");
        if (rawId != 0) {
            DefaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
        } else {
            DefaultSoundUri = MuteSoundUri;
        }
        Util.LogD("DefaultSoundUri: " + DefaultSoundUri.toString());
    }


    //=================================================================================================================
    @Override
    public void onNewToken(String s) {
        // The new token is only logged here; nothing is stored.
        Util.LogD("[MessagingService] onNewToken: " + s);
    }


    //=================================================================================================================
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //SetContext
        SetContext(this);

        Util.LogD("[MessagingService] onMessageReceived: " + remoteMessage);

        // Messages without a data map are dropped, because every field below is read from the data
        // map.
        if (remoteMessage.getData().isEmpty()) {
            Util.LogW("[MessagingService] onMessageReceived: Data is Empty");
            return;
        }

        //Save FCM Extra Data
        String jsonString = "";
        Set<String> remoteMessageData = remoteMessage.getData().keySet();
        // All data pairs are copied into a JSON object of string values. For pushEvent payloads
        // this string later travels on the launch intent as pushJson.
        JSONObject remoteMessageDataJson = new JSONObject();

        for (String key : remoteMessageData) {
            try {
                // A pair whose put throws is logged and skipped; the other pairs are kept.
                remoteMessageDataJson.put(key, remoteMessage.getData().get(key));
            } catch (JSONException e) {
                Util.LogW("[MessagingService] remoteMessageData Convert To JsonString Error" + e.getMessage());
            }
        }

        jsonString = remoteMessageDataJson.toString();

        Util.LogD("from: " + remoteMessage.getFrom());
        Util.LogD("========== RemoteMessage Data Begin ==========");
        for (String key : remoteMessageData) {
            Util.LogD(key + ": " + remoteMessage.getData().get(key));
        }
        Util.LogD("========== RemoteMessage Data End ==========");


        // Seconds since the epoch become the notification id. Two messages arriving in the same
        // second share an id, so the second replaces the first in the same sender.
        int _time = (int) (System.currentTimeMillis() / 1000);
        // The checks run in order: "pushEvent" means MINOZA, else "zinny" means KAKAO, else
        // JOYPLE.
        boolean isMINOZA = remoteMessage.getData().containsKey("pushEvent");
        boolean isKAKAO = remoteMessage.getData().containsKey("zinny");

        Context context = CurrentContext;
        String title = "";
        String message = "";
        String imgUrl = "";
        String sound = "";

        try {
            // The default title comes from the string resource push_name; the fixed title is used
            // if that lookup throws.
            title = Util.GetString(context, "push_name");
        } catch (Exception e) {
            Util.LogW("[MessagingService] appName Exception: " + e.getMessage());
            title = "MINOZA";
        }

        // Only MINOZA messages keep this as sent. The other two types force it true. True
        // suppresses the notification while the app is in the foreground.
        boolean bBadge = remoteMessage.getData().containsKey("badge");

        if (isMINOZA) {

            Util.LogD("PushType: MINOZA");

            // pushEvent payloads take the text from msg and the image from img. A missing sound
            // key means "default".
            if (remoteMessage.getData().containsKey("msg")) {
                message = remoteMessage.getData().get("msg");
            }

            if (remoteMessage.getData().containsKey("img")) {
                imgUrl = remoteMessage.getData().get("img");
            }

            if (remoteMessage.getData().containsKey("sound")) {
                sound = remoteMessage.getData().get("sound");
            } else
                sound = "default";

        } else if (isKAKAO) {

            Util.LogD("PushType: KAKAO");

            // zinny payloads use contentTitle, contentText and bigImageUrl instead. The title
            // replaces the push_name default only when contentTitle is present.
            if (remoteMessage.getData().containsKey("contentTitle")) {
                title = remoteMessage.getData().get("contentTitle");
            }

            if (remoteMessage.getData().containsKey("contentText")) {
                message = remoteMessage.getData().get("contentText");
            }

            if (remoteMessage.getData().containsKey("bigImageUrl")) {
                imgUrl = remoteMessage.getData().get("bigImageUrl");
            }

            if (remoteMessage.getData().containsKey("sound")) {
                sound = remoteMessage.getData().get("sound");
            } else
                sound = "default";

            //뱃지 설정
            bBadge = true;
            // Clearing the JSON means a tap on these notifications delivers an empty pushJson.
            jsonString = "";
        }
        else {

            Util.LogD("PushType: JOYPLE");

            //Title
            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }

            //Message
            if (remoteMessage.getData().containsKey("body")) {
                // body wins over msg when both are present.
                message = remoteMessage.getData().get("body");
            } else if (remoteMessage.getData().containsKey("msg")) {
                message = remoteMessage.getData().get("msg");
            }

            //imgUrl
            if (remoteMessage.getData().containsKey("img")) {
                imgUrl = remoteMessage.getData().get("img");
            }

            //sound
            if (remoteMessage.getData().containsKey("sound")) {
                sound = remoteMessage.getData().get("sound");
            } else
                sound = "default";

            //뱃지 설정
            bBadge = true;
            jsonString = "";
        }

        // An empty text skips the notification entirely, even when an image URL is set.
        if (!message.isEmpty()) {

            Bitmap bitmap = null;
            boolean bBigPicture = false;

            if (!imgUrl.isEmpty()) {

                // The download blocks the calling thread. A failed connection or undecodable data
                // leaves bitmap null, and the message falls back to the big-text layout.
                try (InputStream imgStream = new URL(imgUrl).openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(imgStream);
                    bBigPicture = bitmap != null;
                } catch (Exception e) {
                    Util.LogW("[UnityFCMMessagingService] Image Load Failed: " + imgUrl);
                }
            }

            // The picture path has no nickname parsing and no group summary; the text path has
            // both.
            if (bBigPicture)
                MessagingService.sendNotification_BigPicture(context, title, message, bitmap, _time, sound, bBadge, jsonString);
            else
                MessagingService.sendNotification_BigText(context, title, message, _time, sound, bBadge, jsonString);
        } else
            Util.LogW("[MessagingService] onMessageReceived: Message is Empty");
    }


    //=================================================================================================================
    public static void playWakeLock(Context context) {

        //화면 켜짐 및 잠금 대기
        boolean bWakeLock = Util.IsUseWakeLock();
        Util.LogD("[NPushPlugin]MessagingService:playWakeLock -> IsUseWakeLock: " + (bWakeLock ? "True" : "False"));

        // The CPU lock is released after PushWakeLock.timeout milliseconds by a Timer created for
        // each call, which ends its thread once the lock is released.
        if (bWakeLock) {
            // Each call creates its own Timer, so overlapping messages each schedule their own
            // release.
            PushWakeLock.acquireCpuWakeLock(context);

            long timeout = PushWakeLock.timeout;
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    PushWakeLock.releaseCpuLock();
                    timer.cancel();
                }
            };
            timer.schedule(task, timeout);
        }
    }

    /**
     * Looks up a resource id by name and type in the running app's package. It returns 0 when the
     * resource is not found or the context is null, and callers treat 0 as absent.
     */
    public static int getResourceID(Context context, String fileName, String type) {
        if (context == null)
            return 0;

        Resources resources = context.getResources();
        return resources.getIdentifier(fileName, type, context.getPackageName());
    }

    public static int getSmallIconID(Context context) {
        // The small icon is the app's drawable ic_noti, and the large icon is ic_noti_large.
        return MessagingService.getResourceID(context, "ic_noti", "drawable");
    }

    public static int getBigIconID(Context context) {
        return MessagingService.getResourceID(context, "ic_noti_large", "drawable");
    }

    /**
     * Resolves a sound name in three steps: first a raw resource of the app with that name, then
     * DefaultSoundUri for "default" unless it equals MuteSoundUri, and otherwise the system
     * default notification sound. For example, "bell" with no raw/bell resource gives
     * Settings.System.DEFAULT_NOTIFICATION_URI, and so does "default" when the app lacks
     * defaultpush.
     */
    public static Uri getSoundUriByName(Context context, String soundName) {
        if (!soundName.equals("default")) {
            int soundID = MessagingService.getResourceID(context, soundName, "raw");
            Util.LogD("getSoundUriByName: " + soundName + "(" + soundID + ")");

            if (soundID != 0) {
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundID);
            }
        } else {
            if (!MessagingService.DefaultSoundUri.equals(MessagingService.MuteSoundUri))
                return MessagingService.DefaultSoundUri;
        }

        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    /**
     * Returns true only if some running process at IMPORTANCE_FOREGROUND lists this app's package.
     * A null manager or an empty process list counts as background.
     */
    public static Boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null) {
            Util.LogW("[isAppForeground] ActivityManager is null");
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses != null && appProcesses.size() > 0) {
            for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess != null) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String s : appProcess.pkgList) {
                            if (!s.isEmpty()) {
                                if (s.equals(context.getPackageName()))
                                    return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Escapes only <, > and &, e.g. "a<b&c" becomes "a&lt;b&amp;c". A null input throws inside the
     * try, so the result is null.
     */
    public static String TextToHTML(String s) {
        String html = null;
        try {
            final StringBuffer buffer = new StringBuffer("");
            final int n = s.length();
            char c;
            for (int i = 0; i < n; ++i) {
                c = s.charAt(i);
                // Only these three characters change; quotes and ∥ pass through unchanged.
                switch (c) {
                    case '<':
                        buffer.append("&lt;");
                        break;
                    case '>':
                        buffer.append("&gt;");
                        break;
                    case '&':
                        buffer.append("&amp;");
                        break;
                    default:
                        buffer.append(c);
                        break;
                }
            }
            html = buffer.toString();
        } catch (Exception ex) {
            Util.LogW("TextToHTML Exception: " + ex.getMessage());
        }

        return html;
    }


    //=================================================================================================================
    public static void sendNotification_BigText(Context context, String title, String message, int notiId, String sound, boolean bBadge, String jsonString) {
        // Posts one expanded-text notification tagged and grouped with GROUP_KEY_INGAME, plays the
        // sound, and may then post the group summary. The foreground check comes first, so when
        // bBadge is set and the app is on screen, nothing at all happens: no wake lock, no sound
        // and no summary.
        Util.LogD("sendNotification_BigText");

        // 포커스 아닌 경우에만 노티피케이션 생성
        if (bBadge) {
            if (isAppForeground(context)) {
                return;
            }
        }

        // 노티피케이션 클릭 시 연결될 인텐트 준비
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity, no notification is posted.
        if (null == intent) {
            Util.LogW("[sendNotification_BigText] Intent is Null");
            return;
        }

        // The millisecond clock, truncated to an int, serves only as the PendingIntent request
        // code. This keeps each notification's pushJson extra separate under FLAG_UPDATE_CURRENT.
        int uniqueInt = (int) (System.currentTimeMillis());

        //푸시정보 전달
        intent.putExtra("pushJson", jsonString);

        // FLAG_ACTIVITY_CLEAR_TOP : 실행이 예약된 액티비티 이상의 모든 액티비티를 제거하고 해당 액티비티를 최상위로 올려야 할 때 선언합니다
        // FLAG_ACTIVITY_SINGLE_TOP : 인텐트를 통해 액티비티를 실행할 때 태스크가 만들어지지 않고 이미 생성되어 있는 액티비티를 이용할 때 사용합니다.
        // 액티비티가 이미 생성되어 있다면 onDestroy(), onCreate()가 호출되지 않고 onNewIntent() 함수가 호출되고 새로운 인텐트가 전달됩니다.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context
                , uniqueInt // 요청코드
                , intent   // 실행할 Intent
                , PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_MUTABLE
        );

        // Get an instance of the Notification manager
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            Util.LogW("[sendNotification_BigText] NotificationManager is Null");
            return;
        }

        // The wake lock is taken only after all early exits have passed.
        playWakeLock(context);

        // notification Builder
        final NotificationCompat.Builder notificationBuilder;
        // Resolved before the channel branch. setSound uses it before O, and playRingtone uses it
        // on O and later.
        Uri soundURI = getSoundUriByName(context, sound);
        Util.LogD("SoundURI: " + soundURI.toString());

        // 채널 처리 - 중요도에 따라 알림방해금지 시 설정을 조절할 수 있도록 하는 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The settings below are applied only when the channel is first created. An existing
            // channel keeps the sound and importance it was created with.
            NotificationChannel channel = notifManager.getNotificationChannel(channelID);
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(channelID, channelName, importance);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                // The channel always uses DefaultSoundUri, not the per-message sound. When
                // DefaultSoundUri equals MuteSoundUri, playRingtone later plays soundURI itself.
                channel.setSound(MessagingService.DefaultSoundUri, aa);
                notifManager.createNotificationChannel(channel);
            }

            notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            // Before O the channel id is ignored, and alerting is configured on the builder,
            // including the per-message sound.
            notificationBuilder = new NotificationCompat.Builder(context, channelID);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationBuilder.setSound(soundURI);
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        String htmlTitle = "";
        String htmlMessage = "";
        String summaryText = "";

        // ∥ 가 없는 메시지도 올 수 있어서 확인 후 나눔
        int showTextIdx = message.indexOf("∥");
        if (-1 >= showTextIdx) {
            htmlMessage = MessagingService.TextToHTML(message);
            summaryText = "";
        } else {
            // The -1 limit keeps trailing empty parts, so "hi∥" still has an index 1, holding an
            // empty summary.
            String[] txtAry = message.split("∥", -1);
            htmlMessage = MessagingService.TextToHTML(txtAry[0]);
            summaryText = MessagingService.TextToHTML(txtAry[1]);
        }

        Util.LogD("original Text = " + message);
        Util.LogD("Push Text = " + htmlMessage);
        Util.LogD("Summary Text = " + summaryText);

        String nickName = "";
        // An empty JSON happens for KAKAO and JOYPLE, and for MINOZA payloads with no keys. The
        // title then becomes the nickname.
        if(jsonString.isEmpty()){
            nickName = title;
        }else{

            try {
                Util.LogD("[sendNotification_BigText] jsonString: " + jsonString);

                //pushEvent 해석
                JSONObject jsonObj = new JSONObject(jsonString);
                // getString throws when pushEvent is missing. The catch then leaves the nickname
                // empty, and the bracket parsing below runs.
                String pushEventStr = jsonObj.getString("pushEvent");

                if (!pushEventStr.isEmpty()) {
                    Util.LogD("[sendNotification_BigText] pushEvent String: " + pushEventStr);
                    // The pushEvent value is itself a JSON string, and its nickname field supplies
                    // the shown title.
                    JSONObject pushEventJson = new JSONObject(pushEventStr);
                    nickName = pushEventJson.getString("nickname");
                } else {
                    Util.LogW("[sendNotification_BigText] pushEventStr is empty");
                }

            } catch (JSONException e) {
                Util.LogW("[sendNotification_BigText] jsonString Convert To JsonString Error" + e.getMessage());
            }

            //파싱이 실패했을 경우, [닉네임] 형태로 왔느지 체크하여 강제로 넣어준다.
            if(nickName.isEmpty())
            {
                // Worked example: "[abc] hi" gives first 0 and last 4, so the nickname is "abc"
                // and the body is "hi", skipping the bracket and one following character.
                // lastIndexOf lets the nickname run up to the last ']'.
                int nicknameIndex_first = message.indexOf("[");
                int nicknameIndex_second = message.lastIndexOf("]");

                if (nicknameIndex_first >= 0 && nicknameIndex_second > nicknameIndex_first) {
                    nickName = message.substring(nicknameIndex_first + 1, nicknameIndex_second);
                    htmlMessage = message.substring(Math.min(nicknameIndex_second + 2, message.length()));

                    Util.LogD("nicknameIndex(" + nicknameIndex_first + "," + nicknameIndex_second + ")");
                    Util.LogD("nickname = " + nickName);
                    Util.LogD("fix Text = " + htmlMessage);
                }else{
                    nickName = title;
                }
            }
            Util.LogD("[sendNotification_BigText] nickName: " + nickName);
        }

        // The nickname becomes the coloured title and the body the coloured text. The title then
        // serves as the summary whenever no ∥ part exists.
        htmlTitle = "<font color='#6B2E03'>" + nickName + "</font>";
        htmlMessage = "<font color='#4C654C'>" + htmlMessage + "</font>";

        if (summaryText.isEmpty()) {
            summaryText = title;
        }

        NotificationCompat.BigTextStyle btsnotifyView = new NotificationCompat.BigTextStyle();
        btsnotifyView.setBigContentTitle(Html.fromHtml(htmlTitle));
        btsnotifyView.bigText(Html.fromHtml(htmlMessage));
        btsnotifyView.setSummaryText(summaryText);

        // Set Icon
        int smallIconID = getSmallIconID(context);
        int bigIconID = getBigIconID(context);

        Bitmap largeIcon;
        notificationBuilder.setSmallIcon(smallIconID);
        // A missing ic_noti_large resource decodes to null, and then no large icon is set.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), bigIconID);
        if (null != largeIcon) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationBuilder.setStyle(btsnotifyView);
        notificationBuilder.setTicker(title);
        notificationBuilder.setContentTitle(Html.fromHtml(htmlTitle));
        notificationBuilder.setContentText(Html.fromHtml(htmlMessage));
        notificationBuilder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification when tapped, which also drops it from the next
        // summary count.
        notificationBuilder.setAutoCancel(true);

        // Group
        notificationBuilder.setGroup(GROUP_KEY_INGAME);

        // The tag is the group key, so a later message with the same id replaces this one. The
        // summary uses the same tag with TYPE_STACK.
        notifManager.notify(GROUP_KEY_INGAME, notiId, notificationBuilder.build());

        // Play ringtone
        playRingtone(context, soundURI);

        //스택 형식 노티피케이션을 띄워야 하는지 확인하고 띄우기
        sendStackNotificationIfNeeded(context, title, message, jsonString);
    }

    /**
     * Posts an image notification under the same foreground, intent, channel and sound rules as
     * the text sender. It sets no tag or group, so it never counts toward the stack summary, and
     * it does no nickname parsing.
     */
    public static void sendNotification_BigPicture(Context context, String title, String message, Bitmap bitmap, int notiId, String sound, boolean bBadge, String jsonString) {
        Util.LogD("sendNotification_BigPicture");

        // 포커스 아닌 경우에만 노티피케이션 생성
        if (bBadge) {
            if (isAppForeground(context)) {
                return;
            }
        }

        // 노티피케이션 클릭 시 연결될 인텐트 준비
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null == intent) {
            Util.LogW("[sendNotification_BigPicture] Intent is Null");
            return;
        }

        //푸시정보 전달
        intent.putExtra("pushJson", jsonString);

        // The notification id is the request code, so FLAG_UPDATE_CURRENT replaces only the pushJson
        // of a notification with the same id, not that of another picture or the stack summary.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Get an instance of the Notification manager
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            Util.LogW("[sendNotification_BigPicture] NotificationManager is Null");
            return;
        }

        playWakeLock(context);

        // notification Builder
        final NotificationCompat.Builder notificationBuilder;
        Uri soundURI = getSoundUriByName(context, sound);
        Util.LogD("SoundURI: " + soundURI.toString());

        // 채널 처리 - 중요도에 따라 알림방해금지 시 설정을 조절할 수 있도록 하는 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notifManager.getNotificationChannel(channelID);
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(channelID, channelName, importance);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(MessagingService.DefaultSoundUri, aa);
                notifManager.createNotificationChannel(channel);
            }

            notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, channelID);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationBuilder.setSound(soundURI);
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        // Set Icon
        int smallIconID = getSmallIconID(context);
        int bigIconID = getBigIconID(context);

        Bitmap largeIcon;
        notificationBuilder.setSmallIcon(smallIconID);
        largeIcon = BitmapFactory.decodeResource(context.getResources(), bigIconID);
        if (null != largeIcon) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationBuilder.setTicker(title);
        // The plain title and text set here are replaced below by coloured versions; the ticker
        // stays plain.
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);

        //A string to append to the expanded BigPictureStyle. This string will be displayed adjacent to (and typically overlapping with) the content picture.
        NotificationCompat.BigPictureStyle bpsnotificationView = new NotificationCompat.BigPictureStyle();
        bpsnotificationView.setBigContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));

        // Only the part before the first ∥ is shown, both as the collapsed text and as the summary
        // line under the picture; index 0 always exists after split.
        String[] txtAry = message.split("∥", -1);
        String htmlMessage = MessagingService.TextToHTML(txtAry[0]);
        bpsnotificationView.setSummaryText(Html.fromHtml("<font color='#4C654C'>" + htmlMessage + "</font>"));

        bpsnotificationView.bigPicture(bitmap);

        notificationBuilder.setStyle(bpsnotificationView);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(Html.fromHtml("<font color='#6B2E03'>" + title + "</font>"));
        notificationBuilder.setContentText(Html.fromHtml("<font color='#4C654C'>" + htmlMessage + "</font>"));

        // Notify
        notifManager.notify(notiId, notificationBuilder.build());

        // Play ringtone
        playRingtone(context, soundURI);
    }


    //=================================================================================================================
    private static final String GROUP_KEY_INGAME = "group_key_ingame";
    /**
     * Collects this app's active notifications in GROUP_KEY_INGAME, leaving out the summary itself
     * by its TYPE_STACK id. Only when more than one remains does it post or replace the summary.
     * For example, two text notifications on screen give a summary titled with the latest title,
     * showing "2 new messages" and one inbox line per notification.
     */
    private static void sendStackNotificationIfNeeded(Context context, String title, String message, String jsonString) {
        Util.LogD("sendStackNotificationIfNeeded");

        // Create stack notification with extended InboxStyle if there are 2 or more current game notifications

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Util.LogW("[sendStackNotificationIfNeeded] NotificationManager is Null");
            return;
        }
        List<StatusBarNotification> currentNotifications = new ArrayList<>();
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (final StatusBarNotification sbn : activeNotifications) {
            if (sbn != null) {
                if (sbn.getNotification() != null) {
                    if( sbn.getNotification().getGroup()!=null) {
                        if (GROUP_KEY_INGAME.equals(sbn.getNotification().getGroup())) {
                            if( sbn.getId() != TYPE_STACK) {
                                currentNotifications.add(sbn);
                            }
                        }
                    }
                }
            }
        }

        if (currentNotifications.size() > 1) {

            final NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = notificationManager.getNotificationChannel(stackChannelID);
                if (channel == null) {
                    channel = new NotificationChannel(stackChannelID, stackChannelName, NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(channel);
                }

                builder = new NotificationCompat.Builder(context.getApplicationContext(), channel.getId());

            } else {

                builder = new NotificationCompat.Builder(context, stackChannelID);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

            }

            // The summary title is the title of the message that triggered it.
            builder.setContentTitle(title)
                    .setContentText(String.valueOf(currentNotifications.size()) + " new messages");

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (final StatusBarNotification n : currentNotifications) {
                if (n != null) {
                    if (n.getNotification() != null) {
                        if (n.getNotification().extras != null) {
                            // Inbox lines come from each notification's big-text extra, which the
                            // text sender's BigTextStyle sets. An entry without that extra adds no
                            // line but still counts toward the total.
                            Object lobj = n.getNotification().extras.get(Notification.EXTRA_BIG_TEXT);
                            if (lobj != null) {
                                String line = lobj.toString();
                                if (line != null) {
                                    style.addLine(line);
                                }
                            }
                        }
                    }
                }
            }

            style.setSummaryText(String.valueOf(currentNotifications.size()) + " new messages");

            builder.setStyle(style)
                    .setGroup(GROUP_KEY_INGAME)
                    .setGroupSummary(true);

            builder.setSmallIcon(getSmallIconID(context));
            builder.setAutoCancel(true);

            // Notification click 시 시작되는 intent
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            if (intent == null) {
                Util.LogW("[sendStackNotificationIfNeeded] intent is null");
                return;
            }

            //푸시정보 전달
            intent.putExtra("pushJson", jsonString);


            // Settings for intent
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Request code 0 is shared by every summary, so FLAG_UPDATE_CURRENT gives the summary
            // intent the pushJson of the latest message.
            builder.setContentIntent(pendingIntent);

            // The tag and id are the same each time, so the summary replaces itself instead of
            // stacking.
            notificationManager.notify(GROUP_KEY_INGAME, TYPE_STACK, builder.build());
        }
    }


//////////////////////////////////////////////////////////////////////////////////////
// Ringtone
///////////////////////////////////////////////////////////////////////



    private static void playRingtone(Context context, Uri uri) {

        // On O and later the channel owns the sound. This method plays soundURI by hand only when
        // the channel was created with MuteSoundUri, which happens when the app had no defaultpush
        // resource. Before O it does nothing, since the builder already carries the sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {

            if (context == null) {
                Util.LogW("[playRingtone] Context is Null");
                return;
            }

            final NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager == null) {
                Util.LogW("[playRingtone] NotificationManager is Null");
                return;
            }

            // Playback is skipped when notifications are disabled for the app.
            if (!notifManager.areNotificationsEnabled()) {
                Util.LogW("[playRingtone] notifManager.areNotificationsEnabled() is False");
                return;
            }

            NotificationChannel channel = notifManager.getNotificationChannel(channelID);
            if (channel == null) {
                Util.LogW("[playRingtone] NotificationChannel is Null");
                return;
            }

            if (channel.getSound() == null) {
                Util.LogW("[playRingtone] NotificationChannel Sound is Null");
                return;
            }

            if (!channel.getSound().equals(MessagingService.MuteSoundUri)) {
                Util.LogW("[playRingtone] NotificationChannel Sound is not MuteSoundUri : channel_sound " + channel.getSound().toString());
                return;
            }

            try {
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                if (null != ringtone) {
                    // If the returned Ringtone is already playing, it is stopped first, so the
                    // tone restarts from the beginning.
                    if(ringtone.isPlaying()) {
                        ringtone.stop();
                    }
                    ringtone.play();
                }
            } catch (Exception e) {
                Util.LogW("[playRingtone] RingtoneManager Error" + e.getMessage());
            }
        }
    }
}
