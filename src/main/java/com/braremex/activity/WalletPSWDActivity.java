/*
 * Lets a user whose login name is a mobile number set a new wallet payment password using an SMS
 * code. initWidget closes the screen at once when the username fails isMobileNO. The get-code
 * button starts the 60-second TimeCount and calls getYzm on a new thread. The confirm button
 * checks both fields, the network and the login, shows the loading dialog and runs getdata on
 * another thread. getdata posts the password and the code with the access token and finishes the
 * activity when the server answers "succeed"; both worker paths prepare a Looper so they can show
 * Toasts off the main thread.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改钱包密码
 */
public class WalletPSWDActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private TextView tv_tel, tv_getyzm;
	private EditText et_yzm, et_pswd;
	private Button bt_ok;
	// 数据源
	private User user;
	/**
	 * Loading dialog created by showRoundProcessDialog when confirm is pressed; getdata dismisses
	 * it without a null check.
	 */
	private Dialog mDialog;
	// 时间类
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pswd_wallet);
		user = SPUtils.getuser(this);
		// 60,000 ms in 1,000 ms steps, so the code button stays locked and counts down for one
		// minute.
		time = new TimeCount(60000, 1000);
		initWidget();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WalletPSWD"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WalletPSWD");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	public void initWidget() {
		user = SPUtils.getuser(this);
		// 返回
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("支付密码");
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_getyzm = (TextView) findViewById(R.id.tv_getyzm);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_pswd = (EditText) findViewById(R.id.et_pswd);
		bt_ok = (Button) findViewById(R.id.bt_ok);

		// 判断登录名是不是手机号
		if (isMobileNO(user.getUsername())) {
			tv_tel.setText(user.getUsername());
		} else {
			finish();
		}

		iv_title_left.setOnClickListener(this);
		tv_getyzm.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	/**
	 * 控件单击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_getyzm:
			// Checks the shown number again before requesting; the timer is started on the same
			// worker thread just before getYzm.
			if (isMobileNO(tv_tel.getText().toString().trim())) {
				new Thread() {
					public void run() {
						super.run();
						time.start();
						getYzm();
					}

				}.start();
			} else {
				Toast.makeText(this, "手机号码有误！", 1000).show();
			}
			break;
		case R.id.bt_ok:
			// Both the password and the code must be non-blank after trimming; no other format
			// check is made here.
			if ("".equals(et_pswd.getText().toString().trim())
					|| "".equals(et_yzm.getText().toString().trim())) {
				Toast.makeText(this, "输入为空！", 1000).show();
			} else {
				if (isNetWork(this)) {
					// The dialog is shown before the login check and the thread start, so mDialog
					// exists by the time getdata dismisses it.
					showRoundProcessDialog(this,
							R.layout.loading_process_dialog_anim);
					if (user == null || "".equals(user.getUsername())) {
						Toast.makeText(this, "请先登录", 1000).show();
					} else {
						new Thread(new Runnable() {
							public void run() {
								// Prepares a looper so Toast can be created on this worker thread.
								// It is quit before loop(), so the thread ends once getdata is done.
								Looper.prepare();
								getdata();
								Looper.myLooper().quit();
								Looper.loop();
							}
						}).start();
					}
				} else {
					Toast.makeText(WalletPSWDActivity.this, "网络异常！", 1000).show();
				}
			}
			break;
		default:
			break;
		}
	}

	// 修改支付密码
	private void getdata() {
		// 实例化
		HttpPost httpPost = new HttpPost(Consts.URL_WalletPassword
				+ user.getAccess_token());

		// Form body: paypassword, verify_code and client=android, UTF-8 encoded; the access token
		// travels in the URL instead.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("paypassword", et_pswd.getText()
				.toString().trim()));
		params.add(new BasicNameValuePair("verify_code", et_yzm.getText()
				.toString().trim()));
		// 公共
		params.add(new BasicNameValuePair("client", "android"));// 客户端

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());// 返回码
			// 若状态是"合乎预期"的
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回的数据
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);

				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					// 成功
					if ("succeed".equals(result)) {
						// On "succeed" the activity finishes and the server's message is still
						// toasted below; on any other result the screen stays open with that
						// message.
						finish();
					}
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(WalletPSWDActivity.this, message, 1000)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(WalletPSWDActivity.this, "链接失败", 1000).show();
				}
			} else {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(WalletPSWDActivity.this, "链接失败", 1000).show();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(WalletPSWDActivity.this, "链接失败", 1000).show();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(WalletPSWDActivity.this, "链接失败", 1000).show();
		}
	}

	// 获取验证码
	private void getYzm() {
		Looper.prepare();
		// Asks the SMS endpoint to send a code to the shown number with verify_type 5, using the
		// access token from the URL.
		String result = WebUtitle.doGet(Consts.URL_GETSMSCODE2
				+ user.getAccess_token() + "&mobile="
				+ tv_tel.getText().toString().trim() + "&verify_type=5");
		// 获取到服务器连接
		if (!StringUtils.isEmpty(result) && !result.equals("-5")) {
			JSONObject jsonObj1;
			try {
				jsonObj1 = new JSONObject(result);
				String result1 = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");

				// 失败时提示
				if (!"succeed".equals(result1)) {
					Toast.makeText(WalletPSWDActivity.this, message, 1000)
							.show();
				}
			} catch (JSONException e) {
				System.out.println("JSON异常：" + e.getMessage());
			}
		} else {
			Toast.makeText(WalletPSWDActivity.this, "链接失败", 1000).show();
		}
		// getYzm runs inside the thread started in onClick, which has no looper of its own;
		// quitting before loop lets this method return and the thread end.
		Looper.myLooper().quit();
		Looper.loop();
	}

	/**
	 * 数据加载框
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	/**
	 * 判断手机号
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that begin with 13 through 19, e.g. "13812345678" matches
		// while "12812345678" or a 10-digit number does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 定时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			tv_getyzm.setText("获取");
			tv_getyzm.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_getyzm.setClickable(false);
			// Integer division drops the remainder, e.g. 42,500 ms left shows "42秒".
			tv_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
