/*
 * Checks location handling on the task screen and the local database queue. The first test walks
 * three states: with the permission granted and GPS on, the fix is stored in preferences and
 * updated on a new location; with GPS off, the no-GPS notification appears and opens location
 * settings; with the permission denied, the screen requests it. The second test covers inserting,
 * listing and deleting photos, material counts and audio records.
 */
package gw.raskleyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import gw.raskleyka.database.PhotoDatabaseHelper;
import gw.raskleyka.helpers.NotificationsHelper;
import gw.raskleyka.helpers.SharedPreferencesHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GpsAndQueueTest extends AppTestBase {

    private TaskFragmentActivity openTaskScreen() {
        login();
        // Task id 301 goes in the "id" extra, and login() runs first so that a token is stored.
        return Robolectric.buildActivity(TaskFragmentActivity.class,
                new Intent(app, TaskFragmentActivity.class).putExtra("id", 301L)).setup().get();
    }

    @Test
    public void gpsFixIsStoredOrTheNoGpsNotificationShown() throws Exception {
        openTaskScreen();
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(app);
        assertEquals(LATITUDE, preferences.getLatitude(), 1e-4);
        assertEquals(LONGITUDE, preferences.getLongitude(), 1e-4);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.93);
        fix.setLongitude(30.31);
        shadowOf(locationManager).simulateLocation(fix);
        // The new fix reaches the preferences only after the main looper runs the location
        // callback.
        waitFor(() -> Math.abs(preferences.getLatitude() - 59.93) < 1e-4);
        assertEquals(30.31, preferences.getLongitude(), 1e-4);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openTaskScreen();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noGps = shadowOf(notifications).getNotification(NotificationsHelper.NOGPS_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.not_noGPS_title), noGps.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(noGps.contentIntent).getSavedIntent().getAction());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TaskFragmentActivity withoutPermission = openTaskScreen();
        // Without the permission, the screen asks for ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(withoutPermission).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void localQueueSavesListsAndDeletes() {
        PhotoDatabaseHelper db = new PhotoDatabaseHelper(app);
        db.insertPhoto(501, "/files/501_1.jpg");
        db.insertPhoto(501, "/files/501_2.jpg");
        assertEquals(2, db.numberOfRows());
        // deletePhoto returns the number of rows removed, one here, which leaves the second file
        // first.
        assertEquals(1, (int) db.deletePhoto(db.getPhotos().get(0).Id));
        assertEquals("/files/501_2.jpg", db.getPhotos().get(0).file);
        assertEquals(501, db.getPhotos().get(0).pointId);

        db.insertMaterialCount(501, 10);
        // A second count for point 501 replaces the first instead of adding a row, so three
        // inserts leave two entries, with 501 and its 20 first.
        db.insertMaterialCount(501, 20);
        db.insertMaterialCount(502, 5);
        assertEquals(2, db.getMaterialAmounts().size());
        assertEquals(20, db.getMaterialAmounts().get(0).amount);
        // Deletion goes by the point id as a string and removes only 501's entry.
        db.deleteMaterialAmount("501");
        assertEquals(502, db.getMaterialAmounts().get(0).pointId);
        assertEquals(1, db.getMaterialAmounts().size());

        db.insertAudio(501, "/files/501.3gp", new GregorianCalendar(2026, Calendar.DECEMBER, 12));
        // The calendar day is stored as day-month-year text joined by dashes.
        assertEquals("12-12-2026", db.getAudioFragments().get(0).time);
        assertEquals("/files/501.3gp", db.getAudioFragments().get(0).file);
        db.deleteAudio(db.getAudioFragments().get(0).Id);
        assertTrue(db.getAudioFragments().isEmpty());
    }
}
