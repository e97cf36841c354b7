/*
 * Holds one idea or topic record as a flat data bean: every scalar value, including counts, money
 * amounts, progress and flags, is kept as a String, so callers parse and null-check before any
 * arithmetic or test. Two kinds of attachment lists hang off it, file entries and reward tiers
 * held as Repay objects, and each is stored and returned by reference. No constructor sets
 * anything, so every field stays null until its setter runs. It declares Parcelable, with
 * describeContents reporting no special contents.
 */
package com.braremex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 创意的bean
 * 
 */
public class Idea implements Parcelable {
	
	/**
	 * Left null until setId is called; nothing here checks that it is unique or non-empty.
	 */
	private String id;                 //编号
	private String post_title;         //标题
	private String post_content;       //创意简介
	private String create_by;          //创建人
	private String create_at;          //发布时间
	/**
	 * The three counters below are text, not numbers: a caller adding one must parse, increment
	 * and store the result back as a String.
	 */
	private String support_count;      //支持数
	private String unsupport_count;    //抵制数
	private String comment_count;      //评论数
	private String nickname;           //创建者的昵称
	private String avatar;             //创建者头像
	/**
	 * Reference to the caller's list, not a copy; null until setFile is called.
	 */
	private ArrayList<File> file;      //文件
	private String comment_status;     //评论是否开启
	/**
	 * Money, progress and remaining-time values are also strings, so any comparison of received
	 * with needed amounts is done by callers after parsing.
	 */
	private String receive_money;      //已获得支持金额
	private String need_money;         //需要的众筹金额
	/**
	 * The is_ fields and comment_status are string flags rather than booleans; their true and
	 * false values are not fixed by this class, so callers compare text.
	 */
	private String is_finish;          //是否完成
	private String is_attention;       //是否是我关注
	private String rate;               //众筹进度
	private String havetime;           //剩余时间
	private String supportnum;         //参与人数
	private String article_type;       //  1为正常，2为商家添加
	private String is_tender ;         //判断我是否参与过
	private String is_support;         //判断是支持还是反对
	private String tender_id;          //咨询编号
	private String idea_content;       //点子的回复
	private String propose;            //议题简介
	private String propose_id;         //议题编号
	
	private String interest_type;  //议题的相关兴趣
	private String interest_name;  //兴趣的名字

	private String content;        //议题的简介
	/**
	 * Count of reward tiers as text; nothing ties it to the size of the repay list, so the two can
	 * disagree.
	 */
	private String reward_num;     //回报档次的数量
	private String finish_at;      //议题的发起成功时间
	private String need_time;      //动议议题有效期
	
	/**
	 * Held and returned by reference like file, and null until setReturn_file runs.
	 */
	private ArrayList<File> return_file;        //返回的文件的多张照片
	private ArrayList<Repay> repay;        //回报档次的集合
		
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public String getCreate_by() {
		return create_by;
	}

	public void setCreate_by(String create_by) {
		this.create_by = create_by;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getSupport_count() {
		return support_count;
	}

	public void setSupport_count(String support_count) {
		this.support_count = support_count;
	}

	public String getUnsupport_count() {
		return unsupport_count;
	}

	public void setUnsupport_count(String unsupport_count) {
		this.unsupport_count = unsupport_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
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

	
	
	/**
	 * Returns the stored list itself, so adding or removing items through it changes this bean.
	 */
	public ArrayList<File> getFile() {
		return file;
	}

	/**
	 * Keeps the caller's list, so later edits by the caller show through getFile.
	 */
	public void setFile(ArrayList<File> file) {
		this.file = file;
	}

	
	
	public String getComment_status() {
		return comment_status;
	}

	public void setComment_status(String comment_status) {
		this.comment_status = comment_status;
	}

	
	
	
	/**
	 * Returned unparsed; formatting such as currency or decimals is left to the caller.
	 */
	public String getReceive_money() {
		return receive_money;
	}

	public void setReceive_money(String receive_money) {
		this.receive_money = receive_money;
	}

	
	
	public String getNeed_money() {
		return need_money;
	}

	public void setNeed_money(String need_money) {
		this.need_money = need_money;
	}

	
	
	
	public String getIs_finish() {
		return is_finish;
	}

	public void setIs_finish(String is_finish) {
		this.is_finish = is_finish;
	}

	
	
	
	public String getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(String is_attention) {
		this.is_attention = is_attention;
	}

	
	
	
	/**
	 * Returned as stored; this class does not derive it from receive_money and need_money.
	 */
	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getHavetime() {
		return havetime;
	}

	public void setHavetime(String havetime) {
		this.havetime = havetime;
	}

	
	
	
	public String getSupportnum() {
		return supportnum;
	}

	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	
	
	
	public String getArticle_type() {
		return article_type;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	
	
	
	public String getIs_tender() {
		return is_tender;
	}

	public void setIs_tender(String is_tender) {
		this.is_tender = is_tender;
	}

	
	
	
	public String getIs_support() {
		return is_support;
	}

	public void setIs_support(String is_support) {
		this.is_support = is_support;
	}

	
	public String getTender_id() {
		return tender_id;
	}

	public void setTender_id(String tender_id) {
		this.tender_id = tender_id;
	}

	
	public String getIdea_content() {
		return idea_content;
	}

	public void setIdea_content(String idea_content) {
		this.idea_content = idea_content;
	}

	

	public String getPropose() {
		return propose;
	}

	public void setPropose(String propose) {
		this.propose = propose;
	}

	
	public String getPropose_id() {
		return propose_id;
	}

	public void setPropose_id(String propose_id) {
		this.propose_id = propose_id;
	}

	
	public String getInterest_type() {
		return interest_type;
	}

	public void setInterest_type(String interest_type) {
		this.interest_type = interest_type;
	}

	
	public String getInterest_name() {
		return interest_name;
	}

	public void setInterest_name(String interest_name) {
		this.interest_name = interest_name;
	}

	
	
	
	public String getNeed_time() {
		return need_time;
	}

	public void setNeed_time(String need_time) {
		this.need_time = need_time;
	}

	
	
	
	public String getFinish_at() {
		return finish_at;
	}

	public void setFinish_at(String finish_at) {
		this.finish_at = finish_at;
	}

	
	
	
	public String getReward_num() {
		return reward_num;
	}

	public void setReward_num(String reward_num) {
		this.reward_num = reward_num;
	}

	
	
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	
	/**
	 * The same by-reference rule as getFile applies to this list.
	 */
	public ArrayList<File> getReturn_file() {
		return return_file;
	}

	public void setReturn_file(ArrayList<File> return_file) {
		this.return_file = return_file;
	}

	
	

	/**
	 * Returns the live repay list; it may be null if setRepay was never called.
	 */
	public ArrayList<Repay> getRepay() {
		return repay;
	}

	public void setRepay(ArrayList<Repay> repay) {
		this.repay = repay;
	}

	/**
	 * Zero tells Android the flattened form holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
