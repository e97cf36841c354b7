/*
 * Groups ImageItem entries under a bucket name; count is not tied to imageList.
 */
package com.braremex.bean;

import com.braremex.view.ImageItem;

import java.util.List;

public class ImageBucket {
	  public int count = 0;
	  public String bucketName;
	  public List<ImageItem> imageList;
}
