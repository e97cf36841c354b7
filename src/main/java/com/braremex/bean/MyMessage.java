/*
 * Wraps one message response: result and message text, paging meta and a list of Idea items.
 */
package com.braremex.bean;

import java.util.ArrayList;

/**
 * 获取的消息词条
 * 
 */
public class MyMessage {
	public String result;
	public String message;
	public Meta meta;
	public ArrayList<Idea> items;
	
	
	

	/**
	 * Leaves meta out of the string and prints items through the list's own toString.
	 */
	@Override
	public String toString() {
		return "MyMessage [result=" + result + ", message=" + message
				+ ", items=" + items + "]";
	}

}
