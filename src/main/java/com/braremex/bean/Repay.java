/*
 * Describes one reward tier: its amount, copy limits, reward text, type, time, a single file value
 * and a choice flag, all as strings set through paired getters and setters. Unlike the list fields
 * in Idea, return_file here is one String. Nothing is validated, so any field may be null.
 */
package com.braremex.bean;

/**
 * 回报档次的bean
 * 
 */
public class Repay {
     
	private String return_id;          //回报档次编号
	private String set_money;          //支持金额
	private String set_copies;         //限制份数
	private String support_return;     //支持回报简介
	private String type;               //回报档次类型
	private String return_at;          //回报时间
	private String return_file;        //返回的文件
	/**
	 * Unlabelled counterpart to set_copies; this class keeps no rule linking the two values.
	 */
	private String support_copies;
	/**
	 * A string flag; callers compare its text to test whether the tier is chosen.
	 */
	private String ischoice;           //当前回报档次是否被选择
	public String getReturn_id() {
		return return_id;
	}
	public void setReturn_id(String return_id) {
		this.return_id = return_id;
	}
	public String getSet_money() {
		return set_money;
	}
	public void setSet_money(String set_money) {
		this.set_money = set_money;
	}
	public String getSet_copies() {
		return set_copies;
	}
	public void setSet_copies(String set_copies) {
		this.set_copies = set_copies;
	}
	public String getSupport_return() {
		return support_return;
	}
	public void setSupport_return(String support_return) {
		this.support_return = support_return;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getReturn_at() {
		return return_at;
	}
	public void setReturn_at(String return_at) {
		this.return_at = return_at;
	}
	public String getReturn_file() {
		return return_file;
	}
	public void setReturn_file(String return_file) {
		this.return_file = return_file;
	}
	
	
	public String getSupport_copies() {
		return support_copies;
	}
	public void setSupport_copies(String support_copies) {
		this.support_copies = support_copies;
	}
	
	
	
	public String getIschoice() {
		return ischoice;
	}
	public void setIschoice(String ischoice) {
		this.ischoice = ischoice;
	}
	
	
	
}
