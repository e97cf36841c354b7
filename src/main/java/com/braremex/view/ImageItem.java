/*
 * Serializable holder for one image's id, thumbnail path, full path and selection flag.
 */
package com.braremex.view;

import java.io.Serializable;

/**
 * 图片信息实体
 *
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
