/*
 * A survey question: its id, its display text and its list of QuestionAnswer options (chs). The
 * setters store the given list as is.
 */
package com.briroza.nuskin.model;

import java.util.ArrayList;

/**
 * A survey question and its answer options.
 */
public class Question {

	private String questionId;
	private String questionName;
	/**
	 * Declared as ArrayList rather than List, so callers of setChs must pass that concrete type.
	 */
	private ArrayList<QuestionAnswer> chs;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public ArrayList<QuestionAnswer> getChs() {
		return chs;
	}

	public void setChs(ArrayList<QuestionAnswer> chs) {
		this.chs = chs;
	}
}
