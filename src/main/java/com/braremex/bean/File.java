/*
 * Holds an image's id and URL. Its name matches java.io.File, so code using both must fully
 * qualify one of them.
 */
package com.braremex.bean;

/**
 * 文件(图片)的bean
 */
public class File {
	private String pic_id;
	private String url;

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
