/*
 * Forwards each builder call to the framework's Notification.Builder and returns itself for
 * chaining.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the Android Support Library's NotificationCompat, which no registry here serves:
 * the members NotificationsHelper calls, handed on to the framework's Notification.Builder.
 */
public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder _builder;

        public Builder(Context context) {
            _builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            _builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            _builder.setContentText(text);
            return this;
        }

        /**
         * Takes only BigTextStyle, where the support library takes any NotificationCompat.Style.
         */
        public Builder setStyle(BigTextStyle style) {
            _builder.setStyle(style._style);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            _builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            _builder.setSmallIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            _builder.setTicker(tickerText);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            _builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return _builder.build();
        }
    }

    public static class BigTextStyle {
        private final Notification.BigTextStyle _style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            _style.bigText(text);
            return this;
        }
    }
}
