/*
 * Shows the settings menu with notice, account and about entries plus a back arrow. Account
 * settings open for a result under request code 100, and an RESULT_OK answer closes this screen
 * too; the about entry opens MyWebView on the about page.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * @describe 设置界面
 */
public class NewSetActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private LinearLayout ll_notice;
	private LinearLayout ll_account;
	private LinearLayout ll_aboutus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set1);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking pairs this start with the onPageEnd call under the same name in onPause.
		MobclickAgent.onPageStart("Set");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Set");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("设置");
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);

		iv_title_left.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
		ll_account.setOnClickListener(this);
		ll_aboutus.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_title_left:// 退出
			finish();
			break;
		case R.id.ll_notice:// 通知设置
			Intent intent_notice = new Intent(NewSetActivity.this,
					SetNoticeActivity.class);
			startActivity(intent_notice);
			break;
		case R.id.ll_account:// 账户设置
			Intent intent_account = new Intent(NewSetActivity.this,
					SetAccountActivity.class);
			// Request code 100 is the value onActivityResult matches to recognise this screen's
			// answer.
			startActivityForResult(intent_account, 100);
			break;
		case R.id.ll_aboutus:// 关于我们
			Intent intent_about = new Intent(NewSetActivity.this,
					MyWebView.class);
			// The address goes in the "url" extra, which MyWebView trims and loads.
			intent_about.putExtra("url", "http://www.sample-portal.example/app_about.html");
			startActivity(intent_about);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
		case 100:
			// Only RESULT_OK from account settings closes this screen; a cancelled or other result
			// leaves settings open.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
