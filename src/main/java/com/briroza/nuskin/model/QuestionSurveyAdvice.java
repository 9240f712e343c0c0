/*
 * Serializable holder for the advice shown after a survey: general suggestion text plus separate
 * aerobic and anaerobic exercise recommendations, all plain strings with no checks.
 */
package com.briroza.nuskin.model;

import java.io.Serializable;

/**
 * 答题建议内容
 */
public class QuestionSurveyAdvice implements Serializable {

    /**
     * Main advice text; the two exercise fields below are kept apart from it.
     */
    private String suggestContent;
    private String aerobicExercise;//有氧运动
    private String anaerobicExercise;//无氧运动

    public String getSuggestContent() {
        return suggestContent;
    }

    public void setSuggestContent(String suggestContent) {
        this.suggestContent = suggestContent;
    }

    public String getAerobicExercise() {
        return aerobicExercise;
    }

    public void setAerobicExercise(String aerobicExercise) {
        this.aerobicExercise = aerobicExercise;
    }

    public String getAnaerobicExercise() {
        return anaerobicExercise;
    }

    public void setAnaerobicExercise(String anaerobicExercise) {
        this.anaerobicExercise = anaerobicExercise;
    }
}
