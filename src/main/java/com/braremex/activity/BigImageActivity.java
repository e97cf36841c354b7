/*
 * Shows the image at the "url" extra full screen through Universal Image Loader, and closes when
 * that extra is missing or empty.
 */
package com.braremex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.braremex.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigImageActivity extends Activity {
	private ImageView iv_bigimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		iv_bigimage = (ImageView) findViewById(R.id.iv_bigimage);
		String url = getIntent().getStringExtra("url");
		if (StringUtils.isEmpty(url)) {
			finish();
		} else {
			ImageLoader.getInstance().displayImage(url, iv_bigimage);
		}
	}

	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void bigimagequxiao(View view) {
		finish();
	}
}
