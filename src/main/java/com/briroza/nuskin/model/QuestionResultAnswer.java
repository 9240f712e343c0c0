/*
 * One chosen answer in a result, holding id, sign, option type, image URL and value text; unlike
 * QuestionAnswer it has no selection flag. Every field is null until set, and no setter checks its
 * input.
 */
package com.briroza.nuskin.model;

public class QuestionResultAnswer {
	private String chsId;
	private String chsSign;
	private String optionType;
	private String imgUrl;
	private String chsValue;
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getOptionType() {
		return optionType;
	}
	public void setOptionType(String optionType) {
		this.optionType = optionType;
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
	
	

}
