/*
 * The questionnaire as the server sends it, with its ordered questions.
 */
package gw.raskleyka.pojo;

import java.util.List;

public class Questionary {
    private Long id;
    private List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }
}
