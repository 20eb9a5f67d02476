/*
 * Drives one task's screen, from loading it through work at control points to closing it. The "id"
 * extra names the task. onResume fetches it with GetTaskInfo, and setTaskParams stores it and
 * switches to the loaded state. From then on, button handlers chain asynchronous server calls:
 * create a point, confirm its address or send its start time, send material amounts, photos and
 * questionnaires, and finally close the task and send its end time. setCurrentState maps the State
 * enum to which controls are shown or enabled; each successful response moves it forward. Point
 * id, category, questionnaire id and state survive recreation through the instance-state bundle,
 * with -1 standing for an absent value.
 */
package gw.raskleyka;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gw.raskleyka.helpers.ActivityLauncher;
import gw.raskleyka.helpers.NetworkConnectionChecker;
import gw.raskleyka.helpers.ProgressBarViewHelper;
import gw.raskleyka.helpers.TimerHelper;
import gw.raskleyka.pojo.Photo;
import gw.raskleyka.pojo.Point;
import gw.raskleyka.pojo.PointComment;
import gw.raskleyka.pojo.QuestionaryAnswers;
import gw.raskleyka.pojo.QuestionaryCompleted;
import gw.raskleyka.pojo.Task;
import gw.raskleyka.services.GPSTracker;

import java.io.File;
import java.io.FileFilter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskFragmentActivity extends AppCompatWithToolbarActivity
        implements ISendSelected {

    /**
     * Screens of the task workflow; setCurrentState turns each constant into button visibility and
     * enablement. The state is saved as its ordinal and the "debug" extra is also an ordinal, so
     * reordering these constants changes what saved bundles and debug launches restore.
     */
    enum State {
        TaskFragmentActivityInitial,
        TaskFragmentActivityInitialLoaded,
        TaskFragmentActivityFinalizable,
        TaskFragmentActivityAddressCorrection,
        TaskFragmentActivityAddressNotDetected
    }

    /**
     * Started by putStartTime once the server accepts a point's start time, and given tvTime to
     * show the running time in.
     */
    private final TimerHelper _timerHelper = new TimerHelper();
    State _currentState;
    /**
     * Task shown by this screen, taken from the "id" extra or the restored bundle. Null means no
     * task was passed, which onResume treats as an error and leaves the screen.
     */
    Long _currentTaskId = null;
    /**
     * Id of the point returned by the last successful postControlPoint. Photos, material amounts,
     * address confirmation, questionnaires and the local database rows are all attached to it.
     */
    Long _currentPointId = null;
    /**
     * Id whose details have already been applied by setTaskParams. onResume reloads while this
     * differs from _currentTaskId; for example 42 against null calls GetTaskInfo, and 42 against
     * 42 does not.
     */
    Long _taskIdLoaded = null;
    Long _questionaryId = null;
    /**
     * Task category from the server. Here 0 goes through address confirmation, while 1 and 2 go
     * through start and end times instead. It also picks the Finalizable layout and the label in
     * setTaskParams.
     */
    Integer _taskCategory = null;
    /**
     * The loaded task, kept across recreation so that its dialogs are built again.
     */
    private Task _task = null;
    View btnTaskInfo;
    View btnCloseTask;
    View btnAddPoint;
    View btnPhoto;
    View btnSendMaterial;
    View btnMap;
    View btnAddQuestionary;
    private TaskInfoDialogFragment _taskInfoDialog = null;
    private MaterialDialogFragment _materialDialog = null;
    /**
     * Opens the camera with the current point id as a string. The photo path comes back in
     * onActivityResult under REQUEST_IMG. The button is enabled only in the Finalizable state,
     * which follows point creation.
     */
    private View.OnClickListener onPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.RunCameraActivityForResult(
                    TaskFragmentActivity.this,
                    String.valueOf(_currentPointId));
        }
    };
    private Boolean _isProgressScreen = false;
    /**
     * Confirmation for leaving the current point; the positive button uploads the photos left in
     * the files dir for it and creates the next point right away.
     */
    DialogInterface.OnClickListener addControlPointDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    closeControlPoint();
                    addControlPoint();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };
    /**
     * Confirmation for finishing the task; only the positive button calls closeTask, the negative
     * one just cancels the dialog.
     */
    DialogInterface.OnClickListener closeTaskDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    closeTask();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };
    private View mProgressView;
    private View mLayoutProgress;
    private View mLayoutContent;
    /**
     * False from the moment a point is created or its address confirmed until an amount is sent or
     * saved offline. onAddControlPoint refuses to move past a point while it is false. onCreate
     * sets it to true, and the first point skips the check anyway.
     */
    private boolean _isAmountEntered;
    private TextView tvProgress;
    private TextView tvType;
    private TextView tvTime;
    /**
     * Both dialogs are null until setTaskParams builds them. ShowDialog ignores null, so this does
     * nothing before the task is loaded.
     */
    private View.OnClickListener onTaskInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowDialog(_taskInfoDialog, "taskInfoDialog");
        }
    };
    private View.OnClickListener onSendCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowDialog(_materialDialog, "materialDialog");
        }
    };
    /**
     * Confirms the point with the address the user typed. In the AddressNotDetected state this is
     * the only confirm button left visible.
     */
    private View.OnClickListener onCreatePointWithEnteredAddr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String address = etAddress.getText().toString();
            sendConfirm(address);
        }
    };

    /**
     * Confirms the point with the address the server detected, as shown in tvAddress.
     */
    private View.OnClickListener onCreatePointWithDetectedAddr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String address = tvAddress.getText().toString();
            sendConfirm(address);
        }
    };
    private View.OnClickListener onShowMap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ActivityLauncher.RunMapActivity(TaskFragmentActivity.this, 0.0, 0.0, "");
        }
    };
    /**
     * Closing needs the server, so the confirmation is shown only when isServerAvailable reports
     * it reachable.
     */
    private View.OnClickListener onCloseTaskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean isOnline = NetworkConnectionChecker.isServerAvailable(getContext());
            if (!isOnline)
                DialogHelper.ShowError(TaskFragmentActivity.this, getString(R.string.msg_error_no_internet_task));
            else
                DialogHelper.ShowCancellableMessage(TaskFragmentActivity.this,
                        "Вы уверены, что хотите завершить задачу? После завершения задача будет недоступна.",
                        closeTaskDialogClick);
        }
    };

    private View.OnClickListener onAddQuestionary = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean isOnline = NetworkConnectionChecker.isServerAvailable(getContext());
            // The error is shown but the questionnaire still opens; answers are sent later when
            // returning with REQUEST_QUESTIONARY.
            if (!isOnline)
                DialogHelper.ShowError(TaskFragmentActivity.this, getString(R.string.msg_error_no_internet_questionary));

            ActivityLauncher.RunQuestionaryActivityForResult(
                    TaskFragmentActivity.this,
                    _questionaryId
            );
        }
    };
    private TextView tvAddress;
    private View mLayoutAddressContent;
    private EditText etAddress;
    private View mLayoutMainContent;
    private Button btnCreatePointWithEnteredAddr;
    private Button btnCreatePointWithDetectedAddr;
    /**
     * With no point yet (InitialLoaded), a point is created directly. Otherwise the amount for the
     * current point must be entered first. Then the confirmation's positive button uploads the
     * stored photos and creates the next point.
     */
    private View.OnClickListener onAddControlPoint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean isOnline = NetworkConnectionChecker.isServerAvailable(getContext());
            if (!isOnline)
                DialogHelper.ShowError(TaskFragmentActivity.this, getString(R.string.msg_error_no_internet_point));
            else if (_currentState == State.TaskFragmentActivityInitialLoaded) {
                addControlPoint();
            } else {
                if (!_isAmountEntered)
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Вы не отправили кол-во материала по данной точке");
                else {
                    DialogHelper.ShowCancellableMessage(TaskFragmentActivity.this, "Вы уверены, что хотите перейти к новой точке и завершить работу по текущей точке?", addControlPointDialogClick);
                }
            }
        }
    };

    /**
     * Views are looked up before setCurrentState, which changes their visibility and enabled
     * state. Task loading itself waits for onResume, which also runs after a restore and so can
     * skip a task already restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_fragmented);

        _isAmountEntered = true;
        // Without the "id" extra, _currentTaskId stays null and onResume reports the task as not
        // loaded.
        if (getIntent().hasExtra("id")) {
            _currentTaskId = getIntent().getLongExtra("id", -1);
        }
        mLayoutContent = findViewById(R.id.layoutContent);
        mProgressView = findViewById(R.id.progressBar);
        mLayoutProgress = findViewById(R.id.layoutProgress);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        tvType = (TextView) findViewById(R.id.tvType);
        tvTime = (TextView) findViewById(R.id.tvTime);
        btnTaskInfo = findViewById(R.id.btnTaskInfo);
        btnCloseTask = findViewById(R.id.btnCloseTask);
        btnAddPoint = findViewById(R.id.btnAddPoint);
        btnPhoto = findViewById(R.id.btnPhoto);
        btnSendMaterial = findViewById(R.id.btnSendMaterial);
        btnMap = findViewById(R.id.btnMap);
        btnAddQuestionary = findViewById(R.id.btnAddQueue);

        mLayoutAddressContent = findViewById(R.id.layoutAddressContent);
        mLayoutMainContent = findViewById(R.id.layoutMainContent);
        btnCreatePointWithEnteredAddr = (Button) findViewById(R.id.btnCreatePointWithEnteredAddr);
        btnCreatePointWithDetectedAddr = (Button) findViewById(R.id.btnCreatePointWithDetectedAddr);
        etAddress = (EditText) findViewById(R.id.etAddress);
        tvAddress = (TextView) findViewById(R.id.tvAddr);

        InstantiateActionBar("Задача");

        if (getIntent().hasExtra("debug")) {
            // The debug extra is a State ordinal. For example, 3 opens straight in
            // AddressCorrection. A value outside 0..4 throws ArrayIndexOutOfBoundsException.
            State state = State.values()[getIntent().getIntExtra("debug", 0)];
            setCurrentState(state);
        } else
            setCurrentState(State.TaskFragmentActivityInitial);

        //Loading all buttons
        btnTaskInfo.setOnClickListener(onTaskInfoClick);
        btnAddPoint.setOnClickListener(onAddControlPoint);
        btnAddQuestionary.setOnClickListener(onAddQuestionary);
        btnSendMaterial.setOnClickListener(onSendCommentClick);
        btnPhoto.setOnClickListener(onPhotoClick);
        btnCloseTask.setOnClickListener(onCloseTaskClick);
        btnMap.setOnClickListener(onShowMap);
        btnCreatePointWithEnteredAddr.setOnClickListener(onCreatePointWithEnteredAddr);
        btnCreatePointWithDetectedAddr.setOnClickListener(onCreatePointWithDetectedAddr);

        //TODO проверить поиск местоположения в фоновом режиме
        GPSTracker tracker = _serviceHolder.getGPSTracker();
        // A location request starts as soon as the screen opens. addControlPoint requests it again
        // before reading stored coordinates.
        tracker.getLocation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //TODO добавить обработку при закрытии задачи пока она открыта
        if (_currentTaskId == null) {
            DialogHelper.ShowError(this, "Задача не загружена корректно");
            onBackPressed();
        } else if (!_currentTaskId.equals(_taskIdLoaded))
            GetTaskInfo();
    }

    /**
     * Never calls super. Back, and every error exit that calls this method, opens the task list
     * activity.
     */
    @Override
    public void onBackPressed() {
        //Отправка в активити со списком задач

        ActivityLauncher.RunTasksActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle data) {
        super.onRestoreInstanceState(data);

        // Absent keys read as -1 and are turned back into null below. For example, state saved
        // before any point was created restores _currentPointId as null.
        _currentTaskId = data.getLong(getString(R.string.tag_bundle_task_id), -1);
        // Reads the same key as the task id; cleared below when no task was saved with it.
        _taskIdLoaded = data.getLong(getString(R.string.tag_bundle_task_id), -1);
        _currentPointId = data.getLong(getString(R.string.tag_bundle_point_id), -1);
        _questionaryId = data.getLong(getString(R.string.tag_bundle_questionary_id), -1);
        _taskCategory = data.getInt(getString(R.string.tag_bundle_task_category), -1);
        Integer stateOrdinal = data.getInt(getString(R.string.tag_bundle_state), -1);

        if (_currentTaskId == -1)
            _currentTaskId = null;
        if (_currentPointId == -1)
            _currentPointId = null;
        if (_questionaryId == -1)
            _questionaryId = null;
        if (_taskCategory == -1)
            _taskCategory = null;
        // The saved task is shown again with its dialogs; one saved while still loading is loaded
        // anew by onResume.
        Task task = (Task) data.getSerializable(getString(R.string.tag_bundle_task));
        if (task != null)
            setTaskParams(task);
        else
            _taskIdLoaded = null;
        // State is stored only as its ordinal, and its controls are applied again.
        if (stateOrdinal != -1)
            setCurrentState(State.values()[stateOrdinal]);
        else
            setCurrentState(State.TaskFragmentActivityInitial);

        Log.d("GW", "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);

        // Only non-null values are written; onRestoreInstanceState reads a missing key as -1 and
        // maps it back to null.
        if (_currentTaskId != null)
            data.putLong(getString(R.string.tag_bundle_task_id), _currentTaskId);

        if (_currentPointId != null)
            data.putLong(getString(R.string.tag_bundle_point_id), _currentPointId);

        if (_questionaryId != null)
            data.putLong(getString(R.string.tag_bundle_questionary_id), _questionaryId);

        if (_taskCategory != null)
            data.putInt(getString(R.string.tag_bundle_task_category), _taskCategory);

        // Task is serializable, so the full server object is kept. A restore can then rebuild the
        // dialogs without another request.
        if (_task != null)
            data.putSerializable(getString(R.string.tag_bundle_task), _task);


        // _currentState is set in onCreate before any save can happen, so the ordinal is always
        // available here.
        data.putInt(getString(R.string.tag_bundle_state), _currentState.ordinal());

        Log.d("GW", "onSaveInstanceState");
    }

    /**
     * Records whether the progress overlay is up and lets ProgressBarViewHelper swap the content
     * and progress layouts.
     */
    public void showProgress(boolean show) {
        _isProgressScreen = show;
        ProgressBarViewHelper.showProgress(this, show, mProgressView, mLayoutContent, mLayoutProgress);
    }

    /**
     * Same as showProgress(boolean), but also passes the caption shown in tvProgress while the
     * overlay is up.
     */
    public void showProgress(boolean show, String title) {
        _isProgressScreen = show;
        ProgressBarViewHelper.showProgress(this, show, mProgressView, mLayoutContent, mLayoutProgress, tvProgress, title);
    }

    /**
     * Changes the overlay caption in place without showing or hiding the overlay.
     */
    public void UpdateProgress(String progress) {
        tvProgress.setText(progress);
        tvProgress.invalidate();
    }

    /**
     * Any fragment already shown under the same tag is removed in the same transaction, so
     * repeated clicks leave only one copy. Adding to the back stack lets Back dismiss the dialog.
     */
    void ShowDialog(DialogFragment dialog, String tag) {
        if (dialog != null) {
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            Fragment prev = this.getFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialog.show(ft, tag);
        }
    }

    private Context getContext() {
        return this;
    }

    //TODO вынести 2 однотипные функции Task и Questionary
    @Override
    public void onSendSelected(String materialCount, String comment) {
        sendComment(materialCount, comment);
    }

    /**
     * True hides the main controls and shows the address form; false does the reverse. Exactly one
     * of the two layouts is visible after the call.
     */
    private void EnableAddress(boolean state) {
        if (state) {
            mLayoutMainContent.setVisibility(View.GONE);
            mLayoutAddressContent.setVisibility(View.VISIBLE);
        } else {
            mLayoutMainContent.setVisibility(View.VISIBLE);
            mLayoutAddressContent.setVisibility(View.GONE);
        }
    }

    /**
     * Add-point and questionnaire buttons share a place, and this shows add-point and hides the
     * other. With isEnabled false the button stays visible but greyed out.
     */
    private void ShowAddPoint(boolean isEnabled) {
        btnAddQuestionary.setVisibility(View.GONE);
        btnAddPoint.setVisibility(View.VISIBLE);
        btnAddPoint.setEnabled(isEnabled);
    }

    /**
     * Leaves the add-point button's enabled flag as it was, since only its visibility changes.
     */
    private void ShowAddQuest() {
        btnAddPoint.setVisibility(View.GONE);
        btnAddQuestionary.setVisibility(View.VISIBLE);
    }

    private void EnableSendMaterial(boolean state) {
        btnSendMaterial.setEnabled(state);
    }

    private void EnableCloseTask(boolean state) {
        btnCloseTask.setEnabled(state);
    }

    private void EnablePhoto(boolean state) {
        btnPhoto.setEnabled(state);
    }

    private void EnableMap(boolean state) {
        btnMap.setEnabled(state);
    }

    private void EnableTaskInfo(boolean state) {
        btnTaskInfo.setEnabled(state);
    }

    /**
     * Each case sets every control it manages, so calling it again after a restore reapplies the
     * screen from the state alone.
     */
    protected void setCurrentState(State state) {
        _currentState = state;
        switch (_currentState) {
            case TaskFragmentActivityInitial:
                EnableAddress(false);
                ShowAddPoint(false);
                EnableSendMaterial(false);
                EnableTaskInfo(false);
                EnablePhoto(false);
                EnableMap(false);
                EnableCloseTask(false);
                break;
            case TaskFragmentActivityInitialLoaded:
                EnableAddress(false);
                ShowAddPoint(true);
                EnableSendMaterial(false);
                EnableTaskInfo(true);
                EnablePhoto(false);
                EnableMap(true);
                EnableCloseTask(false);
                break;
            case TaskFragmentActivityFinalizable:
                EnableAddress(false);
                // In Finalizable, category 0 can add further points, category 1 shows the
                // add-point button disabled, and any other category gets the questionnaire button
                // instead. For example, a promo task of category 1 sees a greyed add-point button.
                if (_taskCategory == 0)
                    ShowAddPoint(true);
                else if (_taskCategory == 1)
                    ShowAddPoint(false);
                else
                    ShowAddQuest();
                EnableSendMaterial(true);
                EnableTaskInfo(true);
                EnablePhoto(true);
                EnableMap(true);
                EnableCloseTask(true);
                break;
            // The address states only swap layouts and the detected-address button. The main
            // buttons keep whatever the previous state set, and they are hidden while the address
            // form is up.
            case TaskFragmentActivityAddressCorrection: {
                EnableAddress(true);
                mLayoutAddressContent.setVisibility(View.VISIBLE);
                btnCreatePointWithDetectedAddr.setVisibility(View.VISIBLE);
            }
            break;
            case TaskFragmentActivityAddressNotDetected: {
                EnableAddress(true);
                btnCreatePointWithDetectedAddr.setVisibility(View.GONE);
                // In this state the label is replaced with a fixed text. Only the typed address
                // can be confirmed here.
                tvAddress.setText("не определен");
            }
            break;
        }
    }

    /**
     * Only HTTP 200 with a successful response counts. Any other code, or a network failure, shows
     * an error and leaves through onBackPressed, so the screen is never left with no task.
     */
    private void GetTaskInfo() {

        showProgress(true, "Загрузка задачи");

        _serviceHolder.getApiService(false).getTask(_currentTaskId).enqueue(new Callback<Task>() {
            @Override
            public void onResponse(Call<Task> call, Response<Task> response) {

                Boolean isIncorrectCode = true;

                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        isIncorrectCode = false;
                        Task task = response.body();
                        setTaskParams(task);
                    }
                }

                showProgress(false);

                if (isIncorrectCode) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при загрузке задачи");
                    Log.d("GW", "Ошибка при загрузке задачи" + response.code());
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<Task> call, Throwable t) {
                DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                Log.d("GW", "Ошибка запроса к серверу");
                showProgress(false);
                onBackPressed();
            }
        });
    }

    /**
     * Also used by onRestoreInstanceState. It ends by setting InitialLoaded, and the restore then
     * overrides that with the saved state.
     */
    private void setTaskParams(Task task) {
        tvType.setText(task.getTypeDisplay());

        // Marks the current id as loaded so onResume stops fetching it.
        _taskIdLoaded = _currentTaskId;
        _task = task;
        _questionaryId = task.getQuestionaryId();
        _taskCategory = task.getCategory();
        // Dialogs are built again for every task applied, so info and material dialogs always
        // match _task.
        _taskInfoDialog = TaskInfoDialogFragment.newInstance(task);
        _materialDialog = MaterialDialogFragment.newInstance();
        // tvType first gets the server's display text. Categories 0 to 2 replace it with a
        // resource label, and any other category keeps the server text. Only category 0 hides the
        // timer.
        switch (_taskCategory) {
            case 0:
                tvTime.setVisibility(View.GONE);
                tvType.setText(R.string.category_raksleyka);
                break;
            case 1:
                tvTime.setVisibility(View.VISIBLE);
                tvType.setText(R.string.category_promo);
                break;
            case 2:
                tvTime.setVisibility(View.VISIBLE);
                tvType.setText(R.string.category_questinary);
                break;
        }
        setCurrentState(State.TaskFragmentActivityInitialLoaded);
    }

    /**
     * Runs before a new point is created. Without a current point nothing happens. With one, every
     * .jpg in the app's files directory is taken, whichever point it was taken for.
     */
    private void closeControlPoint() {

        if (_currentPointId != null) {
            File dir = getFilesDir();

            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {

                    // Lower-casing the path lets names ending in ".JPG" match as well.
                    return pathname.toString().toLowerCase().endsWith(".jpg");
                }
            });

            if (files != null) {
                Log.d("GW", "Size: " + files.length);

                for (int i = 0; i < files.length; i++) {
                    Log.d("GW", "FileName:" + files[i].getName());
                }

                // Upload happens only over Wi-Fi. Otherwise the files are left in the directory
                // and the point is closed anyway.
                if (NetworkConnectionChecker.hasWifiConnection(this))
                    sendMultiplePhotos(files);
                else {
                    //TODO добавить в очередь
                    Log.d("GW", "WIFI недоступен, точка закрыта без отправки фотографий");
                }
            }
        }
    }

    /**
     * SendPhotosTask receives the whole file list and the service holder, and runs in the
     * background through execute.
     */
    private void sendMultiplePhotos(File[] files) {
        SendPhotosTask task = new SendPhotosTask(this, files, _serviceHolder);
        task.execute();
    }

    /**
     * Creates a point at the last stored coordinates. Category 0 then goes to address review,
     * while other categories send the start time, which leads to Finalizable.
     */
    private void addControlPoint() {
        showProgress(true, "Создание точки");

        //Запрос на создание новой точки
        GPSTracker tracker = _serviceHolder.getGPSTracker();
        tracker.getLocation(this);
        // Coordinates are read immediately after getLocation, from whatever the shared-preferences
        // helper holds at that moment.
        float latitude = _serviceHolder.getSpHelper().getLatitude();
        float longitude = _serviceHolder.getSpHelper().getLongitude();

        Log.d("GW", "Latitude = " + latitude + " Longitude = " + longitude);

        //TODO проверить время

        _serviceHolder.getApiService(false).postControlPoint(_currentTaskId, latitude, longitude).enqueue(new Callback<Point>() {
            @Override
            public void onResponse(Call<Point> call, Response<Point> response) {

                Boolean isIncorrectCode = true;

                if (response.isSuccessful()) {

                    // Only 201 Created is accepted. Any other code shows an error, and the state
                    // and point id stay as they were.
                    if (response.code() == 201) {
                        // A new point has no amount yet, so moving on is blocked until sendComment
                        // or saveAmount sets this back.
                        _isAmountEntered = false;
                        isIncorrectCode = false;

                        Point point = response.body();

                        _currentPointId = point.getPoint();
                        if (_taskCategory == 0) {
                            tvAddress.setText(point.getAddress());
                            etAddress.setText(point.getAddress());
                            // Both address fields get the detected text first. A null address goes
                            // to AddressNotDetected, which hides the detected-address button.
                            if (point.getAddress() != null) {
                                setCurrentState(State.TaskFragmentActivityAddressCorrection);
                            } else
                                setCurrentState(State.TaskFragmentActivityAddressNotDetected);
                        } else {
                            //Время выполнения
                            putStartTime();
                        }
                    }
                }

                if (isIncorrectCode) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при создании точки");
                    Log.d("GW", "Ошибка при создании точки" + response.code());
                }
                showProgress(false);
            }

            @Override
            public void onFailure(Call<Point> call, Throwable t) {
                DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                Log.d("GW", "Ошибка запроса к серверу");
                showProgress(false);
            }
        });
    }

    /**
     * Sends the completed flag; on success navigation depends on category. On failure or a non-200
     * code the user stays on the screen with an error.
     */
    private void closeTask() {
        showProgress(true, "Закрытие задачи");

        _serviceHolder.getApiService(false).postTaskCompleted(_currentTaskId, true).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                Boolean isIncorrectCode = true;
                // Hidden first, so that the overlay of the end-time request stays up.
                showProgress(false);

                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        isIncorrectCode = false;

                        //Для акции и анкетирования отправляется время закрытия
                        if (_taskCategory != 0) {
                            putEndTime();
                        } else
                            ActivityLauncher.RunTasksActivity(TaskFragmentActivity.this);
                    }
                }

                if (isIncorrectCode) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при закрытии задачи");
                    Log.d("GW", "Ошибка при закрытии задачи" + response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                Log.d("GW", "Ошибка запроса к серверу");
                showProgress(false);
            }
        });

        //TODO Проверить на наличие времени начала задачи для подсчета итоговой статистики
    }

    //Отправить время начала задачи на сервер
    private void putStartTime() {
        showProgress(true, "Отправка времени начала задачи");

        RequestBody timeBody = RequestBody.create(null, TimerHelper.CurrentDateTime());

        _serviceHolder.getApiService(false).putTaskStartTime(_currentTaskId, timeBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Boolean isIncorrectCode = true;
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        isIncorrectCode = false;
                        Log.d("GW", "Start time sent");

                        //Запустить таймер работы
                        _timerHelper.StartTimer(TaskFragmentActivity.this, tvTime);
                        setCurrentState(State.TaskFragmentActivityFinalizable);
                    }
                }

                if (isIncorrectCode) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при отправке времени начала задачи");
                    Log.d("GW", "Ошибка при отправке времени начала задачи" + response.code());
                }

                showProgress(false);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                Log.d("GW", "Ошибка запроса к серверу");
                showProgress(false);
            }
        });
    }

    /**
     * Sends the closing time after the task was marked completed. Only a 200 reply leaves for the
     * task list, so a failure keeps the user here with an error.
     */
    private void putEndTime() {
        showProgress(true, "Отправка времени закрытия");

        //Отправить время закрытия задачи на сервер
        RequestBody timeBody = RequestBody.create(null, TimerHelper.CurrentDateTime());

        _serviceHolder.getApiService(false).putTaskEndTime(_currentTaskId, timeBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Boolean isIncorrectCode = true;
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        isIncorrectCode = false;
                        Log.d("GW", "End time sent");

                        ActivityLauncher.RunTasksActivity(TaskFragmentActivity.this);
                    }
                }

                if (isIncorrectCode) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при отправке времени закрытии задачи");
                    Log.d("GW", "Ошибка при отправке времени закрытии задачи" + response.code());
                }

                showProgress(false);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                Log.d("GW", "Ошибка запроса к серверу");
                showProgress(false);
            }
        });
    }

    /**
     * The amount must parse as an int. For example "12" sends 12, while "" or "1.5" shows an error
     * and sends nothing. Offline, the amount is stored in the local database with the current
     * point id, which also unblocks moving to the next point.
     */
    private void sendComment(String materialCount, String comment) {
        Integer count;
        try {
            count = Integer.valueOf(materialCount);
        } catch (NumberFormatException e) {
            DialogHelper.ShowError(this, "Кол-во материалов не введено");
            Log.i("GW", "Empty or incorrect material count");
            return;
        }

        Boolean isOnline = NetworkConnectionChecker.isServerAvailable(getContext());

        if (!isOnline) {
            DialogHelper.ShowError(this, getString(R.string.msg_error_no_internet2));
            saveAmount(count);
        } else {
            showProgress(true, "Отправка данных");

            // Both parts are sent as plain bodies with no media type, with the count written out
            // as decimal text.
            RequestBody commentBody = RequestBody.create(null, comment);

            RequestBody body = null;
            if (count != null)
                body = RequestBody.create(null, String.valueOf(count));

            _serviceHolder.getApiService(false).putPointComment(_currentPointId, body, commentBody).enqueue(new Callback<PointComment>() {
                @Override
                public void onResponse(Call<PointComment> call, Response<PointComment> response) {
                    Boolean isIncorrectCode = true;

                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            isIncorrectCode = false;
                            // Only a 200 reply unblocks moving to the next point; errors leave
                            // _isAmountEntered false.
                            _isAmountEntered = true;
                        }
                    }

                    if (isIncorrectCode) {
                        DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при отправке кол-ва материалов");
                        Log.d("GW", "Ошибка при отправке кол-ва материалов" + response.code());
                    } else {
                        DialogHelper.ShowMsg(TaskFragmentActivity.this, "Кол-во материалов отправлено!");
                    }

                    showProgress(false);
                }

                @Override
                public void onFailure(Call<PointComment> call, Throwable t) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                    Log.d("GW", "Ошибка запроса к серверу");
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Sends the current point id and the chosen address as plain text parts. Offline, nothing is
     * sent and the address form stays open.
     */
    private void sendConfirm(String address) {
        Boolean isOnline = NetworkConnectionChecker.isServerAvailable(getContext());

        if (!isOnline) {
            DialogHelper.ShowError(this, getString(R.string.msg_error_no_internet));
        } else {
            showProgress(true, "Подтверждение адреса");

            RequestBody idBody = RequestBody.create(null, String.valueOf(_currentPointId));
            RequestBody addressBody = RequestBody.create(null, address);


            _serviceHolder.getApiService(false).putPointConfirm(idBody, addressBody).enqueue(new Callback<Point>() {
                @Override
                public void onResponse(Call<Point> call, Response<Point> response) {
                    Boolean isIncorrectCode = true;

                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            isIncorrectCode = false;

                            // The amount flag is cleared only on a confirmed address.
                            setCurrentState(State.TaskFragmentActivityFinalizable);
                            _isAmountEntered = false;
                        }
                    }


                    if (isIncorrectCode) {
                        DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при подтв. адреса");
                        Log.d("GW", "Ошибка при подтв. адреса " + response.code());
                    }

                    showProgress(false);
                    // Reached for every HTTP reply, so the form closes into Finalizable whether
                    // the confirmation was accepted or not. The failure path below does the same.
                    setCurrentState(State.TaskFragmentActivityFinalizable);
                }

                @Override
                public void onFailure(Call<Point> call, Throwable t) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу при подтв. адреса");
                    Log.d("GW", "Ошибка запроса к серверу при подтв. адреса");
                    showProgress(false);
                    setCurrentState(State.TaskFragmentActivityFinalizable);
                }
            });
        }
    }

    private void sendPhoto(String photoFile) {
        showProgress(true, "Отправка фотографии");

        File file = new File(photoFile);
        // A missing file shows an error and hides the progress overlay shown above.
        if (!file.exists()) {
            showProgress(false);
            DialogHelper.ShowError(this, "Файл с фотографией не найден");
            Log.d("GW", "Файл с фотографией не найден " + file.getAbsolutePath());
        } else {
            // create RequestBody instance from file
            RequestBody imageBody =
                    RequestBody.create(MediaType.parse("image/*"), file);
            RequestBody idBody = RequestBody.create(null, String.valueOf(_currentPointId));

            _serviceHolder.getApiService(false).postPhoto(idBody, imageBody).enqueue(new Callback<Photo>() {
                @Override
                public void onResponse(Call<Photo> call, Response<Photo> response) {
                    Boolean isIncorrectCode = true;
                    if (response.isSuccessful()) {
                        if (response.code() == 201) {
                            isIncorrectCode = false;
                        }
                    }

                    if (isIncorrectCode) {
                        DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при отправке фото");
                        Log.d("GW", "Ошибка при отправке фото" + response.code());
                    }

                    showProgress(false);

                    if (!isIncorrectCode) {
                        DialogHelper.ShowMsg(TaskFragmentActivity.this, "Фотография отправлена!");
                        file.delete();
                    }
                }

                @Override
                public void onFailure(Call<Photo> call, Throwable t) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                    Log.d("GW", "Ошибка запроса к серверу");
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Background upload of the individual answers, keyed by the id the server gave the completed
     * questionnaire.
     */
    private void sendAnswers(Long sentQuestionaryId, QuestionaryAnswers answers) {
        SendAnswersTask answersTask = new SendAnswersTask(this, _serviceHolder, answers, sentQuestionaryId);
        answersTask.execute();
    }

    /**
     * Posts the respondent's fields, the current point id as text and the current date and time. A
     * 201 reply's body id is then passed to sendAnswers. It needs a current point, which exists
     * once the questionnaire button is shown in Finalizable.
     */
    private void sendQuestionary(QuestionaryAnswers answers) {
        showProgress(true, "Отправка анкеты");

        _serviceHolder.getApiService(false).postQuestionary(_questionaryId, answers.getFio(), answers.getAge(), answers.getGender(), _currentPointId.toString(), TimerHelper.CurrentDateTime()).enqueue(new Callback<QuestionaryCompleted>() {
            @Override
            public void onResponse(Call<QuestionaryCompleted> call, Response<QuestionaryCompleted> response) {
                Boolean isIncorrectCode = true;
                if (response.isSuccessful()) {
                    if (response.code() == 201) {
                        isIncorrectCode = false;
                    }
                }

                // An error leaves the answers unsent; they are not saved locally here.
                if (isIncorrectCode) {
                    DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка при отправке анкеты");
                    Log.d("GW", "Ошибка при отправке анкеты" + response.code());
                }

                showProgress(false);

                if (!isIncorrectCode) {
                    //Отправка ответов
                    sendAnswers(response.body().getId(), answers);
                }
            }

            @Override
            public void onFailure(Call<QuestionaryCompleted> call, Throwable t) {
                DialogHelper.ShowError(TaskFragmentActivity.this, "Ошибка запроса к серверу");
                Log.d("GW", "Ошибка запроса к серверу");
                showProgress(false);
            }
        });
    }

    /**
     * Camera results are uploaded only when the server is reachable and Wi-Fi is on. Otherwise the
     * path is stored in the database with the current point id. Questionnaire results are sent
     * whenever they carry the answers key.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityLauncher.REQUEST_IMG:
                if (resultCode == RESULT_OK) {
                    //Результаты по камере
                    if (data != null && data.hasExtra("img")) {
                        String imgPath = data.getExtras().getString("img");
                        Boolean isOnline = NetworkConnectionChecker.isServerAvailable(getContext());
                        if (!isOnline || !NetworkConnectionChecker.hasWifiConnection(getContext())) {
                            DialogHelper.ShowMsg(this, getString(R.string.msg_error_no_internet2));
                            savePhoto(imgPath);
                        } else {
                            sendPhoto(imgPath);
                        }
                    }
                }
                break;
            case ActivityLauncher.REQUEST_QUESTIONARY:
                // Cancelled questionnaires or results without data are ignored.
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();

                    if (bundle.containsKey(getString(R.string.tag_bundle_answers))) {
                        QuestionaryAnswers answers = (QuestionaryAnswers) bundle.getSerializable(getString(R.string.tag_bundle_answers));

                        for (int i = 0; i < answers.getAnswersCount(); i++) {
                            Log.d("GW", "answer#" + i + ": " + answers.getAnswerText(i));
                        }

                        sendQuestionary(answers);
                    }
                }
        }
    }

    /**
     * Only the path and point id are stored, and the image file itself stays on disk.
     */
    private void savePhoto(String imgPath) {
        _serviceHolder.getDbHelper().insertPhoto(_currentPointId, imgPath);
    }

    /**
     * Stores the amount for the current point and counts it as entered, so the user can move to
     * the next point while offline.
     */
    private void saveAmount(int materialCount) {
        _serviceHolder.getDbHelper().insertMaterialCount(_currentPointId, materialCount);
        _isAmountEntered = true;
    }
}
