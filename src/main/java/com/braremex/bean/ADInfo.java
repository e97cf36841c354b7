/*
 * Holds one banner entry: an image URL, a target URL, an article type and id, and further
 * descriptive, scheduling and flag fields. Text fields are plain Strings that are neither parsed
 * nor validated. The two booleans default to false until their setters run.
 */
package com.braremex.bean;

/**
 * 广告的bean
 */
public class ADInfo {
	private String targetUrl;
	private String article_type;
	private String article_id;
	private String id;
	private String date;
	private String title;
	private String topicFrom;
	private String topic;
	/**
	 * BannerFragment's pager reads this for the page at the same index in its list and loads it
	 * into that page's ImageView.
	 */
	private String imgUrl;
	private boolean isAd;
	/**
	 * Start and end times are kept as text; no date parsing or range check happens in this class.
	 */
	private String startTime;
	private String endTime;
	private boolean available;

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getArticle_type() {
		return article_type;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicFrom(String topicFrom) {
		this.topicFrom = topicFrom;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIsAd(boolean isAd) {
		this.isAd = isAd;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
