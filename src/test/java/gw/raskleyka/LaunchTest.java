/*
 * Runs the launch flow from MainActivity. A fresh install lands on the login screen, and a correct
 * password leads to the task list and makes later launches skip login. A wrong password leaves an
 * error and saves nothing, and Back on the login screen closes the task.
 */
package gw.raskleyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import gw.raskleyka.helpers.SharedPreferencesHelper;

import okhttp3.Credentials;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    private LoginActivity loginWith(String password) throws Exception {
        // With no saved state, MainActivity starts LoginActivity, which launchNext then builds.
        LoginActivity login = launchNext(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((EditText) login.findViewById(R.id.etLogin)).setText("ivanov");
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void freshInstallOpensLoginAndAfterALoginTheTaskList() throws Exception {
        LoginActivity login = loginWith("parol");
        // The login reply arrives asynchronously, so the looper is pumped until the screen
        // finishes.
        waitFor(() -> login.isFinishing());
        assertEquals(TasksActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(app);
        assertEquals(Credentials.basic("ivanov", "parol"), preferences.GetToken());
        assertEquals("ivanov", preferences.GetLogin());
        assertFalse(preferences.IsOnLogin());

        // A new launch now opens the task list directly and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TasksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndSavesNothing() throws Exception {
        LoginActivity login = loginWith("wrong");
        waitFor(() -> lastMessage() != null);
        // The backend answers 401 for this password, so the code is appended to the request-failed
        // text.
        assertEquals(app.getString(R.string.msg_error_request_failed) + " (код 401)", lastMessage());
        assertNull(new SharedPreferencesHelper(app).GetToken());
        // The on-login flag set by LoginActivity stays true, so the next launch opens the login
        // screen again.
        assertTrue(new SharedPreferencesHelper(app).IsOnLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backOnLoginClosesTheAppsTask() throws Exception {
        LoginActivity login = launchNext(Robolectric.buildActivity(MainActivity.class).setup().get());
        login.onBackPressed();
        ExitActivity exit = launchNext(login);
        assertTrue(exit.isFinishing());
    }
}
