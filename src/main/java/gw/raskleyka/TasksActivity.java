/*
 * Shows the courier's task list, first pushing locally saved work to the server. Each onResume
 * starts SendPhotosFromDbTask. It reads pending material counts and photos from the database,
 * uploads them one at a time on a background thread, then calls LoadTasks from onPostExecute.
 * LoadTasks fetches the task list asynchronously and passes it to UpdateView, which numbers the
 * tasks and binds them to TaskListAdapter. Both stages share one progress overlay through the
 * showProgress overloads. The _isProgressScreen flag they keep also decides whether the back
 * button does anything.
 */
package gw.raskleyka;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gw.raskleyka.adapters.TaskListAdapter;
import gw.raskleyka.database.PhotoPointData;
import gw.raskleyka.database.PointMaterialAmountData;
import gw.raskleyka.helpers.ActivityLauncher;
import gw.raskleyka.helpers.ProgressBarViewHelper;
import gw.raskleyka.helpers.ServicesHolder;
import gw.raskleyka.pojo.Photo;
import gw.raskleyka.pojo.PointComment;
import gw.raskleyka.pojo.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TasksActivity extends AppCompatWithToolbarActivity {

    private View mProgressView;
    private View mLayoutContent;
    private View mLayoutProgress;

    private View mListTasks;
    private View mTextNoTasks;

    private TextView tvProgress;
    private boolean isDebug;
    private Button btnGetTasks;

    /**
     * Mirrors whether the progress overlay is up. Both showProgress overloads keep it current, and
     * onBackPressed reads it to ignore back presses during uploads and loading.
     */
    private Boolean _isProgressScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        mLayoutContent = findViewById(R.id.layoutContent);
        mProgressView = findViewById(R.id.progressBar);
        mLayoutProgress = findViewById(R.id.layoutProgress);

        tvProgress = (TextView) findViewById(R.id.tvProgress);

        mTextNoTasks = findViewById(R.id.tvNoTasks);
        mListTasks = findViewById(R.id.lvItems);

        btnGetTasks = (Button) findViewById(R.id.btnGetTasks);
        btnGetTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadTasks();
            }
        });

        // The flag is only stored here and is read nowhere else in this class.
        isDebug = getIntent().hasExtra("debug");

        InstantiateActionBar(getString(R.string.title_tasks));
    }

    /**
     * Lets anonymous callbacks, where "this" is the callback object, pass the activity to
     * DialogHelper.
     */
    Context getContext() {
        return this;
    }

    /**
     * Uploads always come first. The task list is requested only from the upload task's
     * onPostExecute, so it loads after every pending item has been tried, whatever the outcome.
     */
    private void SendDataAndLoadTasks() {
        SendPhotosFromDbTask sendPhotoTask = new SendPhotosFromDbTask(_serviceHolder);
        sendPhotoTask.execute();
    }

    /**
     * Returns at once. The overlay stays up until onResponse or onFailure hides it.
     */
    private void LoadTasks() {
        showProgress(true, "Загрузка задач");

        Call<List<Task>> res = _serviceHolder.getApiService(false).getTasks();
        res.enqueue(new Callback<List<Task>>() {
            @Override
            public void onResponse(Call<List<Task>> call, Response<List<Task>> res) {
                List<Task> tasks = null;
                // isSuccessful covers codes 200 to 299. A 201, for example, reaches the final else
                // and shows the unexpected-code error, while 204 only logs and leaves tasks null.
                if(!res.isSuccessful()) {
                    DialogHelper.ShowErrorWithCode(getContext(), R.string.msg_error_request_failed, res.code());
                    Log.e("GW", res.errorBody().toString());
                } else if(res.code() == 200) {
                    tasks = res.body();
                    int listSize = tasks.size();
                    Log.i("GW", "Received tasks: " + listSize);
                } else if(res.code() == 204) {
                    Log.i("GW", "CODE 204: emptyTasksList");
                } else {
                    DialogHelper.ShowErrorWithCode(getContext(), R.string.msg_error_code_on_tasks_request, res.code());
                    Log.e("GW", res.message());
                }
                // tasks is non-null only on the 200 branch. UpdateView ignores null, so after an
                // error or a 204 the list and empty-text views keep their earlier state.
                Log.i("GW", "Start updating list adapter");
                showProgress(false);
                UpdateView(tasks);
            }

            @Override
            public void onFailure(Call<List<Task>> call, Throwable t) {
                // Unlike onResponse, this path never calls UpdateView, so the views keep their
                // earlier state.
                DialogHelper.ShowError(getContext(), R.string.msg_error_request_failed);
                Log.e("GW", "Failure on get tasks");
                showProgress(false);
            }
        });
    }

    /**
     * обновление пользовательского интерфейса
     * Вызывается при завершении автоматической загрузки
     */
    void UpdateView(List<Task> entities) {
        // Not Null
        if(entities != null) {
            // Existing
            if(entities.size() > 0) {
                // Создание списка с адаптером
                int index = 1;
                // Numbers start at 1, so three tasks become 1, 2 and 3. TaskListAdapter then shows
                // these numbers.
                for (Task task : entities) {
                    task.setNumber(index++);
                }
                TaskListAdapter adapter = new TaskListAdapter(this, entities);
                // This is the same lvItems view kept in mListTasks, cast here to reach setAdapter.
                ListView listView = (ListView) findViewById(R.id.lvItems);
                listView.setAdapter(adapter);

                // Отображение задач
                mListTasks.setVisibility(View.VISIBLE);
                mTextNoTasks.setVisibility(View.GONE);
            } else {
                // Отображение сообщения об отсутствии задач
                mListTasks.setVisibility(View.GONE);
                mTextNoTasks.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the upload starts. Because the whole upload-then-load cycle hangs off
        // onResume, returning from any other screen repeats it.
        _serviceHolder.Release();

        // Загрузить список
        SendDataAndLoadTasks();
    }


    /**
     * Materials are sent first, then photos, each with a blocking call on the background thread. A
     * local record is deleted only after the server accepts it, so failed items stay in the
     * database and are retried on the next onResume.
     */
    private class SendPhotosFromDbTask extends AsyncTask<Void, String, Void> {

        private ServicesHolder _serviceHolder;

        private ArrayList<PointMaterialAmountData> _materials;

        private ArrayList<PhotoPointData> _photos;

        public SendPhotosFromDbTask(ServicesHolder serviceHolder) {
            _serviceHolder = serviceHolder;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.i("GW", "Photos sent");
            showProgress(false);
            LoadTasks();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread. This takes a snapshot of the pending rows, and
            // rows added after this point wait for the next run.
            _photos = _serviceHolder.getDbHelper().getPhotos();
            _materials = _serviceHolder.getDbHelper().getMaterialAmounts();
            showProgress(true, "Отправка фотографий ...");
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Only the first string is shown. Each publishProgress call below passes exactly one.
            tvProgress.setText(progress[0]);
            tvProgress.invalidate();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                for (int matId = 0; matId < _materials.size(); matId++) {

                    String progressTitle = String.format(getString(R.string.format_send_materials), matId, _materials.size());
                    publishProgress(progressTitle);

                    PointMaterialAmountData materialData = _materials.get(matId);
                    Log.d("GW", "Отправка материалов для точки: " + materialData.pointId);
                    // The amount goes as a text part with no media type, next to an empty comment
                    // part.
                    RequestBody materials = RequestBody.create(null, String.valueOf(materialData.amount));
                    RequestBody comment = RequestBody.create(null,"");
                    Response<PointComment> res = _serviceHolder.getApiService(
                            false).putPointComment(materialData.pointId, materials, comment).execute();
                    Boolean isIncorrectCode = true;
                    // Only a 200 response counts as delivered. The row is then deleted by its
                    // point id, as a string.
                    if (res.isSuccessful() && res.code() == 200) {
                        Log.d("GW", "Число материалов отправлено для точки: "+ materialData.pointId);
                        isIncorrectCode = false;
                        _serviceHolder.getDbHelper().deleteMaterialAmount(String.valueOf(materialData.pointId));
                    }
                    if (isIncorrectCode)
                        Log.d("GW", "Ошибка при материалов" + res.code());
                }

                for (int fileId = 0; fileId < _photos.size(); fileId++) {
                    String progressTitle = String.format(getString(R.string.format_send_photos), fileId, _photos.size());
                    publishProgress(progressTitle);

                    PhotoPointData photoData = _photos.get(fileId);
                    File file = new File(photoData.file);
                    Log.d("GW", "Отправка фотографии: " + file.getAbsolutePath());
                    // A row whose file is gone is dropped without any request, so it is not
                    // retried forever.
                    if (!file.exists()) {
                        Log.d("GW", "Файл с фотографией не найден " + file.getAbsolutePath());
                        // Если файл уже удален, то удаленяем запись о нем
                        _serviceHolder.getDbHelper().deletePhoto(photoData.Id);
                    } else {
                        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
                        RequestBody pointId = RequestBody.create(null, String.valueOf(photoData.pointId));
                        Response<Photo> res = _serviceHolder.getApiService(false).postPhoto(pointId, reqFile).execute();
                        Boolean isIncorrectCode = true;
                        // For photos only a 201 counts. The image file is deleted before its
                        // database row.
                        if (res.isSuccessful() && res.code() == 201) {
                            Log.d("GW", "Фото отправлено успешно: " + file.getAbsolutePath());
                            isIncorrectCode = false;
                            file.delete();
                            _serviceHolder.getDbHelper().deletePhoto(photoData.Id);
                        }
                        if (isIncorrectCode)
                            Log.d("GW", "Ошибка при отправке фото" + res.code());
                    }
                }
            } catch (Exception e) {
                Log.e("exception", e.toString());
            }

            return null;
        }
    }

    /**
     * Показать или скрыть экран загрузки с заголовком
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(boolean show, String title) {
        // The flag is set before the helper switches views, so onBackPressed sees the new state at
        // once.
        _isProgressScreen = show;

        ProgressBarViewHelper.showProgress(this, show, mProgressView, mLayoutContent, mLayoutProgress, tvProgress,
                title);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(boolean show) {
        _isProgressScreen = show;

        ProgressBarViewHelper.showProgress(this, show, mProgressView, mLayoutContent, mLayoutProgress);
    }

    /**
     * super is never called. While the overlay is shown, back does nothing. Otherwise it opens the
     * login screen instead of just closing this one.
     */
    @Override
    public void onBackPressed() {
        if (!_isProgressScreen) {
            ActivityLauncher.RunLoginActivity(this);
        }
    }
}
