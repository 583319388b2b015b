// Stand-in for androidx.core's NotificationCompat (Builder and the big text, big picture and
// inbox styles): each call hands on to android.app.Notification.Builder and its styles.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;
    public static final int PRIORITY_LOW = Notification.PRIORITY_LOW;
    public static final int DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setCategory(String category) { builder.setCategory(category); return this; }
        public Builder setVisibility(int visibility) { builder.setVisibility(visibility); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setTicker(CharSequence text) { builder.setTicker(text); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setGroup(String groupKey) { builder.setGroup(groupKey); return this; }
        public Builder setGroupSummary(boolean isGroupSummary) { builder.setGroupSummary(isGroupSummary); return this; }
        /**
         * A null style throws NullPointerException here, whereas the androidx Builder accepts
         * null.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.style); return this; }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        Notification.Style style;
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();

        public BigTextStyle() { style = bigTextStyle; }

        public BigTextStyle setBigContentTitle(CharSequence title) { bigTextStyle.setBigContentTitle(title); return this; }
        public BigTextStyle setSummaryText(CharSequence text) { bigTextStyle.setSummaryText(text); return this; }
        public BigTextStyle bigText(CharSequence text) { bigTextStyle.bigText(text); return this; }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();

        public BigPictureStyle() { style = bigPictureStyle; }

        public BigPictureStyle setBigContentTitle(CharSequence title) { bigPictureStyle.setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { bigPictureStyle.setSummaryText(text); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { bigPictureStyle.bigPicture(picture); return this; }
    }

    public static class InboxStyle extends Style {
        private final Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

        public InboxStyle() { style = inboxStyle; }

        public InboxStyle addLine(CharSequence line) { inboxStyle.addLine(line); return this; }
        public InboxStyle setSummaryText(CharSequence text) { inboxStyle.setSummaryText(text); return this; }
    }
}
