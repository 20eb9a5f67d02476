package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the Android Support Library's AppCompatActivity, which no registry here serves:
 * the app's screens only need a plain framework Activity with its action bar.
 */
public class AppCompatActivity extends Activity {
}
