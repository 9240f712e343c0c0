/*
 * Serializable summary combining an answer object, success and summary text, and three
 * QuestionSurveyAdviceIntent items. Java serialization writes the nested objects too, so each
 * referenced type must itself be Serializable; QuestionSurveyAdviceIntent is.
 */
package com.briroza.nuskin.model;

import java.io.Serializable;

/**
 * 答题总结
 */

public class QuestionSurveyAdviceTotal implements Serializable {

    private QuestionSurveyAdvice answer;

    /**
     * Success is text, not a boolean, so callers compare its contents.
     */
    private String success;

    private String suggestS;//总结提示语

    /**
     * The three advice items share one type, and each stays null until set.
     */
    private QuestionSurveyAdviceIntent dietNew; //饮食建议

    private QuestionSurveyAdviceIntent productNew;//产品建议

    private QuestionSurveyAdviceIntent motionNew;//运动建议

    public QuestionSurveyAdviceIntent getDietNew() {
        return dietNew;
    }

    public void setDietNew(QuestionSurveyAdviceIntent dietNew) {
        this.dietNew = dietNew;
    }

    public QuestionSurveyAdviceIntent getMotionNew() {
        return motionNew;
    }

    public void setMotionNew(QuestionSurveyAdviceIntent motionNew) {
        this.motionNew = motionNew;
    }

    public QuestionSurveyAdviceIntent getProductNew() {
        return productNew;
    }

    public void setProductNew(QuestionSurveyAdviceIntent productNew) {
        this.productNew = productNew;
    }

    public String getSuggestS() {
        return suggestS;
    }

    public void setSuggestS(String suggestS) {
        this.suggestS = suggestS;
    }


    public QuestionSurveyAdvice getAnswer() {
        return answer;
    }

    public void setAnswer(QuestionSurveyAdvice answer) {
        this.answer = answer;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
