/*
 * Holds the profile shown for a user page: identity, nickname, occupation, introduction, avatar,
 * interest, a follow flag and a set of activity counts. Every value is a String stored exactly as
 * passed to its setter. Nothing is derived or validated here, so a missing value is simply null.
 */
package com.braremex.bean;

/**
 * 用户主页信息的bean
 */
public class People {
	private String uid;
	/**
	 * Follow state as text. This class does not interpret it, so callers compare it against
	 * whatever values their data uses.
	 */
	private String is_attention;
	private String nickname;
	private String occupation;
	private String introduction;
	private String avatar;
	private String interest;
	/**
	 * The counts are Strings. Displaying them needs no conversion, but arithmetic or numeric
	 * ordering needs parsing. A null count prints as "null" when concatenated.
	 */
	private String article_num;
	private String attention_num;
	private String fans_num;
	private String join_num;
	private String collect_num;
	private String crowd_num;
	private String tender_num;
	private String bid_num;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getArticle_num() {
		return article_num;
	}

	public void setArticle_num(String article_num) {
		this.article_num = article_num;
	}

	public String getAttention_num() {
		return attention_num;
	}

	public void setAttention_num(String attention_num) {
		this.attention_num = attention_num;
	}

	public String getFans_num() {
		return fans_num;
	}

	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}

	public String getJoin_num() {
		return join_num;
	}

	public void setJoin_num(String join_num) {
		this.join_num = join_num;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

	public void setCrowd_num(String crowd_num) {
		this.crowd_num = crowd_num;
	}

	public void setTender_num(String tender_num) {
		this.tender_num = tender_num;
	}

	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}
}
