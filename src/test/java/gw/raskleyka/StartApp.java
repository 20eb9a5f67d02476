/*
 * Builds the launcher activity with Robolectric and prints it. While the current activity has a
 * pending started intent, it passes that activity to launchNext, idles the main looper and prints
 * the new screen. Each printout is a title line followed by the visible text views.
 */
package gw.raskleyka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher against the backend stand-in, follows each activity it starts
 * and prints every screen it reaches. Run with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        // peekNextStartedActivity leaves the intent in the shadow's queue, unlike
        // getNextStartedActivity. The loop ends at the first activity that started nothing.
        while (shadowOf(activity).peekNextStartedActivity() != null) {
            activity = launchNext(activity);
            // Idling in 100 rounds of 10 ms, about one second in all, gives work on other threads
            // time to post its results to the main looper before the screen is printed.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            print(activity);
        }
    }

    private static void print(Activity activity) {
        CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + title
                + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children, so the printout
        // holds only what a user could see.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too. An empty field adds its hint in brackets:
            // an empty EditText with hint "Login" prints "EditText:  [Login]".
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null && text.getText().length() == 0 ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
