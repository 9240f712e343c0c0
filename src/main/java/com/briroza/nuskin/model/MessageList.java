package com.briroza.nuskin.model;

/**
 * 消息中心列表中的一条消息 (问卷或设备未激活).
 */
public class MessageList {

	private String id;
	/**
	 * Id of the thing the message is about, e.g. the survey result a question message opens.
	 */
	private String typeId;
	private String title;
	private String content;
	private String username;
	/**
	 * Creation time in epoch millis, as text.
	 */
	private String createDate;
	/**
	 * "0" unread, "1" read.
	 */
	private String isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Convert with Long.parseLong before formatting. Null or non-numeric text throws
	 * NumberFormatException.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Compare as text, e.g. "1".equals(getIsRead()). A null value, as from a missing field,
	 * matches neither "0" nor "1".
	 */
	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
