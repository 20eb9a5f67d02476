/*
 * Binds questionnaire questions to list rows and collects the answers in a QuestionaryAnswers
 * object, which callers read through getAnswers. Questions of type 2 show a RadioGroup of preset
 * answers. All others show a free-text EditText. Rows are recycled, so each bind first resets the
 * row and then replays the answer stored for that position. Focus tracking through onFocusChange
 * and reclaimFocus tries to keep an edited text field focused when its row is rebound. A shared
 * editor-action listener handles the keyboard's Done, Next and Go keys.
 */
package gw.raskleyka.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gw.raskleyka.R;
import gw.raskleyka.pojo.Answer;
import gw.raskleyka.pojo.Question;
import gw.raskleyka.pojo.QuestionaryAnswers;

import java.util.List;

public class QuestionListAdapter extends ArrayAdapter<Question> implements View.OnFocusChangeListener {

    private Context _context;

    /**
     * Holds one answer slot per list position. The constructor sizes it to the question count, and
     * every read and write below is keyed by position.
     */
    private QuestionaryAnswers _answers =
            new QuestionaryAnswers();

    /**
     * The time a text field last lost focus, and the position it was bound to. reclaimFocus uses
     * them to give focus back after that row is rebound.
     */
    private long mTextLostFocusTimestamp;
    private int mTextLostFocusPosition = -1;
    /**
     * Holds the text field bound most recently, which is overwritten on each free-text bind.
     */
    private EditText mText;

    public QuestionListAdapter(Context context, List<Question> items) {
        super(context, R.layout.item_question, items);
        _context = context;
        // Sizes the store once. If the item list later grows, new positions are not added here.
        _answers.Init(items.size());
    }

    public QuestionaryAnswers getAnswers() {
        return _answers;
    }

    private static class ViewHolder {
        TextView question;
        TextView number;
        EditText answer;
        RadioGroup answers;

        long id;

        public void removeTextWatcher() {
            if (textChangedListener != null) {
                answer.removeTextChangedListener(textChangedListener);
            }
        }

        public void setTextWatcher(TextWatcher watcher) {
            textChangedListener = watcher;
            answer.addTextChangedListener(textChangedListener);
        }

        /**
         * Marks the button at that index as selected, but only when the index is not -1 and is
         * below the number of buttons in the group.
         */
        public void setRadioSelected(int position) {
            if (answers.getChildCount() > position) {
                if (position != -1) {
                    View radio = answers.getChildAt(position);
                    radio.setSelected(true);
                }
            }
        }

        /**
         * The old watcher is removed before setText. Otherwise, writing the stored answer into a
         * recycled field would fire the watcher of the row it showed before and save this text
         * under that other position.
         */
        public void setText(String text, TextWatcher watcher) {
            removeTextWatcher();

            answer.setText(text);

            setTextWatcher(watcher);
        }

        private TextWatcher textChangedListener = null;
    }

