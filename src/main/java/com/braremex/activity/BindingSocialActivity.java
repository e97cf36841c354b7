/*
 * Lets the logged-in user link or unlink social accounts on Wechat, SinaWeibo and QQ, held in sw
 * as codes 1, 2 and 3, for the user saved by SPUtils. Tapping a row in onClick sets sw, then opens
 * either the unbind confirmation (showdialog2), when a nickname is already stored for that
 * platform, or the password dialog (showdialog). After a correct password, authorize asks ShareSDK
 * for the platform's user info, and onComplete calls bind on a worker thread to post it to the
 * server. Worker results reach the UI through mHandler, and ShareSDK cancel and error results come
 * back through handleMessage; sw, sid and mDialog are shared across all of these steps.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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

public class BindingSocialActivity extends BaseActivity implements
		OnClickListener, Handler.Callback, PlatformActionListener {

	/**
	 * Codes sent through UIHandler to handleMessage, which acts only on MSG_LOGIN, MSG_AUTH_CANCEL
	 * and MSG_AUTH_ERROR; any other code falls through and returns false.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private ImageView iv_title_left;
	private TextView tv_title_middle;

	private LinearLayout ll_weixin, ll_sina, ll_qq;
	private TextView tv_weixin, tv_sina, tv_qq;

	/**
	 * Saved user loaded in initWidget; its nickname fields decide bind versus unbind in onClick,
	 * and bind updates them on success.
	 */
	private User user;
	/**
	 * Progress dialog created by showRoundProcessDialog; onComplete, handleMessage and unbind
	 * dismiss it, relying on the password path and the unbind path having called
	 * showRoundProcessDialog first.
	 */
	private Dialog mDialog;
	/**
	 * Set by onClick before either dialog opens and read later by the dialogs, authorize,
	 * onComplete and bind, so the most recent tap decides which platform a later callback acts on.
	 */
	private String sw = "";// 1微信2新浪3qq
	/**
	 * Id chosen in onComplete, the unionid entry for code 1 and the user id for codes 2 and 3, and
	 * sent by bind as openid.
	 */
	private String sid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised before any Platform can be created in showdialog; onDestroy
		// stops it again.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_binding_social);
		initWidget();
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BindingSocial");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BindingSocial");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void initWidget() {
		// The nickname checks below call methods on this result directly, so SPUtils.getuser must
		// return a user.
		user = SPUtils.getuser(this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);

		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);

		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		tv_qq = (TextView) findViewById(R.id.tv_qq);

		tv_title_middle.setText("绑定");
		iv_title_left.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
		ll_qq.setOnClickListener(this);

		// An empty nickname shows the bind prompt and a non-empty one shows the nickname itself;
		// onClick applies the same test to choose between unbind and bind.
		if (!StringUtils.isEmpty(user.getWeixinnum())) {
			tv_weixin.setText(user.getWeixinnum());
		} else {
			tv_weixin.setText("绑定微信");
		}

		if (!StringUtils.isEmpty(user.getSinanum())) {
			tv_sina.setText(user.getSinanum());
		} else {
			tv_sina.setText("绑定新浪");
		}

		if (!StringUtils.isEmpty(user.getQQnum())) {
			tv_qq.setText(user.getQQnum());
		} else {
			tv_qq.setText("绑定QQ");
		}

	}

	/**
	 * Unbind confirmation dialog, built anew on every showdialog2 call, whereas mydialog is built
	 * once and reused.
	 */
	private AlertDialog mydialog2;

	// 是否解绑
	public void showdialog2() {
		// Closes the password dialog first, so that only one of the two dialogs is on screen.
		if (mydialog != null) {
			mydialog.dismiss();
		}
		// The window is widened to full width and given the custom layout after show(), replacing
		// the default AlertDialog content.
		mydialog2 = new AlertDialog.Builder(this).create();
		mydialog2.show();
		Window window = mydialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(R.layout.dialog_bind_no);
		mydialog2.setCanceledOnTouchOutside(false);

		TextView tv_toast = (TextView) window.findViewById(R.id.tv_toast);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);

		// The warning text follows sw; any other value leaves the text defined in the layout.
		if ("1".equals(sw)) {
			tv_toast.setText("解绑后您将无法使用该微信账号登录");
		} else if ("2".equals(sw)) {
			tv_toast.setText("解绑后您将无法使用该新浪账号登录");
		} else if ("3".equals(sw)) {
			tv_toast.setText("解绑后您将无法使用该QQ账号登录");
		}

		// 确定
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The unbind request blocks on HTTP, so it runs on a new thread; Looper.prepare
				// gives that thread a Looper for the progress dialog, and quit is called before
				// loop so loop returns at once and the thread ends.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						showRoundProcessDialog(BindingSocialActivity.this,
								R.layout.loading_process_dialog_anim);
						// On success unbind also removes the stored user and finishes the
						// activity.
						unbind(sw);
						mydialog2.dismiss();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();

			}
		});

		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mydialog2.dismiss();
			}
		});
	}

	/**
	 * Password dialog, built on first use and shown again on later taps; its listeners keep using
	 * the same EditText.
	 */
	private AlertDialog mydialog;

	// 验证密码
	public void showdialog() {
		if (mydialog2 != null) {
			mydialog2.dismiss();
		}
		if (mydialog == null) {
			mydialog = new AlertDialog.Builder(BindingSocialActivity.this).create();
			mydialog.show();
			Window window = mydialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			window.setContentView(R.layout.dialog_pswd);
			mydialog.setCanceledOnTouchOutside(false);

			final EditText et_pswd = (EditText) window
					.findViewById(R.id.et_pswd);
			TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
			TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
			// 确定
			tv_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The trimmed text must be non-empty and must also pass SPUtils.checkpswd, so
					// leading and trailing spaces are ignored.
					if (!StringUtils.isEmpty(et_pswd.getText().toString()
							.trim())
							&& SPUtils.checkpswd(BindingSocialActivity.this,
									et_pswd.getText().toString().trim())) {
						// The progress dialog stays up until onComplete dismisses it, or until
						// handleMessage does on a cancel or error.
						showRoundProcessDialog(BindingSocialActivity.this,
								R.layout.loading_process_dialog_anim);
						if ("1".equals(sw)) {// 1微信2新浪3qq
							authorize(new Wechat(BindingSocialActivity.this));
						} else if ("2".equals(sw)) {
							authorize(new SinaWeibo(BindingSocialActivity.this));
						} else if ("3".equals(sw)) {
							authorize(new QQ(BindingSocialActivity.this));
						}
						mydialog.dismiss();
						// The field is cleared because the same dialog is shown again on the next
						// tap.
						et_pswd.setText("");

					} else {
						Toast.makeText(BindingSocialActivity.this, "密码错误",
								1000).show();
					}

				}
			});
			tv_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mydialog.dismiss();
					et_pswd.setText("");
				}
			});
		} else {
			mydialog.show();
		}
		// let the password field receive focus and show the soft keyboard
		mydialog.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mydialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Each row sets sw first and then chooses a dialog; for example, tapping the QQ row with an
	 * empty QQ nickname sets sw to 3 and opens showdialog for binding.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sina:
			sw = "2";
			if (!StringUtils.isEmpty(user.getSinanum())) {
				showdialog2();
			} else {
				showdialog();
			}
			break;
		case R.id.ll_qq:
			sw = "3";
			if (!StringUtils.isEmpty(user.getQQnum())) {
				showdialog2();
			} else {
				showdialog();
			}
			break;

		case R.id.ll_weixin:
			sw = "1";
			if (!StringUtils.isEmpty(user.getWeixinnum())) {
				showdialog2();
			} else {
				showdialog();
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes any cached account so the user signs in again, and for code 2 also clears cookies
	 * during authorization; showUser(null) asks for the signed-in user's info, which arrives in
	 * onComplete, onCancel or onError as ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		plat.removeAccount();
		if (sw.equals("2")) {
			ShareSDK.removeCookieOnAuthorize(true);
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);// 如果为true 强制使用网页授权
		plat.showUser(null);
	}

	/**
	 * Acts only on the user-info action; it reads the id and nickname from the platform's Db and
	 * runs bind on a new thread because bind makes a blocking HTTP call.
	 */
	@Override
	public void onComplete(final Platform platform, int action,
			final HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if ("1".equals(sw)) {
				sid = platform.getDb().get("unionid");
			} else if ("2".equals(sw)) {
				sid = platform.getDb().getUserId();
			} else if ("3".equals(sw)) {
				sid = platform.getDb().getUserId();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					bind(sid, platform.getDb().getUserName(), sw);
				}
			}).start();

		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/**
	 * Receives the UIHandler messages sent by the ShareSDK callbacks; cancel and error close the
	 * progress dialog, and error also shows a toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, 1000).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
			break;
		case MSG_AUTH_ERROR: {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Toast.makeText(this, "授权失败", 1000).show();
		}
			break;
		}
		return false;
	}

	// 等待dialog
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Swallows Home and Search key events so the dialog ignores them; other keys, Back
		// included, get the dialog's normal handling.
		OnKeyListener keyListener = new OnKeyListener() {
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

		// Each call replaces mDialog, so the other methods can dismiss only the most recently
		// created dialog.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	// 绑定账号
	private void bind(String openid, String nickname, String apptype) {
		HttpPost httpPost = new HttpPost(Consts.URL_APPBIND
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("apptype", apptype));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");

					if ("succeed".equals(result)) {

						Message msg = new Message();
						if ("1".equals(apptype)) {// 1微信2新浪3qq
							msg.what = 1;
							SPUtils.put(this, "weixinnum", nickname);
							user.setWeixinnum(nickname);
						} else if ("2".equals(apptype)) {
							msg.what = 2;
							SPUtils.put(this, "sinanum", nickname);
							user.setSinanum(nickname);
						} else if ("3".equals(apptype)) {
							msg.what = 3;
							SPUtils.put(this, "qqnum", nickname);
							user.setQQnum(nickname);
						}
						msg.obj = nickname;
						mHandler.sendMessage(msg);
					}

					Message msg = new Message();
					msg.what = 6;
					msg.obj = message;
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.obtainMessage(6, "连接失败").sendToTarget();
				}
			} else {
				mHandler.obtainMessage(6, "连接失败").sendToTarget();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mHandler.obtainMessage(6, "连接失败").sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.obtainMessage(6, "连接失败").sendToTarget();
		}

	}

	// 解绑账号
	private void unbind(String apptype) {
		HttpPost httpPost = new HttpPost(Consts.URL_APPUNBIND
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apptype", apptype));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");

					if ("succeed".equals(result)) {

						Message msg = new Message();
						if ("1".equals(apptype)) {// 1微信2新浪3qq
							msg.what = 7;
						} else if ("2".equals(apptype)) {
							msg.what = 8;
						} else if ("3".equals(apptype)) {
							msg.what = 9;
						}
						mHandler.sendMessage(msg);

						SPUtils.removeuser(BindingSocialActivity.this);
						user = null;

						finish();
					}

					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}

					Message msg = new Message();
					msg.what = 6;
					msg.obj = message;
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mHandler.obtainMessage(6, "连接失败").sendToTarget();
				}
			} else {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mHandler.obtainMessage(6, "连接失败").sendToTarget();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mHandler.obtainMessage(6, "连接失败").sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mHandler.obtainMessage(6, "连接失败").sendToTarget();
		}

	}

	/**
	 * Created without a Looper argument, so it uses the Looper of the thread that builds the
	 * activity; this lets bind and unbind hand UI changes over from worker threads. Codes 1 to 3
	 * show a nickname, 7 to 9 restore the bind prompt and 6 toasts msg.obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				tv_weixin.setText(msg.obj + "");
				break;
			case 2:
				tv_sina.setText(msg.obj + "");
				break;
			case 3:
				tv_qq.setText(msg.obj + "");
				break;
			case 6:
				Toast.makeText(BindingSocialActivity.this, msg.obj + "", 1000).show();
				break;
			case 7:
				tv_weixin.setText("绑定微信");
				break;
			case 8:
				tv_sina.setText("绑定新浪");
				break;
			case 9:
				tv_qq.setText("绑定QQ");
				break;
			default:
				break;
			}
		};
	};

}
