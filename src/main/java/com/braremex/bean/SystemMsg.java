/*
 * One system message. SystemMsgListAdapter shows content and create_at in each row. message_type
 * and article_id are carried with the message but not displayed by that adapter. All four are
 * Strings kept as set.
 */
package com.braremex.bean;

/**
 * 系统消息的bean
 */
public class SystemMsg {
	private String message_type;
	private String article_id;
	private String content;
	private String create_at;

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}
}
