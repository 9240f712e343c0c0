/*
 * Response body of the survey request. success is a text flag, msg explains a failure, and
 * investigation nests the survey id with its questions. Investigation is a static nested class, so
 * it can be built without an outer QuestionTotal.
 */
package com.briroza.nuskin.model;

import java.util.List;

/**
 * 问卷: the answer to the survey request.
 */
public class QuestionTotal {

	/**
	 * Compared as text, with "true" meaning the request worked.
	 */
	private String success;
	/**
	 * Message shown when success is not "true".
	 */
	private String msg;
	private Investigation investigation;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Investigation getInvestigation() {
		return investigation;
	}

	public void setInvestigation(Investigation investigation) {
		this.investigation = investigation;
	}

	/**
	 * 问卷及其问题
	 */
	public static class Investigation {

		private String investigationId;
		private List<Question> questions;

		public String getInvestigationId() {
			return investigationId;
		}

		public void setInvestigationId(String investigationId) {
			this.investigationId = investigationId;
		}

		public List<Question> getQuestions() {
			return questions;
		}

		public void setQuestions(List<Question> questions) {
			this.questions = questions;
		}
	}
}
