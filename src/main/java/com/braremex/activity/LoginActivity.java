/*
 * Signs a user in, either with an account name and password posted to the server or through a
 * Wechat, QQ or Sina Weibo authorization via ShareSDK. onClick either starts a worker thread that
 * runs getlogin, or calls authorize. The ShareSDK callbacks onComplete, onError and onCancel post
 * status codes to handleMessage, and onComplete also starts a thread that runs getlogin3 for the
 * server-side third-party login. Both login methods parse the same user JSON into a User, save it
 * through SPUtils and move to another activity. The shared progress dialog mDialog is opened
 * before each request and dismissed on the outcomes these methods catch.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view, as the ShareSDK PlatformActionListener, and
 * as the Handler.Callback that UIHandler uses to deliver the MSG_AUTH_* codes back to
 * handleMessage.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback,View.OnClickListener,PlatformActionListener {
	private ImageView iv_title_left,iv_otherway,iv_weixin,iv_tencent,iv_sina;
	private TextView tv_title_middle,tv_regist,tv_forget;
	private EditText et_tel,et_pswd;
	private Button bt_login;
	private Dialog mDialog;
	/**
	 * True when the "iswelcome" intent extra is set; then a successful register or forgot-password
	 * result also opens MainActivity before this screen finishes.
	 */
	private boolean iswelcome=false;
	private LinearLayout ll_otherway;
	/**
	 * Tracks which panel is visible: true while the third-party login icons replace the account
	 * form. Only the iv_otherway click flips it.
	 */
	private boolean isthree=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised before any Platform object is built in onClick, and it is paired
		// with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_login);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name "Login" passed here must match the one passed to onPageEnd in onPause so
		// the statistics pair up.
		MobclickAgent.onPageStart("Login"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Login");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	/**控件初始化*/
	@Override
	public void initWidget() {
		// Defaults to false when the caller passes no extra.
		iswelcome=getIntent().getBooleanExtra("iswelcome", false);
		iv_title_left=(ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle=(TextView)findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("");
		et_tel=(EditText)findViewById(R.id.et_tel);
		// Prefills the last account name that getlogin stored under "username". Prefixing "" turns
		// whatever SPUtils.get returns into a String before the emptiness check.
		if(!StringUtils.isEmpty(""+SPUtils.get(LoginActivity.this, "username", ""))){
			et_tel.setText(""+SPUtils.get(LoginActivity.this, "username", ""));
		}
		et_pswd=(EditText)findViewById(R.id.et_pswd);
		bt_login=(Button)findViewById(R.id.bt_login);
		tv_regist=(TextView)findViewById(R.id.tv_regist);
		tv_forget=(TextView)findViewById(R.id.tv_forget);
		ll_otherway=(LinearLayout)findViewById(R.id.ll_otherway);
		iv_otherway=(ImageView)findViewById(R.id.iv_otherway);
		iv_weixin=(ImageView)findViewById(R.id.iv_weixin);
		iv_tencent=(ImageView)findViewById(R.id.iv_qq);
		iv_sina=(ImageView)findViewById(R.id.iv_sina);
		bt_login.setOnClickListener(this);
		iv_title_left.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		iv_otherway.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_tencent.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_title_left:
			// A non-empty access token from the saved user means someone is already logged in, so
			// the title button opens MainActivity without finishing. Otherwise it just closes this
			// screen.
			if(!StringUtils.isEmpty(SPUtils.getuser(LoginActivity.this).getAccess_token())){
				intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				finish(); // 结束登陆界面
			}	
			break;
		case R.id.tv_regist:
			Intent intent_regist = new Intent(LoginActivity.this,RegistActivity.class);
			// Register and forgot-password share request code 100, so onActivityResult treats a
			// RESULT_OK from either the same way.
			startActivityForResult(intent_regist, 100);
			break;
		case R.id.tv_forget:
			Intent intent_forget = new Intent(LoginActivity.this,ForgetPswdActivity.class);
			startActivityForResult(intent_forget,100);
			break;
		case R.id.bt_login:
			// Both fields are trimmed, so input made only of spaces counts as empty. getlogin
			// trims them the same way before sending.
			if("".equals(et_tel.getText().toString().trim())||"".equals(et_pswd.getText().toString().trim())){
				Toast.makeText(LoginActivity.this, "输入为空！", 1000).show();
			}else {
				if (isNetWork(this)) {
					showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare gives this worker thread a message queue, which the
							// Toast.makeText calls inside getlogin need when they run off the main
							// thread.
							Looper.prepare();
							getlogin();
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				} else
					Toast.makeText(this, "网络异常！", 1000).show();
			}
			break;
		case R.id.iv_weixin:
			// The dialog stays up during authorization. handleMessage dismisses it on cancel or
			// error, and getlogin3 dismisses it when the server login ends.
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			 authorize(new Wechat(this));
			break;
		case R.id.iv_qq:
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			authorize(new QQ(this));
			break;
		case R.id.iv_sina:
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			authorize(new SinaWeibo(this));
			break;
		case R.id.iv_otherway:
			// Switches between the account form and the third-party panel. The arrow icon swaps
			// between arrow and arrow2 to show the current state.
			if(!isthree){//第三方登录界面
                 //打开虚拟键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        // The keyboard is hidden before the text fields are set to GONE, so it does not
		        // stay open over the icon panel.
		        imm.showSoftInput(iv_otherway,InputMethodManager.SHOW_FORCED);
		        imm.hideSoftInputFromWindow(iv_otherway.getWindowToken(),0); //强制隐藏键盘
		        
		        ll_otherway.setVisibility(View.VISIBLE);
		        et_tel.setVisibility(View.GONE);
		        et_pswd.setVisibility(View.GONE);
		        tv_regist.setVisibility(View.GONE);
		        tv_forget.setVisibility(View.GONE);
		        bt_login.setVisibility(View.GONE);
		        iv_otherway.setImageResource(R.drawable.arrow2);
		        isthree=true;
			}else{
				ll_otherway.setVisibility(View.GONE);
		        et_tel.setVisibility(View.VISIBLE);
		        et_pswd.setVisibility(View.VISIBLE);
		        tv_regist.setVisibility(View.VISIBLE);
		        tv_forget.setVisibility(View.VISIBLE);
		        bt_login.setVisibility(View.VISIBLE);
		        iv_otherway.setImageResource(R.drawable.arrow);
		        isthree=false;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new AlertDialog on each call and stores it in mDialog, which the login methods and
	 * handleMessage later dismiss.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {//进度框，屏蔽Home和搜索键
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Only HOME and SEARCH are consumed. BACK still reaches the dialog, so the user
				// can cancel it.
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
		// The custom layout is set after show() so that it replaces the layout AlertDialog
		// installs when it is first shown.
		mDialog.setContentView(layout);
	}
	/**
	 * 获取登录
	 */
	private void getlogin() {

		// Runs on the worker thread started in onClick. It posts username, password and
		// client=android as a UTF-8 form, then on a 200 reply parses the JSON. On success it saves
		// the user and opens MainActivity. Every failure path dismisses mDialog and shows a toast.
		HttpPost httpPost = new HttpPost(Consts.URL_LOGINS);
		// 所需的参数NameValuePair
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", et_tel.getText()
				.toString().trim()));
		params.add(new BasicNameValuePair("password", et_pswd.getText()
				.toString().trim()));
		params.add(new BasicNameValuePair("client", "android"));

		try {
			// 设置请求参数项
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Any status other than 200 is treated as a failed login, and the body is not read.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "登录失败1", 1000).show();
			} else {
				// 获得响应信息
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				// 用户信息
				try {
					// JSONObject.getString throws when a key is missing. So an absent result,
					// message, items or user field sends the whole reply to the JSONException
					// branch as a failed login.
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					// Only the exact result "succeed" counts. For any other result the server's
					// own message is shown to the user.
					if ("succeed".equals(result)) {
						SPUtils.putpswd(LoginActivity.this, et_pswd.getText().toString().trim());
						// items is read as a string and then parsed again, so its value must
						// itself be a JSON object.
						String items = jsonObj.getString("items");
						JSONObject jsonObj_items = new JSONObject(items);
						String uid = jsonObj_items.getString("uid");
						String username = jsonObj_items.getString("username");
						String create_at = jsonObj_items.getString("create_at");
						String updated_at = jsonObj_items
								.getString("updated_at");
						String create_from = jsonObj_items
								.getString("create_from");
						String nickname = jsonObj_items.getString("nickname");
						String email = jsonObj_items.getString("email");
						String qqnum = jsonObj_items.getString("qqnum");
						String weixinnum = jsonObj_items.getString("weixinnum");
						String sinanum = jsonObj_items.getString("sinanum");
						String sex = jsonObj_items.getString("sex");
						String birthday = jsonObj_items.getString("birthday");
						String age = jsonObj_items.getString("age");
						String occupation = jsonObj_items
								.getString("occupation");
						String introduction = jsonObj_items
								.getString("introduction");
						String avatar = jsonObj_items.getString("avatar");
						String interest = jsonObj_items.getString("interest");
						String access_token = jsonObj_items
								.getString("access_token");
						String client = jsonObj_items.getString("client");
						String create_ip = jsonObj_items
								.getString("create_ip");
						String login_time = jsonObj_items
								.getString("login_time");
						String last_login_time = jsonObj_items
								.getString("last_login_time");
						String login_ip = jsonObj_items.getString("login_ip");
						String status = jsonObj_items.getString("status");
						String article_num = jsonObj_items
								.getString("article_num");
						String attention_num = jsonObj_items
								.getString("attention_num");
						String fans_num = jsonObj_items.getString("fans_num");
						String interest_name = jsonObj_items.getString("interest_name");
						String occupation_name = jsonObj_items.getString("occupation_name");
						String city = jsonObj_items.getString("city");
						String realname = jsonObj_items.getString("realname");
						String address = jsonObj_items.getString("address");
						String mobile = jsonObj_items.getString("mobile");
						// 用户信息的获取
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
						user.setMobile(mobile);
						// 存入缓存
						SPUtils.putuser(LoginActivity.this, user);
						// The name saved is the text the user typed, not the server's username.
						// initWidget prefills the field with it next time.
						SPUtils.put(LoginActivity.this, "username", et_tel
								.getText().toString().trim());
						Toast.makeText(LoginActivity.this, "登录成功！", 1000).show();
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// Both branches open MainActivity, and the screen then finishes.
						if(iswelcome){
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
						}
						finish();
					} else {
						// On a "not succeed" reply the message field is toasted as it was
						// received.
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(LoginActivity.this, message, 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Toast.makeText(LoginActivity.this, "登录失败1", 1000).show();
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(LoginActivity.this, "登录失败1", 1000).show();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(LoginActivity.this, "登录失败1", 1000).show();
		}
	}
	/**
	 * 获取第三方登录
	 */
	private void getlogin3(String access_token1,String openid,String apptype,String sex1,String avatarurl,String name) {

		// Called from the thread that onComplete starts. It sends the platform token, id, apptype,
		// gender, avatar URL and nickname to the third-party login endpoint. On success it stores
		// the user and chooses the next screen by whether a mobile number is on file.
		HttpPost httpPost = new HttpPost(Consts.URL_LOGINS3);
		// 所需的参数NameValuePair
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", access_token1));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("apptype", apptype));
		params.add(new BasicNameValuePair("sex", sex1));
		params.add(new BasicNameValuePair("avatarurl", avatarurl));
		params.add(new BasicNameValuePair("client", "android"));
		params.add(new BasicNameValuePair("nickname", name));
		try {
			// 设置请求参数项
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Unlike getlogin, a non-200 reply here only dismisses the dialog, with no toast.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else {
				// 获得响应信息
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				//用户信息
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					// message must still be present, because getString throws when the key is
					// absent and that path leads to the JSONException branch.
					jsonObj.getString("message");
					if ("succeed".equals(result)) {
						String items = jsonObj.getString("items");
						JSONObject jsonObj_items = new JSONObject(items);
						String uid = jsonObj_items.getString("uid");
						String username = jsonObj_items.getString("username");
						String create_at = jsonObj_items.getString("create_at");
						String updated_at = jsonObj_items
								.getString("updated_at");
						String create_from = jsonObj_items
								.getString("create_from");
						String nickname = jsonObj_items.getString("nickname");
						String email = jsonObj_items.getString("email");
						String qqnum = jsonObj_items.getString("qqnum");
						String weixinnum = jsonObj_items.getString("weixinnum");
						String sinanum = jsonObj_items.getString("sinanum");
						String sex = jsonObj_items.getString("sex");
						String birthday = jsonObj_items.getString("birthday");
						String age = jsonObj_items.getString("age");
						String occupation = jsonObj_items
								.getString("occupation");
						String introduction = jsonObj_items
								.getString("introduction");
						String avatar = jsonObj_items.getString("avatar");
						String interest = jsonObj_items.getString("interest");
						String access_token = jsonObj_items
								.getString("access_token");
						String client = jsonObj_items.getString("client");
						String create_ip = jsonObj_items
								.getString("create_ip");
						String login_time = jsonObj_items
								.getString("login_time");
						String last_login_time = jsonObj_items
								.getString("last_login_time");
						String login_ip = jsonObj_items.getString("login_ip");
						String status = jsonObj_items.getString("status");
						String article_num = jsonObj_items
								.getString("article_num");
						String attention_num = jsonObj_items
								.getString("attention_num");
						String fans_num = jsonObj_items.getString("fans_num");
						String interest_name = jsonObj_items.getString("interest_name");
						String occupation_name = jsonObj_items.getString("occupation_name");
						String city = jsonObj_items.getString("city");
						String realname = jsonObj_items.getString("realname");
						String address = jsonObj_items.getString("address");
						String mobile = jsonObj_items.getString("mobile");
						// 用户信息的获取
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
						user.setMobile(mobile);
						// 存入缓存
						SPUtils.putuser(LoginActivity.this, user);
						// The server username is saved only when non-empty, so an earlier saved
						// name survives when a third-party account has none.
						if(!StringUtils.isEmpty(username)){
							SPUtils.put(LoginActivity.this, "username", username);
						}
						Toast.makeText(LoginActivity.this, "登录成功！", 1000).show();
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// An empty mobile field sends the user to AddInfoActivity first. Example:
						// a reply with mobile "" opens AddInfoActivity, while "13800000000" opens
						// MainActivity.
						Intent intent = new Intent(LoginActivity.this, StringUtils.isEmpty(mobile) ? AddInfoActivity.class : MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(LoginActivity.this, "登录失败1", 1000).show();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(LoginActivity.this, "登录失败1", 1000).show();
		}
	}
	@Override
     public void onActivityResult(int requestCode, int resultCode,Intent data)
     {
          // Code 100 comes from both RegistActivity and ForgetPswdActivity. Only a RESULT_OK
          // closes this screen.
          switch(requestCode)
          {
          case 100:
        	  if(resultCode==RESULT_OK){
        		  if(iswelcome){
        			  Intent intent = new Intent(LoginActivity.this, MainActivity.class);
      				  startActivity(intent);
        		  }
        		  finish();
        	  }
              break;
          }
     }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount()==0 reacts only to the first press, not to auto-repeat while the key is
		// held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A caller that passes "do"="finish" just gets this screen closed. Every other caller
			// returns to MainActivity with the "exit" extra set.
			if ("finish".equals(getIntent().getStringExtra("do"))) {
				finish();
			} else {
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				intent.putExtra("exit", true);
				startActivity(intent);
				finish();// 结束登陆界面
			}
		}
		// super.onKeyDown still runs after the activity has been told to finish.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts a fresh authorization for the given platform and routes all of its results to this
	 * activity's PlatformActionListener methods.
	 */
	private void authorize(Platform plat) {
		// removeAccount drops any stored authorization, so each tap makes the user authorize again
		// instead of reusing the last session.
		plat.removeAccount();
		if ("SinaWeibo".equals(plat.getName())) {
			ShareSDK.removeCookieOnAuthorize(true);
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// showUser(null) asks for the authorized user's own profile. Its result arrives in
		// onComplete with action ACTION_USER_INFOR.
		plat.showUser(null);
	}
	
	@Override
	public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
		// Only the user-info action posts the "authorised" toast and the login message. The
		// platform mapping below runs for any completed action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE,this);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		//QQ,微信,微博
		//access_token openid apptype sex avatarurl
		String apptype;
		String id;
		// Maps the platform to the server's apptype code: Wechat gives "1" and sends the unionid
		// as its id, Sina Weibo gives "2" and QQ gives "3", both sending the platform user id. Any
		// other platform returns without a server login.
		if ("Wechat".equals(platform.getName())) {
			apptype="1";
			id=platform.getDb().get("unionid");
		}else if ("QQ".equals(platform.getName())) {
			apptype="3";
			id=platform.getDb().getUserId();
		}else if ("SinaWeibo".equals(platform.getName())) {
			apptype="2";
			id=platform.getDb().getUserId();
		}else {
			return;
		}
		// Copied to final locals so the anonymous Runnable can capture them.
		final String typeapp=apptype;
		final String id2=id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Token, gender, icon and name all come from the platform's local database, which
				// the completed authorization filled in.
				getlogin3(platform.getDb().getToken(),id2,typeapp,platform.getDb().getUserGender(),platform.getDb().getUserIcon(),platform.getDb().getUserName());
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Errors are reported to the user only for the user-info action, but the stack trace is
		// printed for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR,this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL,this);
		}
	}
	/**
	 * These are the what codes for messages posted through UIHandler. handleMessage acts on
	 * AUTH_CANCEL, AUTH_ERROR and AUTH_COMPLETE.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Posts a MSG_LOGIN message whose obj is the platform name.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the UI thread through UIHandler, so toasts and dialog dismissal here happen on
		// that thread.
		switch (msg.what) {
		case MSG_AUTH_CANCEL:
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this,"授权失败", 1000).show();
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this,"授权成功，正在跳转登录操作…",1000).show();
			break;

		}

		// Returning false reports the message as not fully handled by this callback.
		return false;
	}
}
