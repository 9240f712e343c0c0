/*
 * One page of message-center entries: the page's MessageList items plus lastPage, a text flag that
 * tells the caller whether more pages follow.
 */
package com.briroza.nuskin.model;

import java.util.List;

/**
 * 消息列表的一页
 */
public class MessageListTotal {

	private List<MessageList> list;
	/**
	 * "true" on the last page.
	 */
	private String lastPage;

	public List<MessageList> getList() {
		return list;
	}

	public void setList(List<MessageList> list) {
		this.list = list;
	}

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}
}
