/*
 * A top-level category with an id, a name and its list of OccupationDetail subcategories. subclass
 * stays null until set, so callers iterating it must check first.
 */
package com.braremex.bean;

import java.util.ArrayList;

/**
 * 职业/兴趣大类的bean
 */
public class Occupation {
	private String b_id;
	private String b_name;
	private ArrayList<OccupationDetail> subclass;

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public ArrayList<OccupationDetail> getSubclass() {
		return subclass;
	}

	public void setSubclass(ArrayList<OccupationDetail> subclass) {
		this.subclass = subclass;
	}
}
