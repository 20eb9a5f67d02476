/*
 * Holds a fixed-length list of questionnaire answers indexed by question number, and reads fixed
 * meanings from entries 0, 1 and 2. Init must run before any other method, since the list is null
 * until then. The setters log and ignore indexes past the end. AllAnswered treats any entry whose
 * questionId is still negative as unanswered, and it returns true for an empty list.
 */
package gw.raskleyka.pojo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionaryAnswers implements Serializable{
    public QuestionaryAnswers(){

    }

    public ArrayList<QuestionAnswer> answers;
    public void Init(int nQuestions){
        // The argument only sets capacity, so the logged size is 0; the loop then fills the list
        // with blank answers.
        answers= new ArrayList<QuestionAnswer>(nQuestions);
        Log.d("GW","AnswersSize="+answers.size()+" nq="+nQuestions);
        for(int i=0;i<nQuestions;i++){
            answers.add(new QuestionAnswer());
        }
    }

    public void SetAnswer(int number,Long questionId,String answer){
        if(number>=answers.size()){
            Log.d("GW", "number " + number + " >= nansw " + answers.size());

        }else {
            answers.get(number).questionId = questionId;
            answers.get(number).answer = answer;
        }
    }

    public void SetAnswer(int number,int selectedPosition,Long questionId,String answer){
        if(number>=answers.size()){
            Log.d("GW", "number " + number + " >= nansw " + answers.size());
        }else
        {
            answers.get(number).questionId=questionId;
            answers.get(number).answer=answer;
            answers.get(number).selectedPosition=selectedPosition;
        }
    }

    public int getAnswersCount(){
        return answers.size();
    }

    public String getFio(){
        return answers.get(0).answer;
    }

    public String getAge(){
        return answers.get(1).answer;
    }

    public  boolean checkAge(){
        String age=getAge();
        boolean result=false;
        try{
            int nage=Integer.parseInt(age);
            // Accepts ages 6 to 120: "5" and "121" fail, "6" passes, and non-numeric text gives
            // false.
            if(nage>5&&nage<121) result=true;
        }catch (NumberFormatException e){}
        return  result;
    }

    public String getGender(){
        // Returns "1" only for an exact match with the literal, and "2" otherwise, including for
        // empty or null answers.
        return "М".equals(answers.get(2).answer)?"1":"2";
    }

    public String getAnswerText(int position){
        if(position>=answers.size()){
            Log.d("GW", "position " + position + " >= nansw " + answers.size());
            return "";
        }else
            return answers.get(position).answer;
    }

    public int getAnswerPosition(int position){
        if(position>=answers.size()){
            Log.d("GW", "position " + position + " >= nansw " + answers.size());
            return -1;
        }else
            return answers.get(position).selectedPosition;
    }

    /**
     * Unlike the other getters, this one has no range check, so an index past the end throws
     * IndexOutOfBoundsException.
     */
    public Long getAnswerQuestionId(int position){
            return answers.get(position).questionId;
    }

    public boolean AllAnswered(){
        boolean result=true;
        for(int i=0;i<answers.size();i++){
            if(answers.get(i).questionId<0){
                result=false;
                break;
            }
        }
        return result;
    }


}
