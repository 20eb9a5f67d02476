package gw.raskleyka;

import android.os.Bundle;

import gw.raskleyka.helpers.ActivityLauncher;

/**
 * Launcher: the login screen on first run or after leaving the task list, else the task list.
 */
public class MainActivity extends AppCompatWithToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not finished on this branch, so back on the login screen closes the task instead.
        if (_serviceHolder.getSpHelper().IsOnLogin()) {
            ActivityLauncher.RunLoginActivity(this);
        } else {
            ActivityLauncher.RunTasksActivity(this);
            finish();
        }
    }
}
