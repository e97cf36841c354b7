/*
 * Shows a fixed screen: after setting its layout it finds the title bar and three row views, sets
 * the title text and sends every click to one onClick, where only the left title icon does
 * anything, by closing the screen.
 */
package com.braremex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntroductActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private LinearLayout ll_introduct,ll_feedback,ll_weixin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initWidget();
	}
	
	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("关于我们");
		ll_introduct = (LinearLayout) findViewById(R.id.ll_introduct);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		iv_title_left.setOnClickListener(this);
		ll_introduct.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on the three rows also reach this switch. They match no case, so they fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.iv_title_left:
			IntroductActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
