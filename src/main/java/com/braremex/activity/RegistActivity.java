/*
 * Registers a new account by phone number. Asking for an SMS code runs getYzm on a worker thread
 * and starts the 60-second TimeCount, which keeps the code button disabled. The register button
 * checks the inputs, shows the mDialog loading dialog and runs getregist on another worker thread.
 * getregist posts the form. On a "succeed" result it saves the password and a User built from the
 * reply through SPUtils, returns RESULT_OK and finishes. Every other path dismisses the dialog and
 * shows a toast.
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

public class RegistActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_title_left,iv_title_right;
	private TextView tv_title_middle,tv_xieyi;
	private EditText et_nickname,et_tel,et_yzm,et_pswd,et_yqm;
	private Button bt_regist,bt_getyzm;
	/**
	 * Countdown for the SMS code button, created once in onCreate with a 60000 ms span and a 1000
	 * ms tick, so the button shows the remaining seconds once per second for a minute.
	 */
	private TimeCount time;
	/**
	 * Loading dialog set by showRoundProcessDialog. getregist reads it on each exit path to
	 * dismiss it, so it has to be shown before getregist runs.
	 */
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		time = new TimeCount(60000, 1000);
		initWidget();
	}
	
	@Override 
	public void onResume() { 
	    super.onResume(); 
	    MobclickAgent.onPageStart("Regist"); 
	    MobclickAgent.onResume(this);
	} 
	@Override 
	public void onPause() { 
	    super.onPause(); 
	    MobclickAgent.onPageEnd("Regist"); 
	    MobclickAgent.onPause(this);
	} 

	@Override
	public void initWidget() {
		iv_title_left=(ImageView)findViewById(R.id.iv_title_left);
		iv_title_right=(ImageView)findViewById(R.id.iv_title_right);		
		tv_title_middle=(TextView)findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("注册");
		et_nickname=(EditText)findViewById(R.id.et_nickname);
		et_tel=(EditText)findViewById(R.id.et_tel);
		et_yzm=(EditText)findViewById(R.id.et_yzm);
		et_pswd=(EditText)findViewById(R.id.et_pswd);
		et_yqm=(EditText)findViewById(R.id.et_yqm);
		bt_regist=(Button)findViewById(R.id.bt_regist);
		bt_getyzm=(Button)findViewById(R.id.bt_getyzm);
		tv_xieyi=(TextView)findViewById(R.id.tv_xieyi);
		
		// Only these four views are routed to onClick below.
		iv_title_left.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		bt_getyzm.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getyzm:
			// The phone number must pass isMobileNO before a code is requested. The countdown and
			// the request then start together on a new thread.
			if (isMobileNO(et_tel.getText().toString().trim())) {
				new Thread(){
					@Override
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
		case R.id.tv_xieyi:
			// Opens the agreement page in MyWebView, passing its address through the "url" extra.
			Intent intent=new Intent(this, MyWebView.class);
			intent.putExtra("url", "http://site.example/agreement.html");
			startActivity(intent);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_regist:
			// Phone, password and code must be non-blank after trimming. Nickname and invite code
			// may be empty and are then sent as empty strings.
			if ("".equals(et_tel.getText().toString().trim())||"".equals(et_pswd.getText().toString().trim())||"".equals(et_yzm.getText().toString().trim())) {
				Toast.makeText(this, "输入为空！", 1000).show();
			}else {
				// isNetWork comes from BaseActivity. Only when it passes is the dialog shown, and
				// this happens before the thread starts, so mDialog is set by the time getregist
				// needs it.
				if (this.isNetWork(this)) {
		        	showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The looper is prepared first because the Toast calls inside
							// getregist are made on this worker thread, and Toast needs a prepared
							// Looper on the calling thread.
							Looper.prepare();
							getregist();
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				} else {
					Toast.makeText(this, "网络异常！", 1000).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the registration form as a UTF-8 URL-encoded POST to Consts.URL_REGISTER: five trimmed
	 * input fields plus client fixed to "android". It blocks on the request on its worker thread,
	 * and each outcome dismisses mDialog if it is showing.
	 */
	private void getregist() {
		HttpPost httpPost=new HttpPost(Consts.URL_REGISTER);
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nickname", et_nickname.getText().toString().trim()));
		params.add(new BasicNameValuePair("mobile", et_tel.getText().toString().trim()));
		params.add(new BasicNameValuePair("password", et_pswd.getText().toString().trim()));
		params.add(new BasicNameValuePair("client", "android"));
		params.add(new BasicNameValuePair("verify_code", et_yzm.getText().toString().trim()));
		params.add(new BasicNameValuePair("invited_code", et_yqm.getText().toString().trim()));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Only HTTP 200 is parsed. Any other status goes to the generic failure toast.
			if (httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
				String recvstr=EntityUtils.toString(httpResponse.getEntity());
				try {
					
					JSONObject jsonObj=new JSONObject(recvstr);
					// Both result and message must be present. getString throws JSONException on a
					// missing key, which lands in the catch below.
					String result=jsonObj.getString("result");  
					String message=jsonObj.getString("message");
					if("succeed".equals(result)){
						// The password is stored before items is parsed, so it stays stored even
						// if a later key is missing and the JSON catch runs.
						SPUtils.putpswd(RegistActivity.this, et_pswd.getText().toString().trim());
						
						// items is read as text and parsed again, which works whether the server
						// sends a nested object or its text form. Each key read below is required,
						// and one missing key abandons the whole success path.
						String items=jsonObj.getString("items");
						JSONObject jsonObj_items=new JSONObject(items);
						String uid=jsonObj_items.getString("uid");  
						String username=jsonObj_items.getString("username");  
						String create_at=jsonObj_items.getString("create_at");  
						String updated_at=jsonObj_items.getString("updated_at");  
						String create_from=jsonObj_items.getString("create_from");  
						String nickname=jsonObj_items.getString("nickname");  
						String email=jsonObj_items.getString("email");  
						String qqnum=jsonObj_items.getString("qqnum");  
						String weixinnum=jsonObj_items.getString("weixinnum");  
						String sinanum=jsonObj_items.getString("sinanum");  
						String sex=jsonObj_items.getString("sex");  
						String birthday=jsonObj_items.getString("birthday");  
						String age=jsonObj_items.getString("age"); 
						String occupation=jsonObj_items.getString("occupation");  
						String introduction=jsonObj_items.getString("introduction");  
						String avatar=jsonObj_items.getString("avatar");  
						String interest=jsonObj_items.getString("interest");  
						String access_token=jsonObj_items.getString("access_token");  
						String client=jsonObj_items.getString("client");  
						String create_ip=jsonObj_items.getString("create_ip");  
						String login_time=jsonObj_items.getString("login_time");  
						String last_login_time=jsonObj_items.getString("last_login_time");  
						String login_ip=jsonObj_items.getString("login_ip");  
						String status=jsonObj_items.getString("status");  
						String article_num=jsonObj_items.getString("article_num");  
						String attention_num=jsonObj_items.getString("attention_num");  
						String fans_num=jsonObj_items.getString("fans_num"); 
						String interest_name=jsonObj_items.getString("interest_name");  
						String occupation_name=jsonObj_items.getString("occupation_name");  
						String city=jsonObj_items.getString("city");  
						String realname=jsonObj_items.getString("realname");  
						String address=jsonObj_items.getString("address");  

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
						user.setCity(city);
						user.setRealname(realname);
						user.setAddress(address);
						
						// The User is persisted only after every field above has been read.
						SPUtils.putuser(this, user);
						
						Toast.makeText(this, "注册成功！", 1000).show();
						MobclickAgent.onEvent(this, "Regist");
						
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// RESULT_OK tells a caller that started this screen for a result that the
						// account was created and stored.
						setResult(RESULT_OK);
						finish();
						
					}else{
						if (mDialog.isShowing()) {
							mDialog.dismiss();
					
						}
						// On any result other than "succeed", the server's message is shown as it
						// is.
						Toast.makeText(this, message, 1000).show();
					}
								
					}catch(JSONException e){
						e.printStackTrace();
						if (mDialog.isShowing()) {
							mDialog.dismiss();
					
						}
						Toast.makeText(this, "注册失败", 1000).show();	
					}
			} else {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(this, "注册失败", 1000).show();
			}
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(this, "注册失败", 1000).show();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(this, "注册失败", 1000).show();
		}
	}
	
	 /**
	  * Builds and shows a new AlertDialog with the given layout and stores it in mDialog,
	  * replacing the reference to any earlier one.
	  */
	 public void showRoundProcessDialog(Context mContext, int layout) {
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// HOME and SEARCH are consumed by returning true. Every other key, BACK
					// included, falls through to the default handling.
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
			// The layout is set after show() because AlertDialog installs its own layout when it
			// is first shown, which would replace a layout set earlier.
			mDialog.setContentView(layout);
		}
	
	//获取手机验证码
	private void getYzm(){
		// Requests an SMS code with a GET to Consts.URL_GETSMSCODE, appending the trimmed phone
		// number and verify_type=1. The looper is prepared first because the toasts below are made
		// on this worker thread.
		Looper.prepare();
		String result=WebUtitle.doGet(Consts.URL_GETSMSCODE+et_tel.getText().toString().trim()+"&verify_type=1");
		// An empty reply or the literal "-5" counts as a connection failure. Anything else is
		// parsed as JSON.
		if (!StringUtils.isEmpty(result)&&!result.equals("-5")) {
				try {
					JSONObject jsonObj1=new JSONObject(result);  
					String result1=jsonObj1.getString("result");  
					String message=jsonObj1.getString("message");
					// A "succeed" result needs no further action here. Otherwise the server's
					// message is shown.
					if("succeed".equals(result1)){
						
					}else {
						Toast.makeText(this, message, 1000).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, so in that case the user sees no toast.
					System.out.println("JSON异常："+e.getMessage());
					}
		} else {
			Toast.makeText(this, "链接失败", 1000).show();
		}
		
		Looper.myLooper().quit();
		Looper.loop();
	}
	
	/*"验证手机号码"*/
	public static boolean isMobileNO(String mobiles){  

		// Accepts exactly 11 digits: a 1, a second digit from 3 to 9, then eight more. For
		// example, 13812345678 matches, while 12812345678 (second digit 2) and 1381234567 (ten
		// digits) do not. The pattern is compiled again on each call.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
	       
	        Matcher m = p.matcher(mobiles);  
	  
	        return m.matches();  
	    } 
	
	
	/**
	 * Drives the SMS code button. While counting, the button is unclickable and shows the seconds
	 * left. When finished, it is clickable again and labelled "获取".
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			bt_getyzm.setText("获取");
			bt_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_getyzm.setClickable(false);
			// Integer division floors the remaining time, so 59400 ms left shows "59秒".
			bt_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
