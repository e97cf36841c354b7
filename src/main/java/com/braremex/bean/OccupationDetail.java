/*
 * One subcategory entry: an id and a name, both Strings held unchanged.
 */
package com.braremex.bean;

/**
 * 职业/兴趣小类的bean
 */
public class OccupationDetail {
	private String sub_id;
	private String sub_name;

	public String getSub_id() {
		return sub_id;
	}

	public void setSub_id(String sub_id) {
		this.sub_id = sub_id;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}
}
