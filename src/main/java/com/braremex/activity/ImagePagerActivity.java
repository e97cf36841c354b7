/*
 * Full-screen image viewer. onCreate reads the URL array, and initWidget builds one ImageView per
 * URL, loads it through ImageLoader and wraps all of them in a ViewPagerAdapter. A page listener
 * keeps the "n/total" counter in step, and tapping any image closes the screen.
 */
package com.braremex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.adapter.ViewPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：逐页显示 "image_urls"，从 "image_index" 开始；点图片关闭。
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager vp_image;
	private TextView tv_index;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// urls must be set before initWidget, which iterates over it and uses its length for the
		// counter.
		urls = getIntent().getStringArrayExtra("image_urls");
		initWidget();
	}

	@Override
	public void initWidget() {
		vp_image = (ViewPager) findViewById(R.id.vp_image);
		tv_index = (TextView) findViewById(R.id.tv_index);
		List<View> views = new ArrayList<View>();
		for (String url : urls) {
			ImageView iv = new ImageView(this);
			ImageLoader.getInstance().displayImage(url, iv);
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			views.add(iv);
		}
		vp_image.setAdapter(new ViewPagerAdapter(views));
		vp_image.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_index.setText((position + 1) + "/" + urls.length);
			}
		});
		// Without image_index the pager starts at page 0. The counter is written here as well
		// because onPageSelected does not fire when the pager stays on its current page, as with
		// index 0; index 2 of 5 URLs shows "3/5".
		int index = getIntent().getIntExtra("image_index", 0);
		vp_image.setCurrentItem(index);
		tv_index.setText((index + 1) + "/" + urls.length);
	}
}
