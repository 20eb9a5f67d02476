package gw.raskleyka.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 2 is a choice among the answers, any other type a free text. The header questions made by
 * the app have no server id, so theirs stays 0.
 */
public class Question {
    private long id;
    private int type;
    private String question;
    private List<Answer> answers;
    private int number;

    /**
     * For questions the app builds itself. id and number stay 0 until set, and answers start as an
     * empty, growable list.
     */
    public Question(int type, String question) {
        this.type = type;
        this.question = question;
        this.answers = new ArrayList<Answer>();
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<Answer> getAnswers() {
        return answers;
    }

    public void AddAnswer(Answer answer) {
        answers.add(answer);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
