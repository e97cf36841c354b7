/*
 * Runs the payment screen for one item, whose title, text, avatar, payee and id come from the
 * launching intent. The user picks a way to pay, sets the amount and starts the payment. After the
 * views are bound, a worker thread fetches the wallet balance. Pressing pay starts another thread
 * that follows one of three paths: the Alipay SDK through ali(), a password dialog that leads to
 * the wallet request in wallet(), or opening WalletPSWDActivity. Worker threads never touch views
 * directly; they send numbered messages to mHandler, which shows toasts, the waiting dialog
 * mDialog, the password dialog mydialog and the balance on the main thread.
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

import com.alipay.sdk.app.PayTask;
import com.braremex.R;
import com.braremex.bean.ALiResult;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式界面
 * 
 */
public class PayWayActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;

	private ImageView civ_avatar;// 头像
	private LinearLayout ll_ali, ll_weixin, ll_wallet;
	private ImageView iv_ali, iv_weixin, iv_wallet;
	private TextView tv_title, tv_content, tv_money, tv_pay, tv_money_balance;// 标题,内容,金额,去支付

	/**
	 * Starts at "1", so Alipay is the selected way until the user taps another row; the pay thread
	 * reads this value when the button is pressed.
	 */
	private String payway = "1";// 支付方式 1 支付宝 2 微信 3 余额

	/**
	 * Others用户id
	 **/
	private String uid = "";
	private String idea_title = "";
	private String idea_content = "";
	private String idea_avatar = "";
	/**
	 * pay_to and idea_id are sent unchanged as the pay_to and article_id parameters of both
	 * payment requests.
	 */
	private String pay_to = "";
	private String idea_id = "";

	/**
	 * Loaded in initWidget(); its access token is appended to every request URL, so it must be set
	 * before any request thread starts.
	 */
	private User user;// 本地用户数据

	/**
	 * Built once by showdialog() and shown again on later calls; mDialog, by contrast, is replaced
	 * with a new dialog on every showRoundProcessDialog() call.
	 */
	private AlertDialog mydialog;
	private Dialog mDialog;// 等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		uid = getIntent().getStringExtra("uid");
		idea_title = getIntent().getStringExtra("idea_title");
		idea_content = getIntent().getStringExtra("idea_content");
		idea_avatar = getIntent().getStringExtra("idea_avatar");
		pay_to = getIntent().getStringExtra("pay_to");
		idea_id = getIntent().getStringExtra("idea_id");
		initWidget();
		// The balance request runs off the main thread because Android rejects network calls
		// there. It starts after initWidget() so user is already loaded; its result comes back as
		// message 5.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getwallet();
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayWay"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayWay");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("支付");

		civ_avatar = (ImageView) findViewById(R.id.civ_avatar);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_money = (TextView) findViewById(R.id.tv_money);

		ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);

		iv_ali = (ImageView) findViewById(R.id.iv_ali);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_wallet = (ImageView) findViewById(R.id.iv_wallet);

		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_money_balance = (TextView) findViewById(R.id.tv_money_balance);

		// An absent or empty extra leaves the text set by the layout in place.
		if (!StringUtils.isEmpty(idea_title)) {
			tv_title.setText(idea_title);
		}

		if (!StringUtils.isEmpty(idea_content)) {
			tv_content.setText(idea_content);
		}

		if (!StringUtils.isEmpty(idea_avatar)) {
			ImageLoader.getInstance().displayImage(idea_avatar, civ_avatar);
		}

		// Every registered view routes to onClick(View), which switches on the view id.
		iv_title_left.setOnClickListener(this);
		civ_avatar.setOnClickListener(this);
		tv_money.setOnClickListener(this);
		ll_ali.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_wallet.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.civ_avatar:
			Intent intent_others = new Intent(this, OthersActivity.class);
			intent_others.putExtra("uid", uid);
			startActivity(intent_others);
			break;
		// The amount is chosen in another screen under request code 100; onActivityResult writes
		// it back with a "元" suffix.
		case R.id.tv_money:
			Intent intent_money = new Intent(this, TextMoneyActivity.class);
			startActivityForResult(intent_money, 100);
			break;
		// Each of the three row cases shows only its own marker icon and records its code in
		// payway; the guard skips the work when that way is already selected.
		case R.id.ll_weixin:
			if (!"2".equals(payway)) {
				iv_ali.setVisibility(View.INVISIBLE);
				iv_weixin.setVisibility(View.VISIBLE);
				iv_wallet.setVisibility(View.INVISIBLE);
				payway = "2";
			}
			break;
		case R.id.tv_pay:
			// The payment work runs on a new thread. For Alipay, message 4 is queued first so the
			// main thread shows the waiting dialog while ali() makes the network call here. The
			// amount is the label without its suffix, e.g. "12.5元" becomes "12.5".
			new Thread(new Runnable() {
				public void run() {
					if ("1".equals(payway)) {// 支付宝
						mHandler.sendEmptyMessage(4);
						ali(tv_money.getText().toString().trim()
								.replace("元", ""));
					} else if ("2".equals(payway)) {// 微信
						Intent intent_pay = new Intent(PayWayActivity.this,
								WalletPSWDActivity.class);
						startActivity(intent_pay);
					} else if ("3".equals(payway)) {// 余额
						// Message 3 makes the handler open the password dialog on the main thread;
						// the wallet request waits until a password is entered there.
						mHandler.sendEmptyMessage(3);
					}
				}
			}).start();
			break;
		case R.id.ll_ali:
			if (!"1".equals(payway)) {
				iv_ali.setVisibility(View.VISIBLE);
				iv_weixin.setVisibility(View.INVISIBLE);
				iv_wallet.setVisibility(View.INVISIBLE);
				payway = "1";
			}
			break;
		case R.id.ll_wallet:
			if (!"3".equals(payway)) {
				iv_ali.setVisibility(View.INVISIBLE);
				iv_weixin.setVisibility(View.INVISIBLE);
				iv_wallet.setVisibility(View.VISIBLE);
				payway = "3";
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Only a confirmed result updates the amount, e.g. an extra "text" of "20" shows as
			// "20元"; a cancelled screen keeps the previous amount.
			if (resultCode == RESULT_OK) {
				String text = data.getStringExtra("text");
				tv_money.setText(text + "元");
			}
			break;
		}
	}

	/**
	 * 表示的是支付宝支付
	 * **/
	private void ali(String total_fee) {

		HttpClient httpClient = new DefaultHttpClient();

		// A GET request whose query carries the token, payee, item id and amount, appended to the
		// URL as given.
		HttpGet httpGet = new HttpGet(Consts.URL_Alipay + user.getAccess_token()
				+ "&pay_to=" + pay_to + "&article_id=" + idea_id
				+ "&total_fee=" + total_fee);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();

			if (httpEntity != null) {
				// The reply is JSON with "result" and "message". On "succeed", its "info" field is
				// itself a JSON string that holds the unsigned order text ("nosign") and its
				// "sign", which are joined into the order string for the SDK.
				String fromServer = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(fromServer);
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if (result.equals("succeed")) {
						String info = jsonObj1.getString("info");
						JSONObject jsonObj = new JSONObject(info);
						String nosign = jsonObj.getString("nosign");
						String sign = jsonObj.getString("sign");
						final String payInfo = nosign + "&sign=\"" + sign;
						// PayTask.pay blocks until the SDK flow returns, so it runs on its own
						// thread and hands its raw result string to the handler as message 1.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(PayWayActivity.this);
								String result = alipay.pay(payInfo);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						new Thread(payRunnable).start();
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} else {
						// Any result other than "succeed" shows the server's message as a toast.
						Message msg = new Message();
						msg.what = 6;
						msg.obj = message;
						mHandler.sendMessage(msg);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 6;
					msg.obj = "链接失败";
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = "连接失败";
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the connections held by this one-off client.
			httpClient.getConnectionManager().shutdown();
			// Posted behind message 4, so the waiting dialog it makes is there to close even when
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
	 * 表示的是余额支付
	 * **/
	private void wallet(String pswd) {
		// POSTs a UTF-8 form with the payee, item id, amount (the label without "元") and the
		// entered payment password; the token goes in the URL.
		HttpPost request = new HttpPost(
				Consts.URL_WalletPay + user.getAccess_token());

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("pay_to", pay_to));
		paramList.add(new BasicNameValuePair("article_id", idea_id));
		paramList
				.add(new BasicNameValuePair("deal_money", tv_money.getText()
						.toString().trim().replace("元", "")));
		paramList.add(new BasicNameValuePair("paypassword", pswd));
		try {
			request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			System.out.println(response.getStatusLine().getStatusCode());
			// Only an HTTP 200 reply is parsed; any other status shows no message, and only the
			// waiting dialog is closed.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(response.getEntity());
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					// On "succeed" the screen finishes, but the server message is still posted as
					// a toast in both cases.
					if ("succeed".equals(result)) {
						finish();
					}
					Message msg = new Message();
					msg.what = 6;
					msg.obj = message;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Posted behind message 4, as in ali().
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
	 * 等待动画
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Returning true swallows HOME and SEARCH presses while the dialog is up; all other keys,
		// including back, pass through to the dialog.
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
		// The layout is set after show() so it replaces the alert's own layout, which is installed
		// when the dialog is first shown.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there. Codes: 1 is the SDK
	 * result, 3 opens the password dialog, 4 shows the waiting dialog, 5 shows the balance and 6
	 * toasts the text in obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// ALiResult reads the status from the SDK string. "9000" counts as paid and "8000"
				// as still being confirmed, and both close the screen. Any other status keeps the
				// screen open so the user can try again.
				ALiResult resultObj = new ALiResult((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayWayActivity.this, "支付成功", 1000).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayWayActivity.this, "支付结果确认中", 1000).show();
					finish();
				} else {
					Toast.makeText(PayWayActivity.this, "支付失败", 1000).show();
				}
				break;
			case 3:
				showdialog();
				break;
			case 4:
				showRoundProcessDialog(PayWayActivity.this,
						R.layout.loading_process_dialog_anim);
				break;
			case 5:
				// The balance string is shown as sent, e.g. an obj of "35.00" gives
				// "余额支付(剩余35.00元)".
				tv_money_balance.setText("余额支付(剩余" + msg.obj + "元)");
				break;
			case 6:
				Toast.makeText(PayWayActivity.this, msg.obj + "", 1000).show();
				break;
			}
		};
	};

	/**
	 * Builds the password dialog on the first call only; later calls just show it again with the
	 * same views and listeners, so text typed earlier is still in the field.
	 */
	private void showdialog() {
		if (mydialog == null) {
			mydialog = new AlertDialog.Builder(this).create();
			mydialog.show();
			Window window = mydialog.getWindow();
			LayoutParams lp = window.getAttributes();
			// Full width, height of its content, centred; the layout is again set after show() so
			// the alert layout does not replace it.
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			window.setContentView(R.layout.dialog_pswd_pay);
			mydialog.setCanceledOnTouchOutside(false);

			ImageView iv_cancle = (ImageView) window
					.findViewById(R.id.iv_cancle);
			final EditText et_pswd = (EditText) window.findViewById(R.id.et_pswd);
			final TextView tv_set = (TextView) window
					.findViewById(R.id.tv_set);
			final TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);

			iv_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mydialog.dismiss();
				}
			});
			tv_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The password is read and the request is made on a new thread so the network
					// call stays off the main thread.
					new Thread(new Runnable() {
						public void run() {
							mydialog.dismiss();
							// An empty or blank password sends no request and shows no waiting
							// dialog; the user gets a prompt instead.
							if (!StringUtils.isEmpty(et_pswd.getText()
									.toString().trim())) {
								mHandler.sendEmptyMessage(4);
								wallet(et_pswd.getText().toString().trim());
							} else {
								Message msg = new Message();
								msg.what = 6;
								msg.obj = "请输入支付密码";
								mHandler.sendMessage(msg);
							}
						}
					}).start();

				}
			});

			// Opens the screen for setting a wallet password.
			tv_set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent_pay = new Intent(PayWayActivity.this,
							WalletPSWDActivity.class);
					startActivity(intent_pay);
				}
			});

		} else {
			mydialog.show();
		}
		// 弹出软键盘
		mydialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mydialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * 查钱包
	 */
	private void getwallet() {
		// Fetches the first page of wallet info and reads only its "wallte" string, which is sent
		// to the handler as message 5. Parse and network errors are printed, and the label keeps
		// its layout text.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_WalletInfo
				+ user.getAccess_token() + "&page=1");
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();

			if (httpEntity != null) {
				String fromServer = EntityUtils.toString(httpEntity, "utf-8");

				try {
					JSONObject jsonObj = new JSONObject(fromServer);
					String wallte = jsonObj.getString("wallte");

					Message msg = new Message();
					msg.what = 5;
					msg.obj = wallte;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts the client down whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}

	}
}
