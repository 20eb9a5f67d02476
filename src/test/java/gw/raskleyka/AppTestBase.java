package gw.raskleyka;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.Backend;
import gw.raskleyka.helpers.ServiceGenerator;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part: starts the backend stand-in and points the app at it, grants the location
 * permission and gives the GPS provider a fix beside a known address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final double LATITUDE = 55.7580;
    static final double LONGITUDE = 37.6130;

    protected Backend backend;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        backend = new Backend();
        ServiceGenerator.apiBaseUrl = backend.apiUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stopHost() throws Exception {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("condition not reached");
    }

    /** Starts the activity that the caller started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchNext(Activity caller) throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
