/*
 * Runs a password reset by phone number. A valid number starts a 60-second countdown on the code
 * button and sends an SMS code request on a worker thread. The phone, new password and code are
 * then posted on a second worker thread, while a loading dialog blocks the screen. On success it
 * saves the new password and the returned user profile through SPUtils, sets RESULT_OK and
 * finishes. Each failure path of getpswd dismisses mDialog and shows a Toast, so mDialog must be
 * created by showRoundProcessDialog before getpswd runs.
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

public class ForgetPswdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left,iv_title_right;
	private TextView tv_title_middle;
	private EditText et_tel,et_yzm,et_pswd;
	private Button bt_getyzm,bt_ok;
	/**
	 * Created by showRoundProcessDialog and dismissed by getpswd; onClick always shows it before
	 * starting the reset thread, so getpswd never sees it null.
	 */
	private Dialog mDialog;
	/**
	 * One countdown shared by every code request; onTick locks bt_getyzm and onFinish unlocks it.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pswd);
		//总倒计时60秒，没1秒执行一次onTick
		time = new TimeCount(60000, 1000);
		initWidget();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		  MobclickAgent.onPageStart("ForgetPswd");
		  MobclickAgent.onResume(this);
	}
	
	/**
	 * 页面结束后统计页面时长
	 */
	@Override
	public void onPause() {
		super.onPause();
		//结束统计页面
		MobclickAgent.onPageEnd("ForgetPswd");
		MobclickAgent.onPause(this);
	}

	
	//初始化控件
	@Override
	public void initWidget() {
		//titlebar
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("忘记密码");

		et_tel = (EditText) findViewById(R.id.et_tel);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_pswd = (EditText) findViewById(R.id.et_pswd);
		
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_getyzm = (Button) findViewById(R.id.bt_getyzm);
		
		iv_title_left.setOnClickListener(this);
		bt_getyzm.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bt_getyzm://获取验证码
			// The number is trimmed before the format check, so surrounding spaces do not make a
			// valid number fail.
			if (isMobileNO(et_tel.getText().toString().trim())) {
				// The countdown starts before the request and runs its full 60 seconds whether or
				// not the code request succeeds.
				new Thread(){
					public void run() {
						super.run();
						time.start();
						getYzm();
					};
				}.start();
				
			} else {
				Toast.makeText(ForgetPswdActivity.this, "手机号码有误！", 1000).show();
			}
			break;
		case R.id.bt_ok://密码重置
			// All three inputs must be non-empty after trimming; a field holding only spaces
			// counts as empty.
			if (!"".equals(et_tel.getText().toString().trim()) && !"".equals(et_pswd.getText().toString().trim()) && !"".equals(et_yzm.getText().toString().trim())) {
				if (isNetWork(ForgetPswdActivity.this)) {
					// The dialog is shown on the main thread before the worker starts, so mDialog
					// is already set when getpswd reads it.
					showRoundProcessDialog(ForgetPswdActivity.this, R.layout.loading_process_dialog_anim);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare lets getpswd create Toasts on this worker thread.
							// The looper is quit before loop(), so the thread ends once getpswd
							// is done.
							Looper.prepare();
							getpswd();
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}else {
					Toast.makeText(ForgetPswdActivity.this, "网络异常！", 1000).show();
				}
			}else {
				Toast.makeText(ForgetPswdActivity.this, "输入为空！", 1000).show();
			}
			break;
			
		case R.id.iv_title_left://返回键
			finish();
			break;
		}
	}

	//加载对话框，屏蔽Home键和搜索键
	public void showRoundProcessDialog(Context mContext, int layout) {  
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {  
	    	@Override  
	    	public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {  
	            // Returning true consumes Home and Search; every other key, Back included, returns
	            // false and gets the dialog's default handling.
	            if (keyCode == KeyEvent.KEYCODE_HOME|| keyCode == KeyEvent.KEYCODE_SEARCH) {  
	                return true;  
	            }else {  
	                return false; //默认返回 false  
	            }  
	    	}  
	    };
	    mDialog = new AlertDialog.Builder(mContext).create();  
	    mDialog.setOnKeyListener(keyListener);  
	    mDialog.show();
	    // This is called after show(), because showing an AlertDialog installs its own content,
	    // which would replace a layout set earlier.
	    mDialog.setContentView(layout);
	}
	
	// 密码重置
	private void getpswd() {
		// This runs on the worker thread and reads the three EditTexts directly. It sends mobile,
		// password, client "android" and verify_code as a UTF-8 form body. Each value is trimmed,
		// so "abc " is sent as "abc".
		HttpPost httpPost = new HttpPost(Consts.URL_FORGET_PSWD);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", et_tel.getText().toString().trim()));
		params.add(new BasicNameValuePair("password", et_pswd.getText().toString().trim()));
		params.add(new BasicNameValuePair("client", "android"));
		params.add(new BasicNameValuePair("verify_code", et_yzm.getText().toString().trim()));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);// 发送Post
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Only a 200 reply is parsed; any other status code gets the same failure Toast as a
			// network error.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 判断请求是否成功，正常为200
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					// getString throws JSONException if result or message is missing, which lands
					// in the catch below with the generic failure Toast.
					String result = jsonObj.getString("result");// 服务器将messege返回回来
					String message = jsonObj.getString("message");

					if ("succeed".equals(result)) {// 重置密码成功后直接登录
						// The new password is stored before items is parsed. If any later key is
						// missing, the password stays saved but no user is stored, and the failure
						// Toast is shown.
						SPUtils.putpswd(ForgetPswdActivity.this, et_pswd.getText().toString().trim());
						// items is read as a string and parsed again as an object. Every key read
						// below must be present, or the whole success path stops with a
						// JSONException.
						String items = jsonObj.getString("items");

						JSONObject jsonObj_items = new JSONObject(items);
						String uid = jsonObj_items.getString("uid");
						String username = jsonObj_items.getString("username");
						String create_at = jsonObj_items.getString("create_at");
						String updated_at = jsonObj_items.getString("updated_at");
						String create_from = jsonObj_items.getString("create_from");

						String nickname = jsonObj_items.getString("nickname");
						String email = jsonObj_items.getString("email");
						String qqnum = jsonObj_items.getString("qqnum");
						String weixinnum = jsonObj_items.getString("weixinnum");
						String sinanum = jsonObj_items.getString("sinanum");

						String sex = jsonObj_items.getString("sex");
						String birthday = jsonObj_items.getString("birthday");
						String age = jsonObj_items.getString("age");
						String occupation = jsonObj_items.getString("occupation");
						String introduction = jsonObj_items.getString("introduction");

						String avatar = jsonObj_items.getString("avatar");
						String interest = jsonObj_items.getString("interest");
						String access_token = jsonObj_items.getString("access_token");
						String client = jsonObj_items.getString("client");
						String create_ip = jsonObj_items.getString("create_ip");

						String login_time = jsonObj_items.getString("login_time");
						String last_login_time = jsonObj_items.getString("last_login_time");
						String login_ip = jsonObj_items.getString("login_ip");
						String status = jsonObj_items.getString("status");
						String article_num = jsonObj_items.getString("article_num");

						String attention_num = jsonObj_items.getString("attention_num");
						String fans_num = jsonObj_items.getString("fans_num");
						String interest_name = jsonObj_items.getString("interest_name");
						String occupation_name = jsonObj_items.getString("occupation_name");

						
						// Each value read from items is copied into the matching User setter.
						// SPUtils.putuser then persists the whole profile, so the reset also
						// leaves the user logged in.
						User user = new User();
						user.setUid(uid);
						user.setUsername(username);
						user.setCreate_at(create_at);
						user.setUpdated_at(updated_at);
						user.setCreate_from(create_from);
						user.setNickname(nickname);
						user.setEmail(email);
						user.setQQnum(qqnum);
						user.setWeixinnum(weixinnum);
						user.setSinanum(sinanum);
						user.setSex(sex);
						user.setBirthday(birthday);
						user.setAge(age);
						user.setOccupation(occupation);
						user.setIntroduction(introduction);
						user.setAvatar(avatar);
						user.setInterest(interest);
						user.setAccess_token(access_token);
						user.setClient(client);
						user.setCreate_ip(create_ip);
						user.setLogin_time(login_time);
						user.setLast_login_time(last_login_time);
						user.setLogin_ip(login_ip);
						user.setStatus(status);
						user.setArticle_num(article_num);
						user.setAttention_num(attention_num);
						user.setFans_num(fans_num);
						user.setInterest_name(interest_name);
						user.setOccupation_name(occupation_name);
						
						SPUtils.putuser(ForgetPswdActivity.this,user);
						Toast.makeText(ForgetPswdActivity.this, message, 1000).show();
						
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// RESULT_OK tells the calling activity that the reset succeeded and the
						// user data is now stored.
						setResult(RESULT_OK);
						finish();
					} else {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(ForgetPswdActivity.this, message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(ForgetPswdActivity.this,"注册失败",1000).show();
				}
			} else {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(ForgetPswdActivity.this,"注册失败",1000).show();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(ForgetPswdActivity.this,"注册失败",1000).show();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(ForgetPswdActivity.this,"注册失败",1000).show();
		}
	}
	
	/** 获取验证码 */
	private void getYzm() {
		// The same Looper pairing as the reset thread: the Toasts below need a Looper on this
		// thread, and it is quit before loop() at the end, so the thread ends.
		Looper.prepare();
		// The trimmed phone is appended to the base URL, followed by verify_type=2. For
		// 13812345678 the request ends in "13812345678&verify_type=2".
		String result = WebUtitle.doGet(Consts.URL_GETSMSCODE + et_tel.getText().toString().trim() + "&verify_type=2");
		// An empty result and the literal "-5" from doGet both count as a connection failure.
		if (!StringUtils.isEmpty(result) && !result.equals("-5")) {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				String result1 = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				// A successful send shows no Toast; the running countdown is the only feedback,
				// and only a non-succeed result shows the server message.
				if (!"succeed".equals(result1)) {
					Toast.makeText(ForgetPswdActivity.this, message, 1000).show();
				}
			} catch (JSONException e) {
				// A malformed reply is only printed, so the user sees nothing and the countdown
				// keeps running.
				System.out.println("JSON异常：" + e.getMessage());
			}
		} else {
			Toast.makeText(ForgetPswdActivity.this, "链接失败", 1000).show();
		}
		Looper.myLooper().quit();
		Looper.loop();
	}
	
	/** 校验手机号码格式 */
	public static boolean isMobileNO(String mobiles) {
		// Only 11-digit numbers match: a 1, a second digit from 3 to 9, then nine more digits.
		// 13812345678 passes, while 12812345678 and the 10-digit 1381234567 fail.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the label goes back to "获取" and the button accepts clicks
			// again.
			bt_getyzm.setText("获取");
			bt_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			bt_getyzm.setClickable(false);
			// Integer division floors the remaining time, so 59400 ms shows "59秒".
			bt_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
