/*
 * Shows the About Us screen: a title bar whose left icon closes the activity, and three rows that
 * each open MyWebView with a page address under the "url" extra. initWidget binds the views and
 * registers the activity as the single click listener for all four, and onClick dispatches on the
 * view id.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private LinearLayout ll_introduct,ll_sina,ll_weixin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// initWidget must follow setContentView, because findViewById only finds views in the
		// layout that has already been set.
		initWidget();
	}

	@Override
	public void initWidget() {
		iv_title_left=(ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle=(TextView)findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("关于我们");
		ll_introduct=(LinearLayout)findViewById(R.id.ll_introduct);
		ll_sina=(LinearLayout)findViewById(R.id.ll_sina);
		ll_weixin=(LinearLayout)findViewById(R.id.ll_weixin);
		
		iv_title_left.setOnClickListener(this);
		ll_introduct.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each row builds its own Intent and passes the page to MyWebView under the "url" key; ids
		// with no case fall through to default and do nothing.
		Intent intent_introduct,intent_sina,intent_weixin;
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.ll_introduct:
			intent_introduct=new Intent(AboutUsActivity.this,MyWebView.class);
			intent_introduct.putExtra("url", "http://app.example/introduce.html");
			startActivity(intent_introduct);
			break;
		case R.id.ll_sina:
			intent_sina=new Intent(AboutUsActivity.this,MyWebView.class);
			intent_sina.putExtra("url", "http://app.example/introduce.html");
			startActivity(intent_sina);
			break;
		case R.id.ll_weixin:
			intent_weixin=new Intent(AboutUsActivity.this,MyWebView.class);
			intent_weixin.putExtra("url", "http://app.example/introduce.html");
			startActivity(intent_weixin);
			break;
		default:
			break;
		}
		
	}

}
