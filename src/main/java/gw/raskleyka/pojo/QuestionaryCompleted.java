package gw.raskleyka.pojo;

/**
 * Reply to a posted questionnaire; its id is what each answer refers to.
 */
public class QuestionaryCompleted {
    private Long id;

    /**
     * Null when the reply has no id key.
     */
    public Long getId() {
        return id;
    }
}
