/*
 * Gathers survey answers: one investigation id and, for each question, its id with the list of
 * chosen chsIds.
 */
package com.briroza.nuskin.model;

import java.util.List;

public class QuestionSurveyParam {

    private String investigationId;  //问题ID

    private List<QuestionAnswers> questions;  //答案ID

    public String getInvestigationId() {
        return investigationId;
    }

    public void setInvestigationId(String investigationId) {
        this.investigationId = investigationId;
    }

    public List<QuestionAnswers> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionAnswers> questions) {
        this.questions = questions;
    }

    /**
     * Non-static inner class, so each entry needs an enclosing QuestionSurveyParam, as in
     * param.new QuestionAnswers(); chsIds can hold several ids for one question.
     */
    public class QuestionAnswers{

        private String questionId;
        private List<String> chsIds;

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public List<String> getChsIds() {
            return chsIds;
        }

        public void setChsIds(List<String> chsIds) {
            this.chsIds = chsIds;
        }
    }

}
