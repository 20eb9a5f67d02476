package gw.raskleyka.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import gw.raskleyka.helpers.NotificationsHelper;
import gw.raskleyka.helpers.SharedPreferencesHelper;

/**
 * Stores the GPS position as the coordinates in SharedPreferences, where new control points read
 * them.
 */
public class GPSTracker {

    private static final int REQUEST_LOCATION = 1;

    /**
     * Asks for the permission if it is missing and shows the "no GPS" notification if GPS is off;
     * else stores the last known fix and asks for a new one.
     */
    public void getLocation(Context context) {
        // Without the permission this call only asks for it and stores nothing. The context must
        // be an Activity.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS off: only the notification is shown, and the stored coordinates stay as they were.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NotificationsHelper.ShowNoGPSNotification(context);
            return;
        }

        final SharedPreferencesHelper spHelper = new SharedPreferencesHelper(context);
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            // Stored at once, so coordinates exist before the new fix arrives. A float keeps about
            // 7 significant digits, e.g. 55.75800, roughly a metre.
            spHelper.SaveCoords((float) last.getLatitude(), (float) last.getLongitude());
        }

        // One update only. A null looper delivers it on the calling thread's looper, so call this
        // from a looper thread.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                spHelper.SaveCoords((float) location.getLatitude(), (float) location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, null);
    }
}
