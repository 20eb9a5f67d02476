package gw.raskleyka.pojo;

/**
 * One choice of a choice question.
 */
public class Answer {
    /**
     * Maps to the JSON keys id and text.
     */
    private Long id;
    private String text;

    public Answer(Long id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
