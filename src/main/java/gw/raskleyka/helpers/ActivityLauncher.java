/*
 * Starts the app's screens with Android intents. Each static method builds one Intent for a fixed
 * target activity and adds the extras that screen is given. Some calls also set task flags or
 * finish the caller so the back stack is reset. The camera and questionary launches use
 * startActivityForResult with the request codes declared here, so the caller can tell their
 * results apart.
 */
package gw.raskleyka.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import gw.raskleyka.CameraActivity;
import gw.raskleyka.ExitActivity;
import gw.raskleyka.LoginActivity;
import gw.raskleyka.MainActivity;
import gw.raskleyka.MapActivity;
import gw.raskleyka.QuestionaryActivity;
import gw.raskleyka.R;
import gw.raskleyka.TaskFragmentActivity;
import gw.raskleyka.TasksActivity;

public class ActivityLauncher {
    /**
     * These request codes are echoed back to the caller's onActivityResult; each launch-for-result
     * below passes one of the two.
     */
    public static final int REQUEST_IMG = 1;
    public static final int REQUEST_QUESTIONARY = 2;

    public static void RunLoginActivity(AppCompatActivity caller) {
        Intent myIntent = new Intent(caller, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK wipes the existing task, so the login screen becomes
        // the only activity and back cannot return to earlier screens.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        caller.startActivity(myIntent);
        caller.finish();
    }

    /**
     * When the argument's static type is AppCompatActivity, Java picks the overload below, which
     * also sets debug to 0. This one is chosen only for a plain Context and sends no extra.
     */
    public static void RunTasksActivity(Context caller) {
        Intent myIntent = new Intent(caller, TasksActivity.class);
        caller.startActivity(myIntent);
    }

    public static void RunTasksActivity(AppCompatActivity caller) {
        Intent myIntent = new Intent(caller, TasksActivity.class);
        myIntent.putExtra("debug", 0);
        caller.startActivity(myIntent);
    }

    public static void RunTaskActivity(Context caller, Long taskId) {
        Intent myIntent = new Intent(caller, TaskFragmentActivity.class);
        myIntent.putExtra("id", taskId);
        caller.startActivity(myIntent);
    }

    /**
     * state travels under the debug key, the same key the TasksActivity launch above sets to 0.
     */
    public static void RunTaskActivity(Context caller, Long taskId, int state) {
        Intent myIntent = new Intent(caller, TaskFragmentActivity.class);
        myIntent.putExtra("id", taskId);
        myIntent.putExtra("debug", state);
        caller.startActivity(myIntent);
    }

    public static void RunExitActivity(AppCompatActivity caller) {
        Intent intent = new Intent(caller, ExitActivity.class);
        // Clears the task, keeps the exit screen out of the recent apps list and skips the
        // transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        caller.startActivity(intent);
        caller.finish();
    }

    public static void RunMainActivity(AppCompatActivity caller) {
        Intent intent = new Intent(caller, MainActivity.class);
        caller.startActivity(intent);
        // finish removes the caller, so back from the main screen does not return to it.
        caller.finish();
    }

    public static void RunCameraActivityForResult(AppCompatActivity caller) {
        Intent intent = new Intent(caller, CameraActivity.class);
        caller.startActivityForResult(intent, ActivityLauncher.REQUEST_IMG);
    }

    public static void RunCameraActivityForResult(AppCompatActivity caller, String subfolder) {
        Intent intent = new Intent(caller, CameraActivity.class);
        // The extra's key comes from a string resource, so the camera screen has to read it under
        // that same resource string.
        intent.putExtra(caller.getString(R.string.tag_bundle_subfolder), subfolder);
        caller.startActivityForResult(intent, ActivityLauncher.REQUEST_IMG);
    }

    public static void RunQuestionaryActivityForResult(AppCompatActivity caller, Long questionaryId){
        Intent intent = new Intent(caller, QuestionaryActivity.class);
        intent.putExtra(caller.getString(R.string.tag_questionary_id), questionaryId);
        caller.startActivityForResult(intent, ActivityLauncher.REQUEST_QUESTIONARY);
    }

    /**
     * The coordinates go in as double extras, so they keep full precision.
     */
    public static void RunMapActivity(Context caller, double latitude, double longitude, String address) {
        Intent myIntent = new Intent(caller, MapActivity.class);
        myIntent.putExtra("latitude", latitude);
        myIntent.putExtra("longitude", longitude);
        myIntent.putExtra("address", address);
        caller.startActivity(myIntent);
    }


}
