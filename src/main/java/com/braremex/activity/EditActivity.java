/*
 * Shows a publishing menu that sends the user to one of two editors with an explicit intent: the
 * share entry opens EditShareActivity and the activity entry opens EditDoActivity, each on top of
 * this screen. The close cross and the title-bar back icon both finish the screen. Page start and
 * end are reported to MobclickAgent analytics on resume and pause under the page name "Edit".
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.bean.User;
import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class EditActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle, tv_title_right;
	private TextView tv_share;
	private TextView tv_do;
	private ImageView iv_x;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		user = SPUtils.getuser(this);
		initWidget();
	}

	public void onResume() {
		super.onResume();
		// The page name "Edit" here must match the one passed to onPageEnd in onPause so the two
		// calls pair up.
		MobclickAgent.onPageStart("Edit");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Edit");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initWidget() {

		iv_title_left = (ImageView) this.findViewById(R.id.iv_title_left);
		tv_title_right = (TextView) this.findViewById(R.id.tv_title_right);
		tv_title_middle = (TextView) this.findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("发布");
		// The right title slot has no action on this screen; GONE hides it and also gives up its
		// layout space.
		tv_title_right.setVisibility(View.GONE);

		tv_share = (TextView) this.findViewById(R.id.tv_share);
		tv_do = (TextView) this.findViewById(R.id.tv_do);
		iv_x = (ImageView) this.findViewById(R.id.iv_x);

		iv_title_left.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_do.setOnClickListener(this);
		iv_x.setOnClickListener(this);//iv_x=setOnClickListener,执行finish

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:// 发布分享
			// 采用显示意图，显示转跳到EditShareActivity.class
			Intent intent_edit_share = new Intent(EditActivity.this,
					EditShareActivity.class);
			startActivity(intent_edit_share);

			break;
		case R.id.tv_do:// 发布活动
			Intent intent_edit_do = new Intent(EditActivity.this,
					EditDoActivity.class);
			startActivity(intent_edit_do);

			break;
		case R.id.iv_x://叉叉，关闭当前页面
			 finish();
			break;
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}
	

}
