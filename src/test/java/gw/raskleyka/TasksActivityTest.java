/*
 * Checks TasksActivity against the local backend. On start it sends queued material counts and
 * photos, then lists the open tasks. The tests also cover the empty-list text, the reload button,
 * an unexpected reply code, a refused login and a stopped server, plus back navigation before
 * loading is shown.
 */
package gw.raskleyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import gw.raskleyka.database.PhotoDatabaseHelper;
import gw.raskleyka.helpers.ServicesHolder;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TasksActivityTest extends AppTestBase {

    @Test
    public void queuedDataIsSentThenOpenTasksAreListedAndATapOpensOne() throws Exception {
        login();
        // The point is created directly through the API service. This gives a real id to queue a
        // count of 42 and a four-byte photo under, as the app does when it can't send them.
        Long point = ServicesHolder.createNewApiService(app)
                .postControlPoint(301L, (float) LATITUDE, (float) LONGITUDE).execute().body().getPoint();
        PhotoDatabaseHelper db = new PhotoDatabaseHelper(app);
        db.insertMaterialCount(point, 42);
        File photo = new File(app.getFilesDir(), "queued.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        db.insertPhoto(point, photo.getPath());

        TasksActivity list = Robolectric.buildActivity(TasksActivity.class).setup().get();
        ListView items = (ListView) list.findViewById(R.id.lvItems);
        // Three rows means every task in the data is open. By then the queue must be sent: count
        // 42 on the point, one photo of 4 bytes ("[4]"), both tables empty and the file deleted.
        waitFor(() -> items.getChildCount() == 3);
        assertEquals(42, backend.points.get(point).get("count").getAsInt());
        assertEquals("[4]", backend.points.get(point).getAsJsonArray("photos").toString());
        assertTrue(db.getMaterialAmounts().isEmpty());
        assertTrue(db.getPhotos().isEmpty());
        assertFalse(photo.exists());

        View third = items.getChildAt(2);
        assertEquals("3", ((TextView) third.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("Опрос покупателей: 50 шт.", ((TextView) third.findViewById(R.id.tvTaskType)).getText().toString());
        // Tapping the third row starts an activity carrying that task's id, 303, in the "id"
        // extra.
        third.performClick();
        assertEquals(303L, shadowOf(list).getNextStartedActivity().getLongExtra("id", -1));
    }

    @Test
    public void noTasksTextReloadAndBackOnlyWhenNotLoading() throws Exception {
        login();
        for (JsonObject task : backend.tasks.values()) {
            // Any value of "closed" hides a task, because the backend lists only tasks lacking
            // that property.
            task.addProperty("closed", "true");
        }
        // The activity is resumed but not yet made visible when back is pressed, and no activity
        // may start then. Loading goes on after visible().
        ActivityController<TasksActivity> controller = Robolectric.buildActivity(TasksActivity.class).create().start().resume();
        TasksActivity list = controller.get();
        list.onBackPressed();
        assertNull(shadowOf(list).peekNextStartedActivity());
        controller.visible();
        waitFor(() -> list.findViewById(R.id.tvNoTasks).getVisibility() == View.VISIBLE);

        backend.tasks.get(302L).remove("closed");
        click(list, R.id.btnGetTasks);
        ListView items = (ListView) list.findViewById(R.id.lvItems);
        waitFor(() -> items.getVisibility() == View.VISIBLE && items.getChildCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.tvNoTasks).getVisibility());
        // A 202 reply counts as an error even with a valid empty list as body, and its code is
        // shown in brackets.
        replaceReply("/api_v1/tasks/", new MockResponse().setResponseCode(202).setBody("[]"));
        click(list, R.id.btnGetTasks);
        waitFor(() -> (app.getString(R.string.msg_error_code_on_tasks_request) + " (код 202)").equals(lastMessage()));

        list.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrFailedLoadShowsTheError() throws Exception {
        // There is no login here, so the backend answers 401 and the message carries that code.
        // Once the server stops, the failure message has no code and the progress layout is
        // hidden.
        TasksActivity list = Robolectric.buildActivity(TasksActivity.class).setup().get();
        String refused = app.getString(R.string.msg_error_request_failed) + " (код 401)";
        waitFor(() -> refused.equals(lastMessage()));

        backend.stop();
        click(list, R.id.btnGetTasks);
        waitFor(() -> app.getString(R.string.msg_error_request_failed).equals(lastMessage()));
        assertEquals(View.GONE, list.findViewById(R.id.layoutProgress).getVisibility());
    }
}
