/*
 * Shows a payment screen for supporting an idea, filled from Intent extras, where the user toggles
 * money and people participation, picks a payment method and submits a support request to the
 * AddSupport endpoint. The pay button starts a worker thread that picks a route. The Alipay route
 * runs join_ali, which posts the form, reads a signed order string from the reply and hands it to
 * PayTask. The wallet route opens a password dialog whose OK button calls join with a password,
 * and people-only support calls join directly. Worker threads reach the UI through mHandler: 1 is
 * the payment result, 3 the password dialog, 4 the loading dialog and 6 a toast.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
 * Click listener for every interactive view, so onClick switches on view id.
 */
public class PayWayJoinActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left, iv_ali, iv_weixin, iv_wallet, iv_people,
			iv_money, civ_avatar;
	private TextView tv_title_middle, tv_pay, tv_support_num, tv_return1,
			tv_return2, tv_title, tv_content;
	private LinearLayout ll_ali, ll_wallet, ll_weixin, ll_money, ll_people,
			ll_payway;
	/**
	 * Selection state is kept as "1"/"0" strings: payway is "1", "2" or "3" for the ali, weixin
	 * and wallet rows. The defaults start with Alipay chosen and money support on. The other
	 * strings come from Intent extras in onCreate and are checked with StringUtils.isEmpty before
	 * display.
	 */
	private String payway = "1", join_money = "1", join_people = "0",
			set_money = "", set_content = "", support_return = "", uid = "",
			idea_title = "", idea_content = "", idea_avatar = "", pay_to = "",
			idea_id = "", return_id = "";
	private EditText et_num, et_msg;
	/**
	 * Wallet password dialog, built on first use by showdialog and reused after that.
	 */
	private AlertDialog mydialog;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_join);
		// Extras are read before initWidget because initWidget puts them on screen.
		uid = getIntent().getStringExtra("uid");
		idea_title = getIntent().getStringExtra("idea_title");
		idea_content = getIntent().getStringExtra("idea_content");
		idea_avatar = getIntent().getStringExtra("idea_avatar");
		pay_to = getIntent().getStringExtra("pay_to");
		set_money = getIntent().getStringExtra("set_money");
		set_content = getIntent().getStringExtra("set_content");
		support_return = getIntent().getStringExtra("support_return");
		idea_id = getIntent().getStringExtra("idea_id");
		return_id = getIntent().getStringExtra("return_id");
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
		// The stored user's access token is appended to the request URL in both join_ali and join.
		user = SPUtils.getuser(this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("支付");
		civ_avatar = (ImageView) findViewById(R.id.civ_avatar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);
		iv_ali = (ImageView) findViewById(R.id.iv_ali);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_wallet = (ImageView) findViewById(R.id.iv_wallet);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		ll_people = (LinearLayout) findViewById(R.id.ll_people);
		ll_payway = (LinearLayout) findViewById(R.id.ll_payway);
		iv_money = (ImageView) findViewById(R.id.iv_money);
		iv_people = (ImageView) findViewById(R.id.iv_people);
		et_num = (EditText) findViewById(R.id.et_num);
		et_msg = (EditText) findViewById(R.id.et_msg);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_support_num = (TextView) findViewById(R.id.tv_support_num);
		tv_return1 = (TextView) findViewById(R.id.tv_return1);
		tv_return2 = (TextView) findViewById(R.id.tv_return2);

		// Each text or image is set only when its extra is non-empty; otherwise the layout's own
		// content stays.
		if (!StringUtils.isEmpty(idea_title)) {
			tv_title.setText(idea_title);
		}
		if (!StringUtils.isEmpty(idea_content)) {
			tv_content.setText(idea_content);
		}
		if (!StringUtils.isEmpty(idea_avatar)) {
			ImageLoader.getInstance().displayImage(idea_avatar, civ_avatar);
		}
		if (!StringUtils.isEmpty(set_money)) {
			tv_support_num.setText("支持" + set_money + "元");
		}
		if (!StringUtils.isEmpty(support_return)) {
			tv_return1.setText(support_return);
		}
		if (!StringUtils.isEmpty(set_content)) {
			tv_return2.setText(set_content);
		}

		// The payment rows, toggles, avatar, back arrow and pay button all route to onClick below.
		iv_title_left.setOnClickListener(this);
		civ_avatar.setOnClickListener(this);
		ll_ali.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_wallet.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_people.setOnClickListener(this);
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
		// Each payment row shows its own check mark and hides the other two. Tapping the row
		// already chosen changes nothing.
		case R.id.ll_ali:
			if (!"1".equals(payway)) {
				iv_ali.setVisibility(View.VISIBLE);
				iv_weixin.setVisibility(View.INVISIBLE);
				iv_wallet.setVisibility(View.INVISIBLE);
				payway = "1";
			}
			break;
		case R.id.ll_weixin:
			if (!"2".equals(payway)) {
				iv_ali.setVisibility(View.INVISIBLE);
				iv_weixin.setVisibility(View.VISIBLE);
				iv_wallet.setVisibility(View.INVISIBLE);
				payway = "2";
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
		// Network calls cannot run on the main thread, so the route is chosen and the request made
		// on a new thread.
		case R.id.tv_pay:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// True when money support is on with Alipay or WeChat chosen. With money on
					// and the wallet chosen, for example join_money "1" and payway "3", this test
					// fails and the next branch opens the password dialog.
					if (("1".equals(join_money) && "1".equals(payway))
							|| ("1".equals(join_money) && "2".equals(payway))) {
						// The number of copies defaults to "1" when the field is blank; " 3 "
						// becomes "3".
						String joinnum = "1";
						if (!StringUtils.isEmpty(et_num.getText().toString()
								.trim())) {
							joinnum = et_num.getText().toString().trim();
						}
						if ("1".equals(payway)) {
							mHandler.sendEmptyMessage(4);
							String msg;
							if (!StringUtils.isEmpty(et_msg.getText()
									.toString().trim())) {
								msg = et_msg.getText().toString().trim();
							} else {
								msg = "这个点子太棒了！我必须支持你!加油！";
							}
							// pay_ment "2" with an empty password marks the Alipay route, and
							// join_people is passed as is_join so people support travels with it.
							join_ali(idea_id, joinnum, msg, join_people, "2",
									"");
						} else if (!"2".equals(payway)) {
							Message msg = new Message();
							msg.what = 6;
							msg.obj = "请选择支付方式";
							mHandler.sendMessage(msg);
						}
					} else if ("1".equals(join_money)) {
						mHandler.sendEmptyMessage(3);
					} else if ("1".equals(join_people)) {
						mHandler.sendEmptyMessage(4);
						String msg;
						if (!StringUtils.isEmpty(et_msg.getText().toString()
								.trim())) {
							msg = et_msg.getText().toString().trim();
						} else {
							msg = "这个点子太棒了！我必须支持你!加油！";
						}
						join(idea_id, et_num.getText().toString().trim(), msg,
								join_people, "", "");
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "请选择参与方式";
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		// Toggles money support and shows or hides the payment-method block with it.
		case R.id.ll_money:
			if (!"1".equals(join_money)) {
				iv_money.setImageResource(R.drawable.checked);
				join_money = "1";
				ll_payway.setVisibility(View.VISIBLE);
			} else {
				join_money = "0";
				ll_payway.setVisibility(View.GONE);
				iv_money.setImageResource(R.drawable.unchecked);
			}
			break;
		// Toggles people support; the value is sent to the server as is_join.
		case R.id.ll_people:
			if (!"1".equals(join_people)) {
				iv_people.setImageResource(R.drawable.checked);
				join_people = "1";
			} else {
				iv_people.setImageResource(R.drawable.unchecked);
				join_people = "0";
			}
			break;
		default:
			break;
		}
	}

	// 向服务器提交支持的信息，成功后调起支付宝支付
	private void join_ali(String idea_id, String support_copies,
			String message, String is_join, String pay_ment, String paypassword) {
		// Runs on the caller's worker thread. It posts the same form fields as join, plus the
		// return_id taken from the Intent.
		HttpPost httpPost = new HttpPost(Consts.URL_AddSupport
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", idea_id));
		params.add(new BasicNameValuePair("return_id", return_id));
		params.add(new BasicNameValuePair("support_copies", support_copies));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("is_join", is_join));
		params.add(new BasicNameValuePair("pay_ment", pay_ment));
		params.add(new BasicNameValuePair("paypassword", paypassword));
		String info = "";
		try {
			// The form is sent URL-encoded as UTF-8, which keeps a Chinese default message intact.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// A non-200 status sends no toast; the finally block still clears the loading dialog.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					String result = jsonObj1.getString("result");
					String message2 = jsonObj1.getString("message");
					// On "succeed", info holds a nested JSON string whose nosign and sign values
					// form the order string for PayTask.
					if (result.equals("succeed")) {
						info = jsonObj1.getString("info");
						JSONObject jsonObj = new JSONObject(info);
						String nosign = jsonObj.getString("nosign");
						String sign = jsonObj.getString("sign");
						// The unsigned order text and the signature are joined into the single
						// string that PayTask.pay takes.
						final String payInfo = nosign + "&sign=\"" + sign;
						// PayTask.pay blocks until the Alipay flow ends, so it gets its own
						// thread. Its result string comes back as message 1.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(
										PayWayJoinActivity.this);
								String result = alipay.pay(payInfo);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} else {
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
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		}
	}

	// 向服务器提交支持
	private void join(String idea_id, String support_copies, String message,
			String is_join, String pay_ment, String paypassword) {
		// Submits support without Alipay, used for wallet payment with a password and for
		// people-only support. It runs on a worker thread.
		HttpPost httpPost = new HttpPost(Consts.URL_AddSupport
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", idea_id));
		params.add(new BasicNameValuePair("return_id", return_id));
		params.add(new BasicNameValuePair("support_copies", support_copies));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("is_join", is_join));
		params.add(new BasicNameValuePair("pay_ment", pay_ment));
		params.add(new BasicNameValuePair("paypassword", paypassword));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message1 = jsonObj.getString("message");
					// On success the screen closes, but the server message is still toasted below.
					// On failure the toast is the only feedback and the screen stays open.
					if ("succeed".equals(result)) {
						finish();
					}
					Message msg = new Message();
					msg.what = 6;
					msg.obj = message1;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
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
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and dialogs sent
	 * from worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// msg.obj holds the raw result string from PayTask.pay, which ALiResult splits to
			// expose resultStatus.
			case 1:
				// 支付宝
				ALiResult resultObj = new ALiResult((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayWayJoinActivity.this, "支付成功", 1000)
							.show();
					finish();
				} else {
					// "8000" closes the screen just as success does. Any other status keeps it
					// open so the user can try again.
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayWayJoinActivity.this, "支付结果确认中", 1000)
								.show();
						finish();
					} else {
						// 其他状态均视为支付失败
						Toast.makeText(PayWayJoinActivity.this, "支付失败", 1000)
								.show();
					}
				}
				break;
			// Opens the wallet password dialog for the money-plus-wallet route.
			case 3:
				showdialog();
				break;
			// Creates the loading dialog and stores it in mDialog, where the request methods'
			// finally blocks find it and close it.
			case 4:
				showRoundProcessDialog(PayWayJoinActivity.this,
						R.layout.loading_process_dialog_anim);
				break;
			case 6:
				Toast.makeText(PayWayJoinActivity.this, msg.obj + "", 1000)
						.show();
				break;
			}
		};
	};

	/**
	 * Results from activities started here are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shows the wallet password prompt. Its OK button submits through join with pay_ment "1" and
	 * the typed password.
	 */
	private void showdialog() {
		// The dialog is built once. Later calls only show it again, so its listeners and any text
		// already typed are kept.
		if (mydialog == null) {
			mydialog = new AlertDialog.Builder(PayWayJoinActivity.this)
					.create();
			// The dialog is shown before its window is sized and given content, since AlertDialog
			// sets up its window when shown.
			mydialog.show();
			Window window = mydialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
			window.setContentView(R.layout.dialog_pswd_pay);
			mydialog.setCanceledOnTouchOutside(false);
			// The views are looked up on the dialog window because the content was set there, not
			// on the activity layout.
			ImageView iv_cancle = (ImageView) window
					.findViewById(R.id.iv_cancle);
			final EditText et_pswd = (EditText) window.findViewById(R.id.et_pswd);
			TextView tv_set = (TextView) window.findViewById(R.id.tv_set);
			TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);

			iv_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mydialog.dismiss();
				}
			});
			// OK reads the password on a worker thread, because a non-empty password leads
			// straight to a network call.
			tv_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The password dialog is closed before the loading dialog is
							// requested, which happens only when a request is sent.
							mydialog.dismiss();
							if (!StringUtils.isEmpty(et_pswd.getText()
									.toString().trim())) {
								mHandler.sendEmptyMessage(4);
								String msg;
								if (!StringUtils.isEmpty(et_msg.getText()
										.toString().trim())) {
									msg = et_msg.getText().toString().trim();
								} else {
									msg = "这个点子太棒了！我必须支持你!加油！";
								}
								// Copies default to "1" when the count field is blank, the same
								// rule the pay button uses for Alipay.
								if (!StringUtils.isEmpty(et_num.getText()
										.toString().trim())) {
									join(idea_id, et_num.getText().toString()
											.trim(), msg, join_people, "1",
											et_pswd.getText().toString().trim());
								} else {
									join(idea_id, "1", msg, join_people, "1",
											et_pswd.getText().toString().trim());
								}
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
			// Opens the wallet password screen, where the user can set a password; the prompt
			// dialog is left as it is.
			tv_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent_pay = new Intent(PayWayJoinActivity.this,
							WalletPSWDActivity.class);
					startActivity(intent_pay);
				}
			});
		} else {
			mydialog.show();
		}
		// 允许对话框中的输入框弹出软键盘
		mydialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		mydialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Loading dialog shared by message 4, which creates it, and the finally blocks of join_ali and
	 * join, which dismiss it.
	 */
	private Dialog mDialog;

	/**
	 * Each call builds a new dialog and overwrites mDialog. A dialog stored earlier is not
	 * dismissed here.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// 屏蔽 HOME 与搜索键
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
		// The custom layout is set after show so it replaces the content the AlertDialog installs
		// when shown.
		mDialog.setContentView(layout);
	}
}