    private void reclaimFocus(View v, long timestamp) {
        // Focus is taken back only when it was lost less than 250 ms ago, as happens when the list
        // rebinds a row under an active edit. -1 means never; regaining focus resets it.
        if (timestamp != -1 && (System.currentTimeMillis() - timestamp) < 250){
            v.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every text field is tracked with the position that BindView put in its tag; focus taken
        // by another field is not given back.
        if(!hasFocus) {
            mTextLostFocusTimestamp = System.currentTimeMillis();
            // The Integer tag comes from BindView, so the recorded position is the row this field
            // showed when it lost focus.
            mTextLostFocusPosition = (Integer) v.getTag();
        } else {
            mTextLostFocusTimestamp = -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Views are only inflated and wired here. Recycled views reuse their holder and the
        // editor-action listener they already have.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question, parent, false);
            convertView.setClickable(false);

            viewHolder.answer = (EditText) convertView.findViewById(R.id.etAnswer);
            viewHolder.answer.setOnEditorActionListener(onEditorAction);
            viewHolder.answers = (RadioGroup) convertView.findViewById(R.id.rgAnswers);
            viewHolder.question =(TextView) convertView.findViewById(R.id.tvQuestion);
            viewHolder.number =(TextView) convertView.findViewById(R.id.tvNumber);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BindView(position, viewHolder);

        return convertView;
    }

    private void BindView(final int position, final ViewHolder viewHolder) {
        Question entity = getItem(position);
        viewHolder.id = entity.getId();
        viewHolder.question.setText(entity.getQuestion());
        viewHolder.number.setText(String.valueOf(entity.getNumber()));

        // Only type 2 gets the radio group. Every other type value is treated as free text.
        if(entity.getType() == 2) {

            viewHolder.answer.setVisibility(View.GONE);

            // Buttons come fixed in the layout. With four buttons and two answers, the first two
            // show answer text and the last two are hidden. Answers beyond the number of buttons
            // are never shown.
            for (int i = 0; i < viewHolder.answers.getChildCount(); i++) {
                RadioButton rdbtn = (RadioButton) viewHolder.answers.getChildAt(i);
                // Если ответ существует
                if (i < entity.getAnswers().size()) {
                    rdbtn.setVisibility(View.VISIBLE);
                    Answer answer = entity.getAnswers().get(i);
                    rdbtn.setText(answer.getText());
                } else {
                    // Если ответы закончились то скрываем остальные
                    rdbtn.setVisibility(View.GONE);
                }
            }

            // clearCheck runs while the listener from this view's previous position is still
            // attached. That listener gets -1 and ignores it, so nothing is written to the old
            // position.
            viewHolder.answers.clearCheck();

            viewHolder.answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    int id = group.getCheckedRadioButtonId();
                    if (id != -1) {
                        // Get selected radio button from radioGroup
                        RadioButton rdbtn = (RadioButton) group.findViewById(id);
                        if(rdbtn != null) {
                            // Set answer
                            _answers.SetAnswer(position, id, viewHolder.id, rdbtn.getText().toString());
                            Log.d("GW", "Set for id " + id + "checkedId" + checkedId
                                    + " text " + rdbtn.getText().toString());
                        } else {
                            Log.d("GW", "Null for id " + id + "checkedId" + checkedId);
                        }
                    }
                }
            });
            // Set saved state
            int rdbtnId = _answers.getAnswerPosition(position);
            // check() fires the listener just attached, which saves the same answer for this
            // position again.
            if(rdbtnId != -1) {
                viewHolder.answers.check(rdbtnId);
            }

            viewHolder.answers.setVisibility(View.VISIBLE);
            viewHolder.answers.refreshDrawableState();

        } else {

            viewHolder.answers.setVisibility(View.GONE);
            viewHolder.answer.setVisibility(View.VISIBLE);

            // The position is stored in the tag so onFocusChange can tell which row lost focus.
            mText = viewHolder.answer;
            mText.setTag(position);
            mText.setOnFocusChangeListener(this);
            // Focus returns only to the row that lost it, and only within the 250 ms window.
            if (position == mTextLostFocusPosition)
                reclaimFocus(mText, mTextLostFocusTimestamp);

            // The watcher captures this bind's position, so each keystroke overwrites that
            // position's text answer.
            viewHolder.setText(_answers.getAnswerText(position), new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            _answers.SetAnswer(position, viewHolder.id, s.toString());
                            Log.d("GW", "Click on et " + s.toString());
                        }
                    }
            );
        }
    }

    private TextView.OnEditorActionListener onEditorAction =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // A null event means a soft-keyboard action. Done hides the keyboard, while
                    // Next and Go are also consumed. Any other action returns false so the system
                    // handles it.
                    if (event == null) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Hide the soft keyboard on Done
                            InputMethodManager imm = (InputMethodManager)getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
                            return handled;
                        }
                    } else {
                        // With a key event, only IME_NULL, as sent by a hardware Enter, is
                        // consumed. Both key-down and key-up return true, and every other action
                        // returns false.
                        if (actionId != EditorInfo.IME_NULL) {
                            return handled;
                        }
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                    }
                    return true;
                }
            };
}
