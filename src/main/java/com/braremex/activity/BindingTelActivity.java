/*
 * Shows which phone number the saved user has bound and opens BindingTelDetailActivity to bind it.
 * initWidget fills the label from SPUtils' stored user, onClick starts the detail screen with
 * request code 100, and onActivityResult shows the returned tel extra when that screen ends with
 * RESULT_OK.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.bean.User;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class BindingTelActivity extends BaseActivity implements
		OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;

	private TextView tv_num;
	private Button bt_ok;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_tel);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BindingTel");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BindingTel");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);

		tv_num = (TextView) findViewById(R.id.tv_num);
		bt_ok = (Button) findViewById(R.id.bt_ok);

		tv_title_middle.setText("手机绑定");
		// The username is treated as the bound phone number; when it is empty, both the label and
		// the button switch to the unbound wording.
		if (!StringUtils.isEmpty(user.getUsername())) {
			tv_num.setText("已绑定的手机号：" + user.getUsername());
		} else {
			tv_num.setText("未绑定手机");
			bt_ok.setText("绑定手机号");
		}
		iv_title_left.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			Intent intent = new Intent(this, BindingTelDetailActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only request 100 with RESULT_OK updates the label, so a cancelled detail screen leaves the
	 * text as it was; the stored user is not read again here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				String tel = data.getStringExtra("tel");
				tv_num.setText("已绑定的手机号：" + tel);
			}
			break;

		default:
			break;
		}
	}
}
