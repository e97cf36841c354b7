/*
 * Completes a logged-in account by binding a mobile number: the user enters a nickname, mobile
 * number, SMS code and password. The code button checks the number, starts a 60-second countdown
 * and requests a code; the submit button posts the form and, on success, saves the details locally
 * and opens the interest screen or the main screen. Both requests run on new worker threads that
 * prepare a Looper so they can show Toasts, and both report through mDialog and Toasts. Pressing
 * back finishes the screen and removes the stored user.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class AddInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_title_left,iv_title_right;
	private TextView tv_title_middle,tv_xieyi;
	private Button bt_getyzm,bt_add;
	private Dialog mDialog;
	private User user;
	private TimeCount time;
	private EditText et_nickname,et_tel,et_yzm,et_pswd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info);
		
		// The timer runs 60 s in 1 s steps: with 45000 ms left, onTick shows "45秒", and the button
		// stays unclickable until onFinish restores "获取".
		time = new TimeCount(60000, 1000);
		
		user = SPUtils.getuser(this);
		// Without an access token none of the requests can be built, so the screen closes;
		// finish() does not return early, so initWidget still runs.
		if (StringUtils.isEmpty(user.getAccess_token())) {
			finish();
			Toast.makeText(this, "请先登录", 1000).show();
		}
		initWidget();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddInfo"); // 统计页面，"页面名称"为自定义的当前页面别名
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddInfo");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left=(ImageView)findViewById(R.id.iv_title_left);
		iv_title_right=(ImageView)findViewById(R.id.iv_title_right);
		tv_title_middle=(TextView)findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("完善信息");
		// The back arrow is hidden, which leaves the hardware back key, handled in onKeyDown, as
		// the way out.
		iv_title_left.setVisibility(View.INVISIBLE);
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_pswd = (EditText) findViewById(R.id.et_pswd);

		bt_getyzm = (Button)findViewById(R.id.bt_getyzm);
		bt_add = (Button)findViewById(R.id.bt_add);
		tv_xieyi=(TextView)findViewById(R.id.tv_xieyi);
		
		// Prefills the nickname already stored for the user; the field stays editable.
		if (!StringUtils.isEmpty(user.getNickname())) {
			et_nickname.setText(user.getNickname());
		}
		
		iv_title_left.setOnClickListener(this);
		bt_getyzm.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xieyi:
			Intent intent=new Intent(AddInfoActivity.this,MyWebView.class);
			intent.putExtra("url","http://app.example/agreement.html");
			startActivity(intent);
			break;
		case R.id.bt_getyzm:
			if (isMobileNO(et_tel.getText().toString().trim())) {
				// The countdown starts before the request, so the button is locked even if sending
				// the code fails.
				new Thread() {
					@Override
					public void run() {
						super.run();
						time.start();// 开始计时
						getYzm();
					}
				}.start();
			}else
				Toast.makeText(this, "手机号码有误！", 1000).show();
			break;
		case R.id.bt_add:
			// The mobile number, password and code must be non-blank after trimming; the nickname
			// is sent as entered, even when empty.
			if ("".equals(et_tel.getText().toString().trim())||
				"".equals(et_pswd.getText().toString().trim())||
				"".equals(et_yzm.getText().toString().trim())){
				Toast.makeText(this, "输入为空！", 1000).show();
				return;
			}
			
			if (isNetWork(this)) {
				// The dialog is shown before the thread starts, so mDialog is set before getdata
				// calls isShowing on it.
				showRoundProcessDialog(AddInfoActivity.this, R.layout.loading_process_dialog_anim);

				new Thread(new Runnable() {
					@Override
					public void run() {

						// The looper lets getdata show Toasts from this worker thread. It is
						// quit before Looper.loop(), so the thread ends once getdata is done.
						Looper.prepare();

						getdata(et_nickname.getText().toString().trim(),
								et_tel.getText().toString().trim(),
								et_pswd.getText().toString().trim(),
								et_yzm.getText().toString().trim());
						
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			} else
				Toast.makeText(this, "网络异常！", 1000).show();
			
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
		/**
		 * Posts the form as UTF-8 URL-encoded fields, with the access token in the URL and client
		 * fixed to "android", blocking the worker thread that calls it. Each outcome it handles
		 * dismisses the dialog; a "succeed" result also saves the details and moves on, while
		 * another result shows the server's message.
		 */
		private void getdata(String nickname,String mobile,String password,String verify_code) {
			HttpPost httpPost = new HttpPost(Consts.URL_BindMobile + user.getAccess_token());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("nickname", nickname));
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("client", "android"));
			params.add(new BasicNameValuePair("verify_code", verify_code));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
				// 若状态码为200 ok
				System.out.println(httpResponse.getStatusLine().getStatusCode());
				// Only a 200 response is parsed. Any other status, or an exception below, dismisses
				// the dialog and shows "修改失败".
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出回应字串
					String recvstr = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println("result:" + recvstr);
					try {
						JSONObject jsonObj = new JSONObject(recvstr);
						String result = jsonObj.getString("result");
						String message = jsonObj.getString("message");

						if ("succeed".equals(result)) {
							// On success the nickname, the mobile number stored as "username" and
							// a salted hash of the password ("pswd") are saved locally.
							SPUtils.put(this, "nickname", nickname);
							SPUtils.put(this, "username", mobile);
							SPUtils.putpswd(this, password);
							MobclickAgent.onEvent(AddInfoActivity.this,
									"Regist");
							
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							
							// The user was read in onCreate, so an account with no stored interest
							// goes to InterestActivity first; finish() then takes this form off
							// the back stack.
							if (StringUtils.isEmpty(user.getInterest())) {
								Intent intent = new Intent(AddInfoActivity.this,InterestActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(AddInfoActivity.this,MainActivity.class);
								startActivity(intent);
							}
							finish();
							
						} else {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							Toast.makeText(AddInfoActivity.this, message, 1000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(AddInfoActivity.this, "修改失败", 1000).show();
					}

				} else {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(AddInfoActivity.this, "修改失败", 1000).show();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(AddInfoActivity.this, "修改失败", 1000).show();
			} catch (IOException e) {
				e.printStackTrace();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(AddInfoActivity.this, "修改失败", 1000).show();
			}
		}
		
	
	/**
	 * Same loading dialog as in other screens: HOME and SEARCH are consumed, other keys pass
	 * through, and the layout is set only after show().
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}
	
	/**
	 * An inner class, so its callbacks can reach bt_getyzm directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_getyzm.setText("获取");
			bt_getyzm.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_getyzm.setClickable(false);
			bt_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Runs on the worker thread started by the code button and prepares a Looper so Toasts can be
	 * shown, so each call needs a fresh thread, because Looper.prepare throws on a thread that
	 * already has one. It sends the access token, the trimmed mobile number and verify_type=3. An
	 * empty or "-5" reply counts as a connection failure, a non-"succeed" result shows the server
	 * message, and success shows nothing. Quitting before loop() makes loop() return at once, so
	 * the thread ends.
	 */
	private void getYzm(){
		Looper.prepare();
		String result = WebUtitle.doGet(Consts.URL_GETSMSCODE2
				+ user.getAccess_token()
				+ "&mobile="+et_tel.getText().toString().trim()
				+ "&verify_type=3");
		if (StringUtils.isEmpty(result)||result.equals("-5")) {
			Toast.makeText(this, "链接失败", 1000).show();
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				String result1 = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				if (!"succeed".equals(result1)) {
					Toast.makeText(this, message, 1000).show();
				}
			} catch (JSONException e) {
				System.out.println("JSON异常：" + e.getMessage());
			}

		}
		Looper.myLooper().quit();
		Looper.loop();
	}
	
	/**
	 * 验证手机号码
	 * 
	 * @param mobiles
	 * @return boolean
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits whose first is 1 and second is 3 to 9, so a 10-digit string or
		// one starting with 12 fails. The caller passes trimmed text, so surrounding spaces never
		// reach the pattern.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts (repeat count 0): it closes the form and discards the
		// locally stored user, and super still handles the key afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			finish();
			SPUtils.removeuser(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
