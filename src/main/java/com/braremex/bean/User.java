/*
 * Holds the full record of one user account. It covers identity and access token, profile text
 * (nickname, sex, birthday, age, occupation, interest, introduction, city, real name), contact
 * details, account creation and login metadata, status, and activity counts. Every field is a
 * String. Each setter stores its argument as given, null included, and each getter returns it
 * unchanged, so nothing is parsed, validated or derived inside the class.
 */
package com.braremex.bean;

/**
 * 用户的bean
 */
public class User {
	private String avatar;
	/**
	 * A credential string carried with the user record. This class stores it like any other field,
	 * without masking or expiry handling.
	 */
	private String access_token;
	private String uid;
	private String nickname;
	/**
	 * interest and interest_name are set independently; changing one never updates the other. The
	 * same holds for occupation and occupation_name.
	 */
	private String interest;
	private String username;
	private String create_at;
	private String updated_at;
	private String create_from;
	private String email;
	private String qqnum;
	private String weixinnum;
	private String sinanum;
	private String sex;
	/**
	 * birthday and age are separate fields, so setting one leaves the other as it was.
	 */
	private String birthday;
	private String age;
	private String occupation;
	private String introduction;
	private String client;
	private String create_ip;
	/**
	 * Login times are Strings. Comparing login_time with last_login_time is a text comparison
	 * unless the caller parses them.
	 */
	private String login_time;
	private String last_login_time;
	private String login_ip;
	/**
	 * Account status as text, not interpreted here.
	 */
	private String status;
	/**
	 * The counts are text. Totals or numeric ordering need parsing first, and a null count
	 * concatenates as "null".
	 */
	private String article_num;
	private String attention_num;
	private String fans_num;
	private String interest_name;
	private String occupation_name;
	private String city;
	private String realname;
	private String address;
	private String mobile;
	private String join_num;
	private String collect_num;
	private String crowd_num;
	private String tender_num;
	private String bid_num;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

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

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getCreate_from() {
		return create_from;
	}

	public void setCreate_from(String create_from) {
		this.create_from = create_from;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The accessor pair uses QQnum casing. JavaBeans introspection therefore names this property
	 * "QQnum", not "qqnum", which matters to tools that map properties by name.
	 */
	public String getQQnum() {
		return qqnum;
	}

	public void setQQnum(String qqnum) {
		this.qqnum = qqnum;
	}

	public String getWeixinnum() {
		return weixinnum;
	}

	public void setWeixinnum(String weixinnum) {
		this.weixinnum = weixinnum;
	}

	public String getSinanum() {
		return sinanum;
	}

	public void setSinanum(String sinanum) {
		this.sinanum = sinanum;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthdayd() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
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

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getCreate_ip() {
		return create_ip;
	}

	public void setCreate_ip(String create_ip) {
		this.create_ip = create_ip;
	}

	public String getLogin_time() {
		return login_time;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public String getLogin_ip() {
		return login_ip;
	}

	public void setLogin_ip(String login_ip) {
		this.login_ip = login_ip;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getInterest_name() {
		return interest_name;
	}

	public void setInterest_name(String interest_name) {
		this.interest_name = interest_name;
	}

	public String getOccupation_name() {
		return occupation_name;
	}

	public void setOccupation_name(String occupation_name) {
		this.occupation_name = occupation_name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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
