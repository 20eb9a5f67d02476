/*
 * Common base of the Robolectric tests. Before each test it starts a mock Backend, points
 * ServiceGenerator at it, grants location, enables GPS with a fixed position and reports Wi-Fi
 * online; after each test it stops the server. Subclasses can swap the reply for one path, store a
 * login, read views and dialogs, pump the main looper until a condition holds, and start the
 * activity a screen launched.
 */
package gw.raskleyka;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import backend.Backend;
import gw.raskleyka.helpers.ServiceGenerator;
import gw.raskleyka.helpers.SharedPreferencesHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the host's part: starts the backend stand-in and points the app at it, grants the location
 * permission and gives the GPS provider a fix beside a known address, on a screen tall enough to
 * show every row of the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public abstract class AppTestBase {
    /**
     * Every test starts with this fix. Tests compare stored coordinates to it within 1e-4, because
     * the coordinates are saved as floats.
     */
    static final double LATITUDE = 55.7580;
    static final double LONGITUDE = 37.6130;

    protected Backend backend;
    /** Requests whose path starts with replacedPath get replacedReply instead of the stand-in's. */
    private volatile String replacedPath = "none";
    private volatile MockResponse replacedReply;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        // The Backend is subclassed inline so that one path can be overridden while every other
        // request keeps the Backend's own replies. The initial path "none" matches nothing,
        // because request paths begin with a slash.
        backend = new Backend() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith(replacedPath) ? replacedReply : super.dispatch(request);
            }
        };
        // This is set before any activity is built, because createService reads the field each
        // time a service is made.
        ServiceGenerator.apiBaseUrl = backend.apiUrl();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so that location lookups proceed instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setFix(LATITUDE, LONGITUDE);
        setNetwork(true, true);
    }

    void setFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Online or not; Wi-Fi or mobile. */
    void setNetwork(boolean online, boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // For online=true and wifi=false, the Wi-Fi entry is DISCONNECTED and the active network
        // is a connected mobile one; online=false leaves no active network at all.
        boolean onWifi = online && wifi;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(onWifi
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, onWifi));
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true) : null);
    }

    /**
     * The reply is stored before the path, and both fields are volatile, so the server thread
     * never pairs the new path with the previous reply.
     */
    void replaceReply(String path, MockResponse reply) {
        replacedReply = reply;
        replacedPath = path;
    }

    /** Saves the stand-in worker's credentials as a login does. */
    void login() {
        SharedPreferencesHelper helper = new SharedPreferencesHelper(app);
        // This is the same token format LoginActivity saves after a 200, and clearing the on-login
        // flag makes MainActivity go straight to the task list.
        helper.SaveToken(Credentials.basic("ivanov", "parol"));
        helper.SaveOnLogin(false);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The message of the dialog shown last, or null. */
    static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void confirm() {
        // This throws NullPointerException when no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @After
    public void stopHost() throws Exception {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round lets 20 ms of looper time pass, which runs the Retrofit callbacks that
        // ServiceGenerator posts to the main looper. It then sleeps 5 ms of real time so network
        // threads can progress; the 10 s limit is wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
        }
        throw new AssertionError("condition not reached");
    }

    /** Starts the activity that the caller started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchNext(Activity caller) throws Exception {
        // getNextStartedActivity also removes that intent from the queue, so a second call sees
        // the one after it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the lifecycle through resume, so the new screen is ready to use.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
