/*
 * A friend's uid, name and avatar. Friends objects can be serialized, for example into an Intent
 * or Bundle.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 好友的bean
 */
public class Friends implements Serializable {
	/**
	 * Fixed explicitly, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
