/*
 * Sends a withdrawal request. The "money" extra is shown as the balance text exactly as passed.
 * After both inputs are checked to be non-empty, an AbTaskItem posts the amount and the account
 * with the stored access token. get() fills the shared result and message fields. update() shows
 * the message and, on "succeed", sets RESULT_OK and closes the screen.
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
 * 提现（URL_Withdraw）：金额和支付宝账号；"money" 是钱包显示的余额（如 "¥12.50"）。余额不足由服务器拒绝。
 */
public class TakeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle, tv_money;
	private EditText et_money, et_account;
	private Button bt_ok;
	private User user;
	private String result = "", message = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take);
		user = SPUtils.getuser(this);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Take");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Take");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("提现");
		tv_money = (TextView) findViewById(R.id.tv_money);
		// A missing extra is concatenated as the text "null".
		tv_money.setText("可提现余额：" + getIntent().getStringExtra("money"));
		et_money = (EditText) findViewById(R.id.et_money);
		et_account = (EditText) findViewById(R.id.et_account);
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
			final String money = et_money.getText().toString().trim();
			final String account = et_account.getText().toString().trim();
			// Only emptiness is checked here; the amount is sent as the typed text with no numeric
			// check.
			if ("".equals(money) || "".equals(account)) {
				Toast.makeText(this, "输入为空！", 1000).show();
				break;
			}
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				public void get() {
					take(money, account);
				}

				public void update() {
					Toast.makeText(TakeActivity.this, message, 1000).show();
					// Only "succeed" sets RESULT_OK; on any other result the screen stays open for
					// another try.
					if ("succeed".equals(result)) {
						setResult(RESULT_OK);
						finish();
					}
				}
			};
			AbTaskQueue.getInstance().execute(item);
			break;
		}
	}

	private void take(String money, String account) {
		// Reset before every attempt, so a failure after an earlier run shows the default message
		// and cannot reuse an old "succeed".
		result = "";
		message = "连接失败";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("money", money));
		params.add(new BasicNameValuePair("account", account));
		try {
			// message is parsed before result, so a reply lacking "message" leaves both at their
			// defaults; any exception is only logged.
			JSONObject jsonObj = new JSONObject(WebUtitle.doPost(Consts.URL_Withdraw + user.getAccess_token(), params));
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
