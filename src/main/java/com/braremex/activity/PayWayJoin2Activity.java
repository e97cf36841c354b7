/*
 * Lets a user back a project's reward: it shows the reward, the recipient details and the total,
 * lets the user edit those on child screens, and pays either through Alipay or from a wallet with
 * a payment password. Launch extras fill the fields, and type "1" is the mail mode, which shows
 * the recipient block and copies and requires them before paying. The pay button checks input on
 * the main thread, then a worker thread either asks for the password dialog or shows the loading
 * dialog and posts the support request. Alipay orders come back signed from the server and go to
 * the Alipay SDK. Results reach the main thread through mHandler as message codes 1, 3, 4 and 6.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.braremex.R;
import com.braremex.bean.ALiResult;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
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

public class PayWayJoin2Activity extends BaseActivity implements OnClickListener {
	/** 控件声明 */
	private ImageView iv_title_left;
	private TextView tv_title_middle, tv_content, tv_date, tv_myinfo, tv_name,
			tv_mobile, tv_address, tv_money, tv_copies, tv_money_pay,
			tv_tel_bind, tv_pay;
	private EditText et_msg;
	private LinearLayout ll_myinfo, ll_ali, ll_weixin, ll_wallet, ll_name,
			ll_tel, ll_address, ll_money, ll_copies, ll_tel_bind;
	private ImageView iv_ali, iv_weixin, iv_wallet;

	/**
	 * Wallet password dialog, built on the first showdialog call and only shown again on later
	 * calls, so its views and listeners are created once.
	 */
	private AlertDialog mydialog;
	/** 接受的参数 */
	private String idea_id = "", return_id = "", title = "", content = "",
			repaydate = "", money = "";
	/** 支付方式 1：ali 2:微信支付 3:钱包支付 */
	private String payway = "1";
	/** 支持方式：1：快递 */
	private String type = "1";

	/** 个人全局bean */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_join2);
		idea_id = getIntent().getStringExtra("idea_id");
		return_id = getIntent().getStringExtra("return_id");
		// This overwrites the default "1"; if the extra is absent it becomes null, and every
		// "1".equals(type) check then takes the non-mail path.
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		repaydate = getIntent().getStringExtra("repaydate");
		money = getIntent().getStringExtra("money");
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayWayJoin");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayWayJoin");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		// The user is read once here; both request methods later append this object's access token
		// to the request URL.
		user = SPUtils.getuser(this);
		/** 控件初始化 */
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText(title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_myinfo = (TextView) findViewById(R.id.tv_myinfo);
		ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_msg = (EditText) findViewById(R.id.et_msg);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_copies = (TextView) findViewById(R.id.tv_copies);
		tv_money_pay = (TextView) findViewById(R.id.tv_money_pay);
		ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);
		iv_ali = (ImageView) findViewById(R.id.iv_ali);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_wallet = (ImageView) findViewById(R.id.iv_wallet);
		tv_tel_bind = (TextView) findViewById(R.id.tv_tel_bind);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		ll_copies = (LinearLayout) findViewById(R.id.ll_copies);
		ll_tel_bind = (LinearLayout) findViewById(R.id.ll_tel_bind);
		ll_name.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_copies.setOnClickListener(this);
		ll_tel_bind.setOnClickListener(this);

		/** 获取传值 */
		if (!StringUtils.isEmpty(content)) {
			tv_content.setText(content);
		}
		if (!StringUtils.isEmpty(repaydate)) {
			tv_date.setText("发放时间:项目完成后" + repaydate + "天");
		}
		if (!StringUtils.isEmpty(user.getRealname())) {
			tv_name.setText(user.getRealname());
		}
		// The mobile field falls back to the username when no mobile is stored, so the recipient
		// phone is prefilled where possible.
		if (!StringUtils.isEmpty(user.getMobile())) {
			tv_mobile.setText(user.getMobile());
		} else if (!StringUtils.isEmpty(user.getUsername())) {
			tv_mobile.setText(user.getUsername());
		}
		if (!StringUtils.isEmpty(user.getAddress())) {
			tv_address.setText(user.getAddress());
		}
		if (!StringUtils.isEmpty(money)) {
			// Shortens a trailing ".00" to ".0", so an extra of "12.00" shows as "¥12.0", which
			// matches how a double prints.
			tv_money.setText("¥" + money.replace(".00", ".0"));
		}
		// 支付金额
		if (!StringUtils.isEmpty(tv_money.getText().toString().trim()
				.replace("¥", ""))) {
			// The total is unit amount times copies; with "¥12.0" and a copies text of "3" this is
			// 12.0 * 3 = 36.0, shown as "¥36.0". The copies text must parse as an int or
			// Integer.valueOf throws.
			Double money1 = Double.valueOf(tv_money.getText().toString().trim()
					.replace("¥", ""));
			int copies1 = Integer.valueOf(tv_copies.getText().toString().trim());
			double money_pay = money1 * copies1;
			tv_money_pay.setText("¥" + money_pay);
		}
		// With a stored username the bind row shows it in content colour; without one it shows a
		// bind prompt in the title colour, and only then does tapping the row open the binding
		// screen.
		if (!StringUtils.isEmpty(user.getUsername())) {
			tv_tel_bind.setText(user.getUsername());
			tv_tel_bind.setTextColor(getResources().getColor(
					R.color.typeface_content));
		} else {
			tv_tel_bind.setText("去绑定》");
			tv_tel_bind.setTextColor(getResources()
					.getColor(R.color.bg_title2));
		}
		// 以邮件的形式
		if ("1".equals(type)) {
			tv_myinfo.setVisibility(View.VISIBLE);
			ll_myinfo.setVisibility(View.VISIBLE);
		} else {
			// Outside mail mode the recipient block, copies row and payout date are hidden, so
			// copies cannot be edited and the amount row is the editable value instead.
			tv_myinfo.setVisibility(View.GONE);
			ll_myinfo.setVisibility(View.GONE);
			ll_copies.setVisibility(View.GONE);// 支持份数
			tv_date.setVisibility(View.GONE);
		}
		/** 添加点击事件 */
		iv_title_left.setOnClickListener(this);
		ll_ali.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_wallet.setOnClickListener(this);
		tv_pay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each clickable view registered in initWidget comes through this one listener and is told
		// apart by its id.
		switch (v.getId()) {
		/** 返回 */
		case R.id.iv_title_left:
			finish();
			break;

		/** 收件人 */
		case R.id.ll_name:
			// Request codes 101 to 106 pair each child screen with the field onActivityResult
			// writes back; changing a code here means changing it there.
			intent = new Intent(this, TextActivity.class);
			intent.putExtra("title", "收件人");
			intent.putExtra("value", tv_name.getText().toString());
			startActivityForResult(intent, 101);
			break;
		/** 收件人电话 */
		case R.id.ll_tel:
			intent = new Intent(this, TextActivity.class);
			intent.putExtra("title", "手机号");
			intent.putExtra("value", tv_mobile.getText().toString());
			startActivityForResult(intent, 102);
			break;
		/** 收货地址 */
		case R.id.ll_address:
			intent = new Intent(this, Text2Activity.class);
			intent.putExtra("title", "收货地址");
			intent.putExtra("value", tv_address.getText().toString());
			startActivityForResult(intent, 103);
			break;
		// 金额
		case R.id.ll_money:
			// In mail mode the amount comes fixed from the launch extras, so only the non-mail
			// mode opens the amount editor.
			if (!"1".equals(type)) {
				intent = new Intent(this, TextMoneyActivity.class);
				intent.putExtra("title", "支持金额");
				intent.putExtra("value", tv_money.getText().toString());
				startActivityForResult(intent, 104);
			}

			break;
		/** 支持份数 */
		case R.id.ll_copies:
			intent = new Intent(this, TextMoneyActivity.class);
			intent.putExtra("title", "支持份数");
			intent.putExtra("value", tv_copies.getText().toString());
			startActivityForResult(intent, 105);
			break;
		/** 支付方式 */
		case R.id.ll_ali:
			// The three payment rows act as a single choice: the chosen row's check image is
			// shown, the other two are hidden, and payway is set to "1", "2" or "3"; tapping the
			// row already chosen does nothing.
			if (!"1".equals(payway)) {
				iv_ali.setVisibility(View.VISIBLE);
				iv_weixin.setVisibility(View.INVISIBLE);
				iv_wallet.setVisibility(View.INVISIBLE);
				payway = "1";
			}

			break;

		case R.id.ll_weixin:// 微信
			if (!"2".equals(payway)) {
				iv_ali.setVisibility(View.INVISIBLE);
				iv_weixin.setVisibility(View.VISIBLE);
				iv_wallet.setVisibility(View.INVISIBLE);
				payway = "2";
			}

			break;
		case R.id.ll_wallet:// 钱包
			if (!"3".equals(payway)) {
				iv_ali.setVisibility(View.INVISIBLE);
				iv_weixin.setVisibility(View.INVISIBLE);
				iv_wallet.setVisibility(View.VISIBLE);
				payway = "3";
			}

			break;
		/** 支付 */
		case R.id.tv_pay:
			// 以邮件的形式需要完整的收件信息
			if ("1".equals(type)) {
				// Checks run in this order and stop at the first failure with a toast, so no
				// worker thread starts; the phone format is checked only once all three fields are
				// non-empty.
				if (StringUtils.isEmpty(tv_name.getText().toString().trim())) {
					Toast.makeText(this, "收件人为空", 1000).show();
					break;
				}
				if (StringUtils.isEmpty(tv_mobile.getText().toString().trim())) {
					Toast.makeText(this, "收件人手机号为空", 1000).show();
					break;
				}
				if (StringUtils.isEmpty(tv_address.getText().toString().trim())) {
					Toast.makeText(this, "收件地址为空", 1000).show();
					break;
				}
				if (!StringUtils.isMobileNO(tv_mobile.getText().toString()
						.trim())) {
					Toast.makeText(this, "手机号码有误", 1000).show();
					break;
				}
			}
			// The request blocks on the network, so it runs on a new thread and reports back to
			// the main thread only through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any payway other than "1" and "2" is the wallet path, which only asks the
					// handler for the password dialog; the request itself is sent later from that
					// dialog's confirm button.
					if (!"1".equals(payway) && !"2".equals(payway)) {
						// 钱包支付，弹出支付密码框
						mHandler.sendEmptyMessage(3);
					} else if ("1".equals(payway)) {
						// Message 4 is queued before join_ali starts, so the loading dialog is
						// posted ahead of the dismiss that join_ali posts when it ends.
						mHandler.sendEmptyMessage(4);
						String msg = "";
						if (!StringUtils.isEmpty(et_msg.getText().toString()
								.trim())) {
							msg = et_msg.getText().toString().trim();
						} else {
							// An empty note is replaced by a default supporter message, so the
							// server never receives a blank message.
							msg = "这个点子太棒了！我必须支持你!加油！";
						}
						String money = "";
						// The same support_copies field carries the copies count in mail mode but
						// the amount without its currency sign otherwise.
						if ("1".equals(type)) {// 份数
							money = tv_copies.getText().toString().trim();
						} else {
							money = tv_money.getText().toString().trim()
									.replace("¥", "");
						}
						// For Alipay the is_join and password fields are sent empty and pay_ment
						// is "2".
						join_ali(idea_id, money, msg, "", "2", "",
								tv_name.getText().toString().trim(),
								tv_mobile.getText().toString().trim(),
								tv_address.getText().toString().trim());
					} else if (!"2".equals(payway)) {
						Message message = new Message();
						message.what = 6;
						message.obj = "请选择支付方式";
						mHandler.sendMessage(message);
					}
				}
			}).start();
			break;
		case R.id.ll_tel_bind:// 绑定手机号
			// The stored username is read fresh from preferences and turned into a string, so
			// binding opens only while nothing is stored.
			if (StringUtils.isEmpty("" + SPUtils.get(this, "username", ""))) {
				Intent intent2 = new Intent(this, BindingTelDetailActivity.class);
				startActivityForResult(intent2, 106);
			}
			break;

		default:
			break;
		}
	}


	/**
	 * 支付宝支付
	 * 
	 * @description 发起支付请求
	 */
	private void join_ali(final String idea_id, final String support_copies,
			final String message, final String is_join, final String pay_ment,
			final String paypassword, final String name, final String mobile,
			final String address) {
		// The access token is appended to the end of the support URL rather than sent as a form
		// field.
		final HttpPost httpPost = new HttpPost(Consts.URL_AddSupport
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", idea_id));
		params.add(new BasicNameValuePair("return_id", return_id));
		params.add(new BasicNameValuePair("support_copies", support_copies));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("is_join", is_join));
		params.add(new BasicNameValuePair("pay_ment", pay_ment));
		params.add(new BasicNameValuePair("paypassword", paypassword));
		// 以邮件形式
		if ("1".equals(type)) {
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("address", address));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// A status other than 200 skips parsing and shows no message; only the finally block
			// runs and closes the loading dialog.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					String result = jsonObj1.getString("result");
					String message2 = jsonObj1.getString("message");

					// The server must answer with result, message and, on success, an info object
					// holding the unsigned order string and its signature; a missing key throws
					// JSONException and lands in the catch below.
					if (result.equals("succeed")) {
						// 开始支付
						String info = jsonObj1.getString("info");
						JSONObject jsonObj = new JSONObject(info);
						// 签名后的支付信息
						final String nosign = jsonObj.getString("nosign");// 不需要签名的订单参数
						final String sign = jsonObj.getString("sign");
						// The order string and the server's signature are joined into the single
						// payInfo string that PayTask.pay takes.
						final String payInfo = nosign + "&sign=\"" + sign;

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(
										PayWayJoin2Activity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payInfo);

								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								// The raw pay result goes to the handler as message 1, where
								// ALiResult reads its status.
								mHandler.sendMessage(msg);
							}
						};

						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						// On success the loading dialog is closed here, right after the pay thread
						// starts, as well as in the finally block.
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} else {
						// A non-success result shows the server's own message as a toast through
						// message 6.
						Message msg = new Message();
						msg.what = 6;
						msg.obj = message2;
						mHandler.sendMessage(msg);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed shows a fixed connection-failure toast instead
					// of the server text.
					Message msg = new Message();
					msg.what = 6;
					msg.obj = "链接失败";
					mHandler.sendMessage(msg);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Posted behind message 4, so the loading dialog it makes is there to close even when
			// the request ends first.
			mHandler.post(new Runnable() {
				public void run() {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 项目支持
	 * 
	 * @description
	 * @param idea_id
	 *            项目id
	 * @param support_copies
	 *            支持份数
	 * @param message
	 *            留言
	 * @param is_join
	 * @param pay_ment
	 *            1：钱包 2：支付宝
	 * @param paypassword
	 *            支付密码
	 * @param name
	 *            收件人的姓名
	 * @param mobile
	 *            收件人电话
	 * @param address
	 *            收取地址
	 */
	private void join(final String idea_id, final String support_copies,
			String message, String is_join, String pay_ment,
			String paypassword, String name, String mobile, String address) {
		// Same request shape as join_ali, but for the wallet: the reply is final, so no payment
		// SDK is involved.
		final HttpPost httpPost = new HttpPost(Consts.URL_AddSupport
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", idea_id));
		params.add(new BasicNameValuePair("return_id", return_id));
		params.add(new BasicNameValuePair("support_copies", support_copies));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("is_join", is_join));
		params.add(new BasicNameValuePair("pay_ment", pay_ment));
		params.add(new BasicNameValuePair("paypassword", paypassword));
		// 以邮件形式
		if ("1".equals(type)) {
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("address", address));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The raw reply is logged before parsing to make the server's answer visible while
				// debugging.
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				Log.e("PayWayJoin", "-------------recvstr = " + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);

					String result = jsonObj.getString("result");
					String message1 = jsonObj.getString("message");
					// On success the activity finishes, yet the server message is still sent as
					// message 6, so the toast shows for success and failure alike.
					if ("succeed".equals(result)) {
						finish();
					}
					Message msg = new Message();
					msg.what = 6;
					msg.obj = message1;
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					// A reply that cannot be parsed only prints a stack trace; the user gets no
					// toast, just the dialog closing in finally.
					e.printStackTrace();
				}

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Posted behind message 4, so the loading dialog it makes is there to close even when
			// the request ends first.
			mHandler.post(new Runnable() {
				public void run() {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		}
	}

	private Dialog mDialog;

	/** 显示弹框加载 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Home and search keys are consumed so they do not reach the dialog; other keys, including
		// back, fall through to default handling.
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

		// Every message 4 makes a new loading dialog and replaces mDialog, so the dismiss calls
		// close only the most recent one.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The layout is set after show(), because AlertDialog installs its own content when it is
		// first shown and would replace a layout set earlier.
		mDialog.setContentView(layout);
	}

	private void showdialog() {
		// The dialog is built once; later calls skip to show(), so the password field keeps any
		// text left in it from the last time.
		if (mydialog == null) {
			mydialog = new AlertDialog.Builder(PayWayJoin2Activity.this)
					.create();
			mydialog.show();
			Window window = mydialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			// As with the loading dialog, the custom layout is set on the window after show() so
			// the alert's own content does not replace it.
			window.setContentView(R.layout.dialog_pswd_pay);
			mydialog.setCanceledOnTouchOutside(false);
			/** 取消支持，去设置支付密码，再次点击支持 */
			ImageView iv_cancle = (ImageView) window
					.findViewById(R.id.iv_cancle);
			final EditText et_pswd = (EditText) window.findViewById(R.id.et_pswd);
			TextView tv_set = (TextView) window.findViewById(R.id.tv_set);
			TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);

			iv_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mydialog.dismiss();

				}
			});

			// Confirming runs the wallet request on a new thread, since join blocks on the
			// network.
			tv_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The dialog is closed before the password is checked. An empty
							// password then only shows a toast; the loading dialog is requested
							// only for a request.
							mydialog.dismiss();
							if (!StringUtils.isEmpty(et_pswd.getText()
									.toString().trim())) {
								mHandler.sendEmptyMessage(4);
								String msg = "";
								if (!StringUtils.isEmpty(et_msg.getText()
										.toString().trim())) {
									msg = et_msg.getText().toString().trim();
								} else {
									msg = "这个点子太棒了！我必须支持你!加油！";
								}
								String money = "";
								if ("1".equals(type)) {// 份数
									money = tv_copies.getText().toString()
											.trim();
								} else {
									money = tv_money.getText().toString()
											.trim().replace("¥", "");
								}
								// Wallet payment sends pay_ment "1" together with the typed
								// password; amount, note and recipient fields follow the same
								// rules as the Alipay path.
								join(idea_id, money, msg, "", "1",
										et_pswd.getText().toString().trim(),
										tv_name.getText().toString().trim(),
										tv_mobile.getText().toString().trim(),
										tv_address.getText().toString().trim());
							} else {
								Message message = new Message();
								message.what = 6;
								message.obj = "请输入支付密码";
								mHandler.sendMessage(message);

							}

						}
					}).start();
				}
			});

			// This opens the wallet password screen and leaves the dialog open, so the user can
			// come back and confirm.
			tv_set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent_pay = new Intent(PayWayJoin2Activity.this,
							WalletPSWDActivity.class);
					startActivity(intent_pay);
				}
			});

		} else {
			mydialog.show();
		}
		// AlertDialog windows can carry these flags, which keep the keyboard from opening for the
		// EditText; they are cleared on every call and the keyboard is asked to show.
		mydialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		mydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	/**
	 * 支持请求异步回调结果
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Worker threads post here so dialogs and toasts run on the main thread: 1 is an
			// Alipay result, 3 opens the password dialog, 4 opens the loading dialog, and 6 toasts
			// msg.obj.
			switch (msg.what) {

			case 1:// 支付宝支付结果
				ALiResult ali = new ALiResult((String) msg.obj);
				String resultStatus = ali.resultStatus;
				// Both "9000" and "8000" close the page, so the user leaves after a success or a
				// pending result; any other status keeps the page open for another try.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayWayJoin2Activity.this, "支付成功",
							1000).show();
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayWayJoin2Activity.this, "支付结果确认中",
								1000).show();
						finish();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayWayJoin2Activity.this, "支付失败",
								1000).show();
					}
				}
				break;
			case 6:
				Toast.makeText(PayWayJoin2Activity.this, msg.obj + "",
						1000).show();
				break;
			case 3:// 钱包支付，输入支付密码
				showdialog();
				break;
			case 4:// 开启等待条
				showRoundProcessDialog(PayWayJoin2Activity.this,
						R.layout.loading_process_dialog_anim);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		String text;
		// Each request code writes its child screen's "text" extra back into the matching field;
		// on RESULT_OK, data must carry that extra or the equals call throws.
		switch (requestCode) {
		case 101:
			if (resultCode == RESULT_OK) {
				text = data.getStringExtra("text");
				// The field is rewritten only when the returned text differs from what it shows.
				if (!text.equals(tv_name.getText().toString())) {
					tv_name.setText(text);
				}
			}
			break;

		case 102:
			if (resultCode == RESULT_OK) {
				text = data.getStringExtra("text");
				if (!text.equals(tv_mobile.getText().toString())) {
					tv_mobile.setText(text);
				}
			}
			break;

		case 103:
			if (resultCode == RESULT_OK) {
				text = data.getStringExtra("text");
				if (!text.equals(tv_address.getText().toString())) {
					tv_address.setText(text);
				}
			}
			break;
		case 104:
			if (resultCode == RESULT_OK) {
				text = data.getStringExtra("text");
				if (!text.equals(tv_money.getText().toString())) {
					// The edited amount is stored in the same form as in initWidget, with a
					// currency sign and ".00" shortened to ".0", and the total is worked out
					// again.
					tv_money.setText("¥" + text.replace(".00", ".0"));
					// 支付金额
					if (!StringUtils.isEmpty(tv_money.getText().toString()
							.trim().replace("¥", ""))) {
						Double money1 = Double.valueOf(tv_money.getText()
								.toString().trim().replace("¥", ""));
						int copies1 = Integer.valueOf(tv_copies.getText()
								.toString().trim());
						// The total is rebuilt from the field texts rather than kept as a number:
						// "¥5.0" times a copies text of "4" gives 20.0, shown as "¥20.0".
						Double money_pay = money1 * copies1;
						tv_money_pay.setText("¥" + money_pay);
					}
				}
			}
			break;

		case 105:
			if (resultCode == RESULT_OK) {
				text = data.getStringExtra("text");
				if (!text.equals(tv_copies.getText().toString())) {
					// A new copies count changes the total the same way an amount change does, so
					// both results recompute it.
					tv_copies.setText(text);
					// 支付金额
					if (!StringUtils.isEmpty(tv_money.getText().toString()
							.trim().replace("¥", ""))) {
						Double money1 = Double.valueOf(tv_money.getText()
								.toString().trim().replace("¥", ""));
						int copies1 = Integer.valueOf(tv_copies.getText()
								.toString().trim());
						Double money_pay = money1 * copies1;
						tv_money_pay.setText("¥" + money_pay);
					}
				}
			}
			break;
		case 106:
			if (resultCode == RESULT_OK) {
				// After binding, the new username is read back from preferences instead of from
				// the returned intent.
				tv_tel_bind.setText((String) SPUtils.get(this, "username", ""));
			}
			break;
		default:
			break;
		}
	}
}
