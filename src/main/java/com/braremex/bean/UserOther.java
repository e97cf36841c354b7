/*
 * A compact summary of another user: id, nickname, avatar, occupation name, article and fan
 * counts, and a follow flag. These match the per-user fields that Wallet carries, all as Strings.
 */
package com.braremex.bean;

/**
 * 其他用户的bean
 */
public class UserOther {
	private String uid;
	private String nickname;
	private String article_num;
	private String fans_num;
	private String occupation_name;
	private String avatar;
	/**
	 * Follow flag as text; callers compare it, this class does not interpret it.
	 */
	private String is_attention;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getArticle_num() {
		return article_num;
	}

	public void setArticle_num(String article_num) {
		this.article_num = article_num;
	}

	public String getFans_num() {
		return fans_num;
	}

	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}

	public String getOccupation_name() {
		return occupation_name;
	}

	public void setOccupation_name(String occupation_name) {
		this.occupation_name = occupation_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}
}
