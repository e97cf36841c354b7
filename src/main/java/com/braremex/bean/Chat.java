/*
 * Carries one private message: the sender's id, nickname and avatar, the content, a read status, a
 * message id and the creation time. All values are Strings kept exactly as set.
 */
package com.braremex.bean;

/**
 * 私信的bean
 */
public class Chat {
	private String send_id;
	private String nickname;
	private String content;
	/**
	 * Held as raw text; this class gives its values no meaning.
	 */
	private String read_status;
	private String message_id;
	private String create_at;
	private String avatar;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRead_status() {
		return read_status;
	}

	public void setRead_status(String read_status) {
		this.read_status = read_status;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
