/*
 * Holds two text values, investigation and noactive, each null until set, with plain getters and
 * setters and no checks.
 */
package com.briroza.nuskin.model;

public class MessageCenterHasRemind {

	private String investigation;
	private String noactive;

	public String getInvestigation() {
		return investigation;
	}

	public void setInvestigation(String investigation) {
		this.investigation = investigation;
	}

	public String getNoactive() {
		return noactive;
	}

	public void setNoactive(String noactive) {
		this.noactive = noactive;
	}
}
