/*
 * Loads a questionary by id from the web service, shows a progress overlay while the request runs,
 * then shows the questions in a ListView with a submit button in its footer. The id must already
 * be in the launching intent's extras, because onCreate reads it before it calls LoadQuestionary.
 * On a successful response, UpdateView puts three fixed header questions in front of the server's
 * questions and builds the adapter that holds the user's input. Submit reads the answers back from
 * that adapter, checks them, and returns them through the result intent. Back returns
 * RESULT_CANCELED.
 */
package gw.raskleyka;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gw.raskleyka.adapters.QuestionListAdapter;
import gw.raskleyka.helpers.ProgressBarViewHelper;
import gw.raskleyka.pojo.Answer;
import gw.raskleyka.pojo.Question;
import gw.raskleyka.pojo.Questionary;
import gw.raskleyka.pojo.QuestionaryAnswers;

import java.util.List;

import retrofit2.Response;

public class QuestionaryActivity extends AppCompatWithToolbarActivity {

    private ListView mListItems;
    private View mLayoutContent;
    private View mProgressView;
    private View mLayoutProgress;
    private View mTextEmpty;

    /**
     * Stays null until UpdateView receives a non-empty question list, so submit can only read
     * answers after a successful load.
     */
    private QuestionListAdapter _adapter = null;
    private Button btnSubmit;
    /**
     * Read from the launching intent in onCreate and sent as the argument of getQuestionary.
     */
    private Long _questionaryId;
    private TextView tvProgress;
    /**
     * Records the show flag from the last call to either showProgress overload.
     */
    private Boolean _isProgressScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionary);


        mLayoutContent = findViewById(R.id.layoutContent);
        mProgressView = findViewById(R.id.progressBar);
        mLayoutProgress = findViewById(R.id.layoutProgress);

        tvProgress = (TextView) findViewById(R.id.tvProgress);

        mTextEmpty = findViewById(R.id.tvNoTasks);
        mListItems = (ListView) findViewById(R.id.lvItems);
        // Hides the keyboard when the scroll state changes and moves focus to the content layout,
        // but only while a view has focus and the input method is active.
        mListItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide the soft keyboard while scrolling
                InputMethodManager imm = (InputMethodManager) QuestionaryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && QuestionaryActivity.this.getCurrentFocus() != null)
                {
                    imm.hideSoftInputFromWindow(QuestionaryActivity.this.getCurrentFocus().getWindowToken(), 0);
                    mLayoutContent.requestFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added here in onCreate, before UpdateView sets the adapter,
        // so the submit button sits after the last question row.
        View footerView =  inflater.inflate(R.layout.questionary_footer, null, false);
        mListItems.addFooterView(footerView);

        btnSubmit = (Button) footerView.findViewById(R.id.btnSubmit1);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is reused as the result, so its original extras, including
                // the questionary id, go back together with the answers.
                Intent intent = getIntent();


                if (_adapter != null) {
                    // return answers if filled OK
                    QuestionaryAnswers answers = _adapter.getAnswers();

                    // Age is checked before completeness, so an invalid age is reported even when
                    // other answers are also missing; either failure keeps the activity open.
                    if (!answers.checkAge()) {
                        // wrong age
                        DialogHelper.ShowError(QuestionaryActivity.this, "Введите корректный возраст!");
                        return;
                    }

                    if (!answers.AllAnswered()) {
                        // not all answered
                        DialogHelper.ShowError(QuestionaryActivity.this, "Введите ответы на ВСЕ вопросы!");
                        return;
                    }

                    Bundle resBundle = new Bundle();

                    resBundle.putSerializable(QuestionaryActivity.this.getString(R.string.tag_bundle_answers), answers);
                    intent.putExtras(resBundle);
                }

                // When _adapter is null, because the load failed or returned no questions, this
                // still reports RESULT_OK, and the intent carries no answers extra.
                QuestionaryActivity.this.setResult(RESULT_OK, intent);
                QuestionaryActivity.this.finish();
            }
        });

        InstantiateActionBar(getString(R.string.title_questionary));

        // load questionary id
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong gives 0 when the key is absent; the primitive is then autoboxed into the
        // Long field.
        _questionaryId = bundle.getLong(getString(R.string.tag_questionary_id));

        LoadQuestionary();
    }

    Context getContext() {
        return this;
    }

    private void LoadQuestionary() {
        // load from WS

        showProgress(true, "Загрузка анкеты");
        // Retrofit's enqueue runs the call off the main thread and delivers onResponse or
        // onFailure on the main thread, where the views can be changed.
        _serviceHolder.getApiService(false).getQuestionary(_questionaryId).enqueue(new retrofit2.Callback<Questionary>() {
            @Override
            public void onResponse(retrofit2.Call<Questionary> call, Response<Questionary> res) {
                Questionary questionary = null;
                // isSuccessful covers every 2xx code. A 200 takes the body, a 204 leaves
                // questionary null, and any other 2xx shows an error. Non-2xx codes go to the
                // outer else branch.
                if (res.isSuccessful()) {
                    // fill listview with data
                    if (res.code() == 200) {
                        questionary = res.body();
                        int listSize = questionary.getQuestions().size();
                        Log.i("GW", "Received questions: " + listSize);
                    }
                    else if (res.code() == 204) {
                        // empty answer - questionary is empty
                        Log.i("GW", "CODE 204: empty questionary");

                    } else {
                        DialogHelper.ShowErrorWithCode(getContext(), R.string.msg_error_code_on_tasks_request, res.code());
                        Log.e("GW", res.message());
                    }
                } else {
                    DialogHelper.ShowErrorWithCode(getContext(), R.string.msg_error_request_failed, res.code());
                    Log.e("GW", res.errorBody().toString());
                }
                Log.i("GW", "Start updating list adapter");
                showProgress(false);
                // Progress is hidden before the list is filled. When questionary is null (a 204 or
                // an error), UpdateView changes no views.
                UpdateView(questionary);

            }

            @Override
            public void onFailure(retrofit2.Call<Questionary> call, Throwable t) {
                // something went completely wrong (e.g. no internet connection)
                DialogHelper.ShowError(getContext(), R.string.msg_error_request_failed);
                Log.e("GW", "Failure on get questionary");

                // On a transport failure the list is never filled, and the user sees only the
                // error dialog over an empty screen.
                showProgress(false);
            }
        });

    }

    /**
     * Changes the given list in place. For example, 5 server questions become 8, numbered 1 to 8,
     * with the full name, age and gender questions first. SendAnswersTask skips the first three
     * answers because these questions take those places.
     */
    void InsertHeaderQuestions(List<Question> questions) {
        // # 1 Fill fio
        Question questFio = new Question(1, "ФИО");

        // # 2 Fill age
        Question questAge = new Question(1, "Возраст");

        // # 3 SEX
        Question questGender = new Question(2, "Пол");
        // Gender has two fixed choices with ids 1 and 2; the first two header questions get no
        // answers.
        questGender.AddAnswer(new Answer(1L, "М"));
        questGender.AddAnswer(new Answer(2L, "Ж"));

        // Each insert goes to index 0, so adding them in reverse order leaves the final order as
        // full name, age, gender.
        questions.add(0, questGender);
        questions.add(0, questAge);
        questions.add(0, questFio);

        // update numbers
        for (int i = 0; i < questions.size() ; i++) {
            questions.get(i).setNumber(i + 1);
        }
    }

    void UpdateView(Questionary questionary) {
        List<Question> entities = null;
        if (questionary != null) {
            entities = questionary.getQuestions();
        }

        // local processing
        if (entities != null) {
            // An empty but non-null list shows the empty-state text. A null list, from a null
            // questionary or null questions, changes nothing.
            if (!(entities.size() > 0)) {
                mListItems.setVisibility(View.GONE);
                mTextEmpty.setVisibility(View.VISIBLE);
            } else {
                // insert additional data questions
                InsertHeaderQuestions(entities);

                _adapter = new QuestionListAdapter(this, entities);

                mListItems.setAdapter(_adapter);
                mListItems.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show, String title) {
        _isProgressScreen = show;
        // This overload also passes tvProgress and the title text, so the overlay shows a caption;
        // the overload without a title does not pass them.
        ProgressBarViewHelper.showProgress(this, show, mProgressView, mLayoutContent, mLayoutProgress, tvProgress, title);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        _isProgressScreen = show;
        ProgressBarViewHelper.showProgress(this, show, mProgressView, mLayoutContent, mLayoutProgress);
    }

    @Override
    public void onBackPressed() {
        // No data intent is set, so the caller gets RESULT_CANCELED with no extras.
        this.setResult(RESULT_CANCELED);
        this.finish();
    }
}
