/*
 * One selectable answer option of a question: id, option type, image URL, value and sign text plus
 * a selection flag, all kept as plain mutable fields without checks.
 */
package com.briroza.nuskin.model;

public class QuestionAnswer {

	private String chsId;
	private String optionType;
	private String imgUrl;
	private String chsValue;
	private String chsSign;
	/**
	 * Defaults to false; the getter is isSelect and the setter is setIsSelect.
	 */
	private boolean isSelect;

	public String getOptionType() {
		return optionType;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getChsValue() {
		return chsValue;
	}

	public void setChsValue(String chsValue) {
		this.chsValue = chsValue;
	}

	public String getChsId() {
		return chsId;
	}

	public void setChsId(String chsId) {
		this.chsId = chsId;
	}

	public String getChsSign() {
		return chsSign;
	}

	public void setChsSign(String chsSign) {
		this.chsSign = chsSign;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
