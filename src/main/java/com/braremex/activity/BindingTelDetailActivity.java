/*
 * Binds a new phone number to the logged-in account in two steps. The code button checks the
 * number's format, starts a 60-second countdown that disables the button, and asks the server for
 * an SMS code. The confirm button posts the number together with the code. Both requests run on
 * AbTaskQueue and report back through the shared result and message fields, and each request
 * resets those fields before its call. On success the number is saved under "username" and
 * returned to the caller as the "tel" extra with RESULT_OK.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定新手机号：短信验证码（URL_GETSMSCODE2），绑定（URL_CHANGEMOBILE）。成功后存为 "username" 并返回 "tel"。
 */
public class BindingTelDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private EditText et_tel, et_yzm;
	private Button bt_getyzm, bt_ok;
	/**
	 * Created once in onCreate, so every code request restarts the same timer: 60000 ms in 1000 ms
	 * ticks.
	 */
	private TimeCount time;
	/**
	 * Loaded once in onCreate; its access token is appended to both request URLs.
	 */
	private User user;
	/**
	 * Written by getYzm and bind, then read in the update callbacks. Both fields are reset before
	 * each call so an earlier success cannot be reported for a later failed call.
	 */
	private String result = "", message = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_tel_detail);
		user = SPUtils.getuser(this);
		time = new TimeCount(60000, 1000);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BindingTelDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BindingTelDetail");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("绑定手机号");
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		bt_getyzm = (Button) findViewById(R.id.bt_getyzm);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		iv_title_left.setOnClickListener(this);
		bt_getyzm.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The number is read before the switch so that both anonymous listeners capture the same
		// final value.
		final String tel = et_tel.getText().toString().trim();
		AbTaskItem item = new AbTaskItem();
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			return;
		case R.id.bt_getyzm:
			if (!StringUtils.isMobileNO(tel)) {
				Toast.makeText(this, "手机号码有误！", 1000).show();
				return;
			}
			// The countdown starts before the request is sent, so the button stays disabled for
			// the full minute even if sending the code fails.
			time.start();
			item.listener = new AbTaskListener() {
				public void get() {
					getYzm(tel);
				}

				public void update() {
					// Only failures are shown; a successful code request stays silent.
					if (!"succeed".equals(result)) {
						Toast.makeText(BindingTelDetailActivity.this, message, 1000).show();
					}
				}
			};
			break;
		case R.id.bt_ok:
			final String yzm = et_yzm.getText().toString().trim();
			// This branch checks only for empty input; the number's format is checked only when a
			// code is requested.
			if ("".equals(tel) || "".equals(yzm)) {
				Toast.makeText(this, "输入为空！", 1000).show();
				return;
			}
			item.listener = new AbTaskListener() {
				public void get() {
					bind(tel, yzm);
				}

				public void update() {
					Toast.makeText(BindingTelDetailActivity.this, message, 1000).show();
					if ("succeed".equals(result)) {
						SPUtils.put(BindingTelDetailActivity.this, "username", tel);
						Intent intent = new Intent();
						intent.putExtra("tel", tel);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			};
			break;
		default:
			return;
		}
		AbTaskQueue.getInstance().execute(item);
	}

	private void getYzm(String tel) {
		result = "";
		message = "链接失败";
		// Parsing stops at the first failing step. If either key is missing or the reply is not
		// JSON, result stays empty and update treats the request as failed.
		String s = WebUtitle.doGet(Consts.URL_GETSMSCODE2 + user.getAccess_token() + "&mobile=" + tel + "&verify_type=3");
		try {
			JSONObject jsonObj = new JSONObject(s);
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bind(String tel, String yzm) {
		result = "";
		message = "连接失败";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", tel));
		params.add(new BasicNameValuePair("verify_code", yzm));
		try {
			// Same reply handling as getYzm: result becomes "succeed" only when both keys parse.
			JSONObject jsonObj = new JSONObject(WebUtitle.doPost(Consts.URL_CHANGEMOBILE + user.getAccess_token(), params));
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取验证码按钮倒计时 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			bt_getyzm.setText("获取");
			// Runs when the 60 s expire and makes the button usable again.
			bt_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_getyzm.setClickable(false);
			// Uses integer division, so 42500 ms remaining shows "42秒".
			bt_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
