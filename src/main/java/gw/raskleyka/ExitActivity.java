/*
 * Finishes at once and removes the whole task, so the app leaves the recent-apps list.
 */
package gw.raskleyka;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes the app's task.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
