/*
 * Drives a questionnaire end to end. From a task point it opens the questionnaire, fills the list
 * rows, and checks focus handling and the age and completeness messages. It then feeds the result
 * back to the task screen and checks what the backend received. The other tests cover a non-200
 * reply to the questionnaire request and the rules of QuestionaryAnswers directly.
 */
package gw.raskleyka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import gw.raskleyka.pojo.QuestionaryAnswers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class QuestionaryTest extends AppTestBase {

    /**
     * Rows are the ListView's visible children, so row indexes work only because the tall test
     * screen lays them all out.
     */
    private static EditText answer(ListView items, int row) {
        return (EditText) items.getChildAt(row).findViewById(R.id.etAnswer);
    }

    @Test
    public void answersAreCheckedReturnedAndPosted() throws Exception {
        login();
        TaskFragmentActivity task = Robolectric.buildActivity(TaskFragmentActivity.class,
                new Intent(app, TaskFragmentActivity.class).putExtra("id", 303L)).setup().get();
        waitFor(() -> task.findViewById(R.id.btnAddPoint).isEnabled());
        click(task, R.id.btnAddPoint);
        // The add-queue button appears only after the new point is created.
        waitFor(() -> task.findViewById(R.id.btnAddQueue).getVisibility() == View.VISIBLE);
        click(task, R.id.btnAddQueue);
        // The questionnaire is started for a result; its intent is reused below to build the
        // screen and to return its result.
        ShadowActivity.IntentForResult toQuestionary = shadowOf(task).getNextStartedActivityForResult();

        QuestionaryActivity questionary = Robolectric.buildActivity(QuestionaryActivity.class,
                toQuestionary.intent).setup().get();
        ListView items = (ListView) questionary.findViewById(R.id.lvItems);
        // There are six rows once the questions have loaded from the backend.
        waitFor(() -> items.getChildCount() == 6);
        answer(items, 0).requestFocus();
        answer(items, 0).setText("Петров Петр");
        answer(items, 0).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // IME_ACTION_NEXT on the first field leaves the focus there.
        assertTrue(answer(items, 0).hasFocus());
        // from the last field back to the first, then the rows are laid out again
        answer(items, 3).requestFocus();
        answer(items, 0).requestFocus();
        ((BaseAdapter) ((HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        waitFor(() -> !items.isLayoutRequested());
        // The focus survives the adapter refresh and the relayout.
        assertTrue(answer(items, 0).hasFocus());
        answer(items, 1).setText("3");
        // The first radio button of row 2 later arrives as sex "1".
        items.getChildAt(2).findViewById(R.id.rbAnswer1).performClick();
        answer(items, 3).setText("Хлеб");

        click(questionary, R.id.btnSubmit1);
        // An age of 3 is below the accepted range of 6 to 120, and it is rejected before
        // completeness is checked.
        assertEquals("Введите корректный возраст!", lastMessage());
        answer(items, 1).setText("35");
        click(questionary, R.id.btnSubmit1);
        // Row 4, a choice question, is still unanswered.
        assertEquals("Введите ответы на ВСЕ вопросы!", lastMessage());
        items.getChildAt(4).findViewById(R.id.rbAnswer2).performClick();
        click(questionary, R.id.btnSubmit1);
        assertTrue(questionary.isFinishing());

        shadowOf(task).receiveResult(toQuestionary.intent, shadowOf(questionary).getResultCode(),
                shadowOf(questionary).getResultIntent());
        // Feeding the result back makes the task screen post the completed questionnaire and then
        // one answer per question; this waits until both answers are stored and the progress
        // layout is hidden.
        waitFor(() -> backend.completed.size() == 1
                && backend.completed.values().iterator().next().getAsJsonArray("answers").size() == 2
                && task.findViewById(R.id.layoutProgress).getVisibility() != View.VISIBLE);
        JsonObject completed = backend.completed.values().iterator().next();
        assertEquals("Петров Петр", completed.get("full_name").getAsString());
        assertEquals("35", completed.get("age").getAsString());
        assertEquals("1", completed.get("sex").getAsString());
        // Questionnaire 7 belongs to task 303 in the backend's data, and point is the id the task
        // screen got for its new point.
        assertEquals("7", completed.get("questionary").getAsString());
        assertEquals(String.valueOf(task._currentPointId), completed.get("point").getAsString());
        // Only the questionnaire's own questions, 71 and 72, go as answers; name, age and sex
        // travel as fields of the completed record.
        assertEquals("[{\"questionary_question\":71,\"text\":\"Хлеб\"},{\"questionary_question\":72,\"text\":\"Раз в неделю\"}]",
                completed.getAsJsonArray("answers").toString());

        // Cutting the connection on the answer endpoint makes a second submission report that not
        // every answer was sent.
        replaceReply("/api_v1/questionary/completed/answer/", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        shadowOf(task).receiveResult(toQuestionary.intent, shadowOf(questionary).getResultCode(),
                shadowOf(questionary).getResultIntent());
        waitFor(() -> "Не все ответы анкеты отправлены".equals(lastMessage()));
    }

    @Test
    public void unexpectedReplyToTheQuestionaryShowsTheError() throws Exception {
        // A 202 is not 200, so the questionnaire screen treats it as a failure and shows the code.
        replaceReply("/api_v1/questionary/7", new MockResponse().setResponseCode(202).setBody("{}"));
        login();
        QuestionaryActivity questionary = Robolectric.buildActivity(QuestionaryActivity.class, new Intent(app,
                QuestionaryActivity.class).putExtra(app.getString(R.string.tag_questionary_id), 7L)).setup().get();
        waitFor(() -> questionary.findViewById(R.id.layoutProgress).getVisibility() != View.VISIBLE);
        assertEquals(app.getString(R.string.msg_error_code_on_tasks_request) + " (код 202)", lastMessage());
    }

    @Test
    public void answerRules() {
        QuestionaryAnswers answers = new QuestionaryAnswers();
        answers.Init(3);
        assertFalse(answers.AllAnswered());
        answers.SetAnswer(0, 0L, "Петров Петр");
        answers.SetAnswer(1, 0L, "5");
        answers.SetAnswer(2, 7, 0L, "Ж");
        // Index 3 lies past the three rows given to Init; getAnswersCount stays 3, and this text
        // reads back empty.
        answers.SetAnswer(3, 0L, "вне анкеты");
        assertTrue(answers.AllAnswered());
        assertEquals(3, answers.getAnswersCount());
        // The age passes only as a number from 6 to 120 inclusive; "5", "121" and words fail.
        assertFalse(answers.checkAge());
        answers.SetAnswer(1, 0L, "6");
        assertTrue(answers.checkAge());
        answers.SetAnswer(1, 0L, "120");
        assertTrue(answers.checkAge());
        answers.SetAnswer(1, 0L, "121");
        assertFalse(answers.checkAge());
        answers.SetAnswer(1, 0L, "тридцать");
        assertFalse(answers.checkAge());
        // The gender follows the chosen position of row 2: position 7 gives "2" and position 6
        // gives "1".
        assertEquals("2", answers.getGender());
        answers.SetAnswer(2, 6, 0L, "М");
        assertEquals("1", answers.getGender());
        assertEquals(6, answers.getAnswerPosition(2));
        // A text answer has no chosen position, so it reads as -1.
        assertEquals(-1, answers.getAnswerPosition(3));
        assertEquals("", answers.getAnswerText(3));
    }
}
