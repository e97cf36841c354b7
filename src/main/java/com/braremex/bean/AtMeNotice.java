/*
 * Carries one mention notice: the sender's id, nickname and avatar, the time and content, the
 * article id, and an attached Idea object. Accessors store and return values unchanged, and every
 * field except idea is a String.
 */
package com.braremex.bean;

/**
 * @我的通知的bean
 */
public class AtMeNotice {
	private String article_id;
	private String send_id;
	private String nickname;
	private String avatar;
	private String create_at;
	private String content;
	/**
	 * A nested object rather than an id; it stays null until setIdea is called.
	 */
	private Idea idea;

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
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

	public Idea getIdea() {
		return idea;
	}

	public void setIdea(Idea idea) {
		this.idea = idea;
	}
}
