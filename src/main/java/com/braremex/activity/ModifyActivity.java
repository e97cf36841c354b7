/*
 * Changes the login password. onClick requires both fields to be non-empty, then queues an
 * AbTaskItem. Its get() posts the old and new password with the stored access token, and its
 * update() shows the server message. On result "succeed", update() also saves the new password
 * through SPUtils and closes the screen. result and message are fields shared by the two
 * callbacks: get() fills them and update() reads them.
 */
package com.braremex.activity;

import android.os.Bundle;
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
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改登录密码（URL_MODIFY_PSWD）：原密码、新密码。成功后存下新密码的加盐散列（"pswd"，绑定社交账号时核对）。
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private EditText et_old, et_pswd;
	private Button bt_ok;
	private User user;
	/**
	 * Defaults that remain when the request or the parsing fails: no result and a
	 * connection-failure message.
	 */
	private String result = "", message = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		// Read once; modify() appends its access token to the endpoint URL.
		user = SPUtils.getuser(this);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume here pair with the page end and pause in onPause.
		MobclickAgent.onPageStart("Modify");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Modify");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("修改密码");
		et_old = (EditText) findViewById(R.id.et_old);
		et_pswd = (EditText) findViewById(R.id.et_pswd);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		iv_title_left.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_ok:
			final String old = et_old.getText().toString().trim();
			final String pswd = et_pswd.getText().toString().trim();
			// Checked after trimming, so whitespace-only input is rejected too.
			if ("".equals(old) || "".equals(pswd)) {
				Toast.makeText(this, "输入为空！", 1000).show();
				break;
			}
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				public void get() {
					modify(old, pswd);
				}

				public void update() {
					Toast.makeText(ModifyActivity.this, message, 1000).show();
					// Any other result, including the default "" after a failure, only shows the
					// message and keeps the screen open.
					if ("succeed".equals(result)) {
						SPUtils.putpswd(ModifyActivity.this, pswd);
						finish();
					}
				}
			};
			AbTaskQueue.getInstance().execute(item);
			break;
		}
	}

	/**
	 * Posts oldpassword and password to the endpoint with the token appended. Any exception
	 * (network, bad JSON, missing key) is only logged. Because message is read before result, a
	 * reply without "result" updates message but leaves result unchanged.
	 */
	private void modify(String old, String pswd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oldpassword", old));
		params.add(new BasicNameValuePair("password", pswd));
		try {
			JSONObject jsonObj = new JSONObject(WebUtitle.doPost(Consts.URL_MODIFY_PSWD + user.getAccess_token(), params));
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
