/*
 * One wallet entry: a transaction amount with its sign text and description, plus the counterpart
 * user's id, nickname, avatar, occupation name and counts. WalletListAdapter reads every field
 * except id and user_id to fill a row.
 */
package com.braremex.bean;

/**
 * 钱包明细的bean
 */
public class Wallet {
	private String id;
	/**
	 * The amount is text. The adapter shows symbol followed by it, so "+" and "20" display as
	 * "+20". No numeric formatting happens here.
	 */
	private String deal_money;
	/**
	 * Shown as its own line of text in the wallet row.
	 */
	private String admire;
	private String symbol;
	private String user_id;
	private String nickname;
	private String article_num;
	private String fans_num;
	private String occupation_name;
	private String avatar;

	public void setId(String id) {
		this.id = id;
	}

	public String getDeal_money() {
		return deal_money;
	}

	public void setDeal_money(String deal_money) {
		this.deal_money = deal_money;
	}

	public String getAdmire() {
		return admire;
	}

	public void setAdmire(String admire) {
		this.admire = admire;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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
}
