/*
 * Holds one bid entry: the bidder's avatar, nickname and id, the posting time and content, its
 * ranking and its support count. Every value is a String passed through its accessors unchanged.
 */
package com.braremex.bean;

/**
 * 中标/竞标的bean
 */
public class Bid {
	private String avatar;
	/**
	 * Ranking, like support_count, is text. Sorting or summing needs explicit parsing, since
	 * compared as strings "10" comes before "9".
	 */
	private String ranking;
	private String nickname;
	private String create_at;
	private String post_content;
	private String support_count;
	private String create_by;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public String getSupport_count() {
		return support_count;
	}

	public void setSupport_count(String support_count) {
		this.support_count = support_count;
	}

	public String getCreate_by() {
		return create_by;
	}

	public void setCreate_by(String create_by) {
		this.create_by = create_by;
	}
}
