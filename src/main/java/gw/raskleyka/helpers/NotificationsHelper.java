/*
 * Posts and removes status bar notifications through the system NotificationManager. The public
 * methods pick a fixed notification id and take the text from string resources. The private
 * helpers attach a tap action, either the location settings screen or an app activity, and a
 * single builder then sets the title, expandable body text, launcher icon and auto-cancel before
 * posting. Because the ids are fixed, posting again with the same id replaces the earlier
 * notification instead of adding another.
 */
package gw.raskleyka.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import gw.raskleyka.R;

public class NotificationsHelper {
    /**
     * Distinct ids keep the three kinds separate, so cancelling one leaves the others showing.
     */
    public static final int TASKS_NOTIFICATION_ID = 1;
    public static final int OFFLINE_NOTIFICATION_ID = 2;
    public static final int NOGPS_NOTIFICATION_ID = 3;

    public static void HideUpdatedNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // Does nothing if the tasks notification is not currently shown.
        mNotificationManager.cancel(TASKS_NOTIFICATION_ID);
    }

    public static void ShowNoGPSNotification(Context context) {
        String header = context.getString(R.string.not_noGPS_title);
        String bodyMessage = context.getString(R.string.not_noGPS_text);
        showNotificationGPS(context, header, bodyMessage, NOGPS_NOTIFICATION_ID);
    }

    private static void showNotificationGPS(Context context, String headerMessage,
                                                  String bodyMessage, int notificationId) {
            Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Tapping the notification opens the system location settings screen.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            showNotification(context, headerMessage, bodyMessage, notificationId, contentIntent);
    }

    private static void showNotificationActivity(Context context, String headerMessage,
                                                 String bodyMessage, int notificationId, Class<?> activityClass) {
        PendingIntent contentIntent = null;
        // With a null class no tap action is set, so tapping only dismisses the notification
        // through auto-cancel.
        if (activityClass != null) {
            Intent notificationIntent = new Intent(context, activityClass);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }
        showNotification(context, headerMessage, bodyMessage, notificationId, contentIntent);
    }

    private static void showNotification(Context context, String headerMessage,
                                         String bodyMessage, int notificationId, PendingIntent contentIntent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(headerMessage)
                        .setContentText(bodyMessage)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyMessage))
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(headerMessage);
        if (contentIntent != null) mBuilder.setContentIntent(contentIntent);
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
