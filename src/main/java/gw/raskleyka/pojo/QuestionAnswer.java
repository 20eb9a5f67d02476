/*
 * Serializable record of one answer; questionId and selectedPosition of -1 mark it as unfilled.
 */
package gw.raskleyka.pojo;

import java.io.Serializable;

public class QuestionAnswer implements Serializable{
    public QuestionAnswer(){
        questionId=-1L;
        selectedPosition=-1;
        answer="";
    }
    public Long questionId;
    public Integer selectedPosition;
    public String answer;
}
