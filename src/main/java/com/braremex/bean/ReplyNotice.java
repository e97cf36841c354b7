/*
 * Carries one reply notice: the sender's id, nickname and avatar, the time and text of the reply,
 * the comment it answers, join and support-money values, a message id and an attached Idea object.
 * Values pass through the accessors unchanged.
 */
package com.braremex.bean;

/**
 * 回复我的通知的bean
 */
public class ReplyNotice {
	/**
	 * A nested object, null until setIdea is called.
	 */
	private Idea idea;
	private String send_id;
	private String nickname;
	private String avatar;
	private String create_at;
	private String content;
	private String join;
	/**
	 * The amount is text; any arithmetic on it needs parsing first.
	 */
	private String support_money;
	/**
	 * Holds the replied-to comment as a single String, not as a nested object.
	 */
	private String parent_comment;
	private String message_id;

	public Idea getIdea() {
		return idea;
	}

	public void setIdea(Idea idea) {
		this.idea = idea;
	}

	public String getSend_id() {
		return send_id;
	}

	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getJoin() {
		return join;
	}

	public void setJoin(String join) {
		this.join = join;
	}

	public String getSupport_money() {
		return support_money;
	}

	public void setSupport_money(String support_money) {
		this.support_money = support_money;
	}

	public String getParent_comment() {
		return parent_comment;
	}

	public void setParent_comment(String parent_comment) {
		this.parent_comment = parent_comment;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
}
