/*
 * Drives TaskFragmentActivity through Robolectric against the local backend, checking what each
 * action on a task screen sends there and what goes to the offline queue instead. The helpers
 * build on each other: openTask logs in and builds the activity for a task id, confirmedPoint adds
 * a confirmed point on task 301, and sendMaterial fills and submits the material dialog. Tests
 * then assert on backend.tasks and backend.points, on PhotoDatabaseHelper rows and on files in the
 * app's files directory. The controller field keeps the last activity built by openTask so a test
 * can recreate it.
 */
package gw.raskleyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import gw.raskleyka.database.PhotoDatabaseHelper;
import gw.raskleyka.helpers.NetworkConnectionChecker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class TaskScreenTest extends AppTestBase {

    /**
     * Set only by openTask. recreationKeepsTaskPointAndState uses it, so that test must open its
     * activity through openTask, as confirmedPoint does.
     */
    private ActivityController<TaskFragmentActivity> controller;

    /**
     * The task id travels as the long extra "id", and setup runs the activity through resume. The
     * method returns only once btnTaskInfo is enabled, which the tests take as the task having
     * loaded.
     */
    private TaskFragmentActivity openTask(long id) throws Exception {
        login();
        controller = Robolectric.buildActivity(TaskFragmentActivity.class,
                new Intent(app, TaskFragmentActivity.class).putExtra("id", id)).setup();
        TaskFragmentActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.btnTaskInfo).isEnabled());
        return activity;
    }

    /** Opens the posting task and confirms its first point at the detected address. */
    private TaskFragmentActivity confirmedPoint() throws Exception {
        TaskFragmentActivity activity = openTask(301);
        click(activity, R.id.btnAddPoint);
        // The detected-address button is pressed only after the address layout is shown. An
        // enabled btnPhoto then marks the point as created and confirmed.
        waitFor(() -> activity.findViewById(R.id.layoutAddressContent).getVisibility() == View.VISIBLE);
        click(activity, R.id.btnCreatePointWithDetectedAddr);
        waitFor(() -> activity.findViewById(R.id.btnPhoto).isEnabled());
        return activity;
    }

    /**
     * The dialog is found by its tag "materialDialog" after it is attached, because its view does
     * not exist earlier. The count is passed as text so that non-numeric input can be tried. The
     * comment is always "у подъездов", which tests compare with the point. The method returns when
     * the progress layout is hidden again.
     */
    private void sendMaterial(TaskFragmentActivity activity, String count) throws Exception {
        click(activity, R.id.btnSendMaterial);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("materialDialog") != null);
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("materialDialog")).getView();
        ((EditText) dialog.findViewById(R.id.etMaterialCount)).setText(count);
        ((EditText) dialog.findViewById(R.id.etComment)).setText("у подъездов");
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void taskLoadsWithItsCategoryAndInfo() throws Exception {
        TaskFragmentActivity activity = openTask(303);
        assertEquals("Анкетирование", text(activity, R.id.tvType));
        click(activity, R.id.btnTaskInfo);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("taskInfoDialog") != null);
        View info = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("taskInfoDialog")).getView();
        assertEquals("ООО Василек", ((android.widget.TextView) info.findViewById(R.id.tvOrganization)).getText().toString());
        assertEquals("50", ((android.widget.TextView) info.findViewById(R.id.tvMaterial)).getText().toString());
    }

    @Test
    public void postingPointIsMadeAtTheFixAndItsAddressConfirmed() throws Exception {
        TaskFragmentActivity activity = confirmedPoint();
        // _currentPointId holds the id the backend gave the new point, so the point is read back
        // from backend.points. The 1e-4 tolerance absorbs rounding, since postControlPoint takes
        // float coordinates.
        JsonObject point = backend.points.get(activity._currentPointId);
        assertEquals(LATITUDE, point.get("coord_x").getAsDouble(), 1e-4);
        assertEquals(LONGITUDE, point.get("coord_y").getAsDouble(), 1e-4);
        // The backend fills address with the nearest known address to the fix. The confirm request
        // replaces it and adds "confirmed".
        assertEquals("Тверская ул., 7", point.get("address").getAsString());
        assertTrue(point.has("confirmed"));

        // far from every known address: nothing detected, the typed address is sent
        sendMaterial(activity, "10");
        // The first point's count must be sent before a second point is allowed, hence the
        // sendMaterial call. The new fix yields no detected address, so the detected-address
        // button is gone.
        setFix(55.0, 37.0);
        click(activity, R.id.btnAddPoint);
        confirm();
        waitFor(() -> activity.findViewById(R.id.layoutAddressContent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.btnCreatePointWithDetectedAddr).getVisibility());
        ((EditText) activity.findViewById(R.id.etAddress)).setText("Новая ул., 1");
        click(activity, R.id.btnCreatePointWithEnteredAddr);
        // The point is read once and then polled. The backend's confirm handler adds "confirmed"
        // to this same JsonObject in place.
        JsonObject second = backend.points.get(activity._currentPointId);
        waitFor(() -> second.has("confirmed"));
        assertEquals("Новая ул., 1", second.get("address").getAsString());
    }

    @Test
    public void promoPointSendsStartTimeAndRunsTheTimer() throws Exception {
        // start_time can only reach the task through the backend's PUT task/302/ route, which
        // copies form fields onto the task. The timer text starting with "00:00:" shows the timer
        // counts from zero.
        TaskFragmentActivity activity = openTask(302);
        click(activity, R.id.btnAddPoint);
        waitFor(() -> backend.tasks.get(302L).has("start_time") && text(activity, R.id.tvTime).startsWith("00:00:"));
        assertTrue(activity.findViewById(R.id.btnCloseTask).isEnabled());
    }

    @Test
    public void materialCountIsSentQueuedOrRefused() throws Exception {
        TaskFragmentActivity activity = confirmedPoint();
        JsonObject point = backend.points.get(activity._currentPointId);
        // A non-numeric count is refused on the device: the message appears and the point never
        // gets a count.
        sendMaterial(activity, "много");
        assertEquals("Кол-во материалов не введено", lastMessage());
        assertFalse(point.has("count"));

        sendMaterial(activity, "25");
        assertEquals(25, point.get("count").getAsInt());
        assertEquals("у подъездов", point.get("comment").getAsString());

        // With both setNetwork flags false, the count of 30 is not sent. Instead it is stored in
        // the local database under the current point id.
        setNetwork(false, false);
        sendMaterial(activity, "30");
        PhotoDatabaseHelper db = new PhotoDatabaseHelper(app);
        assertEquals(30, db.getMaterialAmounts().get(0).amount);
        assertEquals((long) activity._currentPointId, db.getMaterialAmounts().get(0).pointId);
    }

    /** Takes a picture through CameraActivity as the camera application would give it. */
    private String takePhoto(TaskFragmentActivity activity) throws Exception {
        // The photo button starts CameraActivity for a result, and that activity in turn starts
        // ACTION_IMAGE_CAPTURE. The test plays the camera app by returning an 8x8 bitmap in the
        // "data" extra. CameraActivity must then finish, and its result, with the saved file path
        // in "img", is passed back to the task screen with CameraActivity's own result code.
        click(activity, R.id.btnPhoto);
        ShadowActivity.IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(activity).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), result);
        return result.getStringExtra("img");
    }

    @Test
    public void photoIsUploadedOnWifiElseQueued() throws Exception {
        TaskFragmentActivity activity = confirmedPoint();
        JsonObject point = backend.points.get(activity._currentPointId);
        String uploaded = takePhoto(activity);
        // On the default network the photo is uploaded. The backend records each photo as its byte
        // length, so a positive value shows the bytes arrived, and the local file must then be
        // deleted.
        waitFor(() -> point.getAsJsonArray("photos").size() == 1);
        assertTrue(point.getAsJsonArray("photos").get(0).getAsInt() > 0);
        waitFor(() -> !new File(uploaded).exists());

        // With setNetwork(true, false) the photo is not uploaded. Its file name starts with the
        // point id and an underscore, and its path becomes a row in the photo table.
        setNetwork(true, false);
        String queued = takePhoto(activity);
        assertTrue(new File(queued).getName().startsWith(activity._currentPointId + "_"));
        assertEquals(queued, new PhotoDatabaseHelper(app).getPhotos().get(0).file);
    }

    @Test
    public void nextPointNeedsTheAmountThenUploadsThePhotosLeft() throws Exception {
        TaskFragmentActivity activity = confirmedPoint();
        Long first = activity._currentPointId;
        click(activity, R.id.btnAddPoint);
        // A new point is refused while the current point's material count is unsent.
        assertEquals("Вы не отправили кол-во материала по данной точке", lastMessage());

        sendMaterial(activity, "12");
        for (int i = 1; i <= 2; i++) {
            // Two three-byte files named <pointId>_1.jpg and <pointId>_2.jpg stand for photos left
            // over for the first point. Adding the next point must upload both, so the backend's
            // photo list for that point reads "[3,3]".
            try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), first + "_" + i + ".jpg"))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        click(activity, R.id.btnAddPoint);
        confirm();
        // All three must hold together: the files directory is empty, a new point is current, and
        // progress is hidden.
        waitFor(() -> activity.getFilesDir().list().length == 0 && !first.equals(activity._currentPointId)
                && activity.findViewById(R.id.layoutProgress).getVisibility() != View.VISIBLE);
        assertEquals("[3,3]", backend.points.get(first).getAsJsonArray("photos").toString());
        assertNotNull(backend.points.get(activity._currentPointId));
    }

    @Test
    public void closingSendsClosedAndEndTimeOrFailsOffline() throws Exception {
        TaskFragmentActivity activity = openTask(302);
        click(activity, R.id.btnAddPoint);
        waitFor(() -> activity.findViewById(R.id.btnCloseTask).isEnabled());

        // Offline, closing is refused with the no-internet message, and isServerAvailableSync
        // agrees the server can't be reached.
        setNetwork(false, false);
        click(activity, R.id.btnCloseTask);
        assertEquals(app.getString(R.string.msg_error_no_internet_task), lastMessage());
        assertFalse(NetworkConnectionChecker.isServerAvailableSync(app));

        // setNetwork(true, false) is enough for the server check, although in the photo test it
        // queues photos instead of uploading them.
        setNetwork(true, false);
        assertTrue(NetworkConnectionChecker.isServerAvailableSync(app));
        click(activity, R.id.btnCloseTask);
        confirm();
        // Closing starts the task list, and by then task 302 holds "closed" and "end_time". The
        // backend lists only tasks without "closed", so the three open tasks of the data drop to
        // 2.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(backend.tasks.get(302L).has("closed"));
        assertTrue(backend.tasks.get(302L).has("end_time"));
        TasksActivity list = launchNext(activity);
        waitFor(() -> list.findViewById(R.id.layoutProgress).getVisibility() != View.VISIBLE);
        assertEquals(2, ((android.widget.ListView) list.findViewById(R.id.lvItems)).getAdapter().getCount());
    }

    @Test
    public void mapOpensThePositionInTheMapApplication() throws Exception {
        TaskFragmentActivity activity = openTask(301);
        // The map screen hands the position to another app as an ACTION_VIEW intent with a geo:
        // URI, then finishes.
        click(activity, R.id.btnMap);
        MapActivity map = launchNext(activity);
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getData().toString().startsWith("geo:0.0,0.0"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void recreationKeepsTaskPointAndState() throws Exception {
        TaskFragmentActivity before = confirmedPoint();
        Long point = before._currentPointId;
        // The info dialog is open while recreating, so the test can check that it comes back with
        // task 301's organization. Task id, point id, category 0 and the Finalizable state must
        // all survive, with the progress layout gone.
        click(before, R.id.btnTaskInfo);
        waitFor(() -> before.getFragmentManager().findFragmentByTag("taskInfoDialog") != null);
        TaskFragmentActivity after = controller.recreate().get();
        assertEquals(Long.valueOf(301), after._currentTaskId);
        assertEquals(point, after._currentPointId);
        assertEquals(Integer.valueOf(0), after._taskCategory);
        assertEquals(TaskFragmentActivity.State.TaskFragmentActivityFinalizable, after._currentState);
        assertEquals(View.GONE, after.findViewById(R.id.layoutProgress).getVisibility());
        View info = ((DialogFragment) after.getFragmentManager().findFragmentByTag("taskInfoDialog")).getView();
        assertEquals("ООО Ромашка", ((android.widget.TextView) info.findViewById(R.id.tvOrganization)).getText().toString());
        assertEquals("Расклейка", text(after, R.id.tvType));
        assertTrue(after.findViewById(R.id.btnPhoto).isEnabled());
        // Sending material after recreation shows that the restored point id still addresses the
        // same backend point.
        sendMaterial(after, "5");
        assertEquals(5, backend.points.get(point).get("count").getAsInt());
    }

    @Test
    public void unknownOrUnreachableTaskReturnsToTheList() throws Exception {
        login();
        // Id 999 is not among the backend's tasks, so its GET answers 404. The screen must show
        // the load error and start another activity.
        TaskFragmentActivity missing = Robolectric.buildActivity(TaskFragmentActivity.class,
                new Intent(app, TaskFragmentActivity.class).putExtra("id", 999L)).setup().get();
        waitFor(() -> shadowOf(missing).peekNextStartedActivity() != null);
        assertEquals("Ошибка при загрузке задачи", lastMessage());

        // With the server shut down the request fails outright, which gives a different message
        // than a 404. The screen returns to TasksActivity, and _taskIdLoaded stays null.
        backend.stop();
        TaskFragmentActivity offline = Robolectric.buildActivity(TaskFragmentActivity.class,
                new Intent(app, TaskFragmentActivity.class).putExtra("id", 301L)).setup().get();
        waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals("Ошибка запроса к серверу", lastMessage());
        assertEquals(TasksActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertNull(offline._taskIdLoaded);
    }
}
