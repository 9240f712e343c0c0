/*
 * Plain holder for the details of a device-not-activated message: the user's avatar and name, when
 * product use began, and the message body. Every field is kept as a string and none is checked.
 */
package com.briroza.nuskin.model;

/**
 * 设备未激活消息详情
 */
public class MessageNoActiveDetail {

	private String headPic;
	private String username;
	/**
	 * Start of product use in epoch millis, as text.
	 */
	private String useProdDate;
	private String content;

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUseProdDate() {
		return useProdDate;
	}

	public void setUseProdDate(String useProdDate) {
		this.useProdDate = useProdDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
