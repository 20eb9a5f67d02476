/*
 * Uploads photo files to the web service one after another on the AsyncTask background thread.
 * Each file goes as a multipart pair: the image and the point id, which is taken from the activity
 * when the task is created. A file is deleted only when the server answers 201. A missing file or
 * any exception stops the remaining uploads, while a rejected upload shows an error and moves on.
 * The owning TaskFragmentActivity shows progress before the uploads begin, gets a caption before
 * each file, and has its progress hidden after the loop ends, however it ended.
 */
package gw.raskleyka;

import android.os.AsyncTask;
import android.util.Log;

import gw.raskleyka.helpers.ServicesHolder;
import gw.raskleyka.pojo.Photo;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

class SendPhotosTask extends AsyncTask<Void, String, Void> {
    private TaskFragmentActivity _taskFragmentActivity;
    private ServicesHolder _serviceHolder;
    private Long _localPointId;
    private File[] _files;

    public SendPhotosTask(TaskFragmentActivity taskFragmentActivity, File[] files, ServicesHolder serviceHolder) {
        super();
        _taskFragmentActivity = taskFragmentActivity;
        _files = files;
        _serviceHolder = serviceHolder;
        // Copied at construction, so the id sent with every photo is the one current when the task
        // was made, even if the activity moves to another point later.
        _localPointId = taskFragmentActivity._currentPointId;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.i("GW", "Photos sent");
        _taskFragmentActivity.showProgress(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        _taskFragmentActivity.showProgress(true, "Отправка фотографий ...");
    }

    @Override
    protected void onProgressUpdate (String... progress) {
        super.onProgressUpdate(progress);

        _taskFragmentActivity.UpdateProgress(progress[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            for (int i = 0; i < _files.length; i++) {
                // post progress
                String progress = String.format(_taskFragmentActivity.getString(R.string.format_send_photos),  i, _files.length);
                publishProgress(progress);

                File file = _files[i];
                Log.d("GW", "Отправка фотографии: " + file.getAbsolutePath());
                if (!file.exists())
                {
                    DialogHelper.ShowError(_taskFragmentActivity, "Файл с фотографией не найден");
                    Log.d("GW", "Файл с фотографией не найден " + file.getAbsolutePath());
                    // Files before the missing one were already handled, and those uploaded with a
                    // 201 are already deleted; the files after it are not tried.
                    return null;
                }

                RequestBody rbImage = RequestBody.create(MediaType.parse("image/*"), file);
                // The point id is sent as a plain text part with no media type.
                RequestBody rbId = RequestBody.create(null, String.valueOf(_localPointId));

                // execute blocks this background thread until the server answers; any exception
                // thrown here ends the whole loop in the catch below.
                Response<Photo> res = _serviceHolder.getApiService(false).postPhoto(rbId, rbImage).execute();

                Boolean isIncorrectCode = true;
                if (res.isSuccessful()) {
                    if (res.code() == 201) {
                        //fully ok
                        Log.d("GW", "Фото отправлено успешно: " + file.getAbsolutePath());
                        // Only a 201 deletes the local file, so photos that failed to upload stay
                        // on disk.
                        isIncorrectCode = false;
                        // delete
                        file.delete();
                    }
                }
                // A rejected upload shows an error but the loop goes on to the next file.
                if (isIncorrectCode) {
                    DialogHelper.ShowError(_taskFragmentActivity, "Ошибка при отправке фото");
                    Log.d("GW", "Ошибка при отправке фото" + res.code());
                }
            }
        }
        catch (Exception e) {
            // Any exception, including an IO failure on one upload, ends the loop, and the
            // remaining files are not sent.
            DialogHelper.ShowError(_taskFragmentActivity, "Ошибка запроса к серверу");
            Log.e("exception", e.toString());
        }
        return null;
    }
}
