/*
 * Posts a questionary's answers to the web service one blocking call at a time on the AsyncTask
 * background thread, tagging each with the sent questionary id. It skips the first three answers,
 * which belong to the header questions QuestionaryActivity inserts. onPreExecute and
 * onProgressUpdate drive the progress overlay and caption of the owning TaskFragmentActivity. A
 * failed answer does not stop the loop; onPostExecute reports once if any answer was lost, then
 * hides the progress.
 */
package gw.raskleyka;

import android.os.AsyncTask;
import android.util.Log;

import gw.raskleyka.helpers.ServicesHolder;
import gw.raskleyka.pojo.QuestionaryAnswers;

import java.io.IOException;

import retrofit2.Response;

class SendAnswersTask extends AsyncTask<Void, String, Void> {
    private TaskFragmentActivity taskFragmentActivity;
    private ServicesHolder _serviceHolder;
    private QuestionaryAnswers _answers;
    private Long _sentQuestionaryId;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
     * background work ends; one failure is enough to set it.
     */
    private boolean _isAnswerLost = false;

    public SendAnswersTask(TaskFragmentActivity taskFragmentActivity, ServicesHolder serviceHolder, QuestionaryAnswers answers, Long sentQuestionaryId) {
        super();
        this.taskFragmentActivity = taskFragmentActivity;
        _answers = answers;
        _serviceHolder = serviceHolder;
        _sentQuestionaryId = sentQuestionaryId;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Shows a single error for all failures, not one per answer.
        if (_isAnswerLost)
            DialogHelper.ShowError(taskFragmentActivity, "Не все ответы анкеты отправлены");
        else
            Log.i("GW", "Answers sent");
        taskFragmentActivity.showProgress(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskFragmentActivity.showProgress(true, "Отправка ответов анкеты ...");
    }

    @Override
    protected void onProgressUpdate (String... progress) {
        super.onProgressUpdate(progress);

        // Only the first string is used; doInBackground publishes one string at a time.
        taskFragmentActivity.UpdateProgress(progress[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // skip the first three header answers (fio, age, gender)
        for (int i = 3; i < _answers.getAnswersCount() ; i++) {
            Response<Void> res = null;
            try {
                // An IOException leaves res null; the loop goes on to the next answer, and
                // the failed answers are reported once all are tried.
                res = _serviceHolder.getApiService(false).postAnswer(_answers.getAnswerQuestionId(i), _sentQuestionaryId, _answers.getAnswerText(i)).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only 201 counts as sent. A null response from an IOException, a non-2xx code, or
            // another 2xx such as 200 all mark the answer as lost.
            Boolean isIncorrectCode = true;
            if (res != null && res.isSuccessful()) {
                if (res.code() == 201) {
                    //fully ok
                    Log.d("GW", "Answer sent: " + i);
                    isIncorrectCode = false;
                }
            }
            if (isIncorrectCode) {
                _isAnswerLost = true;
                Log.d("GW", "Answer not sent" + (res != null ? res.code() : "null"));
            }

            // Counts the answers after the three header ones.
            String progress = String.format(taskFragmentActivity.getString(R.string.format_send_answers), i - 2, _answers.getAnswersCount() - 3);
            // With 8 answers, i runs from 3 to 7, and the caption goes from 1 of 5 to 5 of 5. With
            // three or fewer answers, the loop does not run and nothing is sent or published.
            publishProgress(progress);
        }
        return null;
    }
}
