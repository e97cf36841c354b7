/*
 * Pairs an int type with a display name for one share dialog entry.
 */
package com.braremex.bean;

public class ShareDialogItemInfo {
	public ShareDialogItemInfo(){
		
	}
	
	public ShareDialogItemInfo(int type,String name){
		this.type = type;
		this.name = name;
	}
	public int type;
	public String name;
}
