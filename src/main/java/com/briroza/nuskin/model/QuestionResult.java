/*
 * Result of a questionnaire: a list of QuestionResultTotal entries, each with a question name, an
 * answer id and a list of QuestionResultAnswer items.
 */
package com.briroza.nuskin.model;

import java.util.List;

public class QuestionResult {
	private List<QuestionResultTotal> ques;

	public List<QuestionResultTotal> getQues() {
		return ques;
	}
	public void setQues(List<QuestionResultTotal> ques) {
		this.ques = ques;
	}

	/**
	 * Declared without static, so building one needs an enclosing QuestionResult, as in result.new
	 * QuestionResultTotal().
	 */
	public class QuestionResultTotal{
		private String questionName;
		private List<QuestionResultAnswer> chsans;
		private String questionAnsId;
		public String getQuestionName() {
			return questionName;
		}
		public void setQuestionName(String questionName) {
			this.questionName = questionName;
		}
		public List<QuestionResultAnswer> getChsans() {
			return chsans;
		}
		public void setChsans(List<QuestionResultAnswer> chsans) {
			this.chsans = chsans;
		}
		public String getQuestionAnsId() {
			return questionAnsId;
		}
		public void setQuestionAnsId(String questionAnsId) {
			this.questionAnsId = questionAnsId;
		}

	}

}
