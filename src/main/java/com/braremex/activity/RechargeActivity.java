/*
 * Takes a top-up amount, gets a signed order string from the server, and runs the Alipay payment
 * for it. The text watcher limits the amount to two decimals. The OK button checks the amount,
 * then calls ali on a worker thread. ali does a blocking HTTP GET and starts PayTask on another
 * thread. Both threads report back through mHandler with a message code, and the handler shows the
 * loading dialog, toasts and the payment outcome on the main thread. mDialog is created by the
 * handler and dismissed from the worker thread.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.braremex.bean.ALiResult;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private EditText et_money;
	private Button bt_ok;
	private Dialog mDialog;
	/**
	 * Loaded once in initWidget; its access token goes into the order request URL.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initWidget();
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onPageStart("Recharge"); // 统计页面  
        MobclickAgent.onResume(this);  
    }  
    
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPageEnd("Recharge");  
        MobclickAgent.onPause(this);  
    }  

	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("金额");
		et_money = (EditText) findViewById(R.id.et_money);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				// indexOf gives -1 when there is no dot and 0 for a leading dot, and both cases
				// are left alone here.
				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				// For "12.345", posDot is 2 and 6 - 2 - 1 = 3 digits follow the dot, so the single
				// char at index 5 is deleted, giving "12.34". The delete fires this watcher again,
				// which re-checks the text.
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		});
		iv_title_left.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			if (!"".equals(et_money.getText().toString().trim())) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The text is read again on the worker thread. A leading or trailing dot,
						// as in ".5" or "5.", is rejected with message 6. A one-char input "."
						// fails both checks.
						String et = et_money.getText().toString().trim();
						String first = et.substring(0, 1);
						String end = et.substring(et.length()-1, et.length());
						if(".".equals(first) || ".".equals(end)){
							Message msg = new Message();
							msg.what = 6;
							msg.obj = "输入有误";
							mHandler.sendMessage(msg);
						}else{
							// Message 2 makes the handler show the loading dialog on the main
							// thread, while ali then blocks this worker thread on the network.
							mHandler.sendEmptyMessage(2);
							ali(et_money.getText().toString().trim());
						}
					}
				}).start();
			} else {
				Toast.makeText(this, "输入为空!", 1000).show();
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	/**
	 * Fetches the order for total_fee over HTTP GET, with the token and amount in the query. On
	 * "succeed" it builds the pay string from the "nosign" and "sign" fields of the nested "info"
	 * JSON. On any other result it sends the server's "message" as message 6.
	 */
	private void ali(String total_fee) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_Alipay + user.getAccess_token() + "&total_fee="+ total_fee);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			final String payInfo;
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if (result.equals("succeed")) {
						String info = jsonObj1.getString("info");
						JSONObject jsonObj = new JSONObject(info);
						String nosign = jsonObj.getString("nosign");
						String sign = jsonObj.getString("sign");
						payInfo = nosign + "&sign=\"" + sign;
						
						// PayTask.pay blocks until the payment flow ends, so it runs on its own
						// thread and posts the raw result string as message 1.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(RechargeActivity.this);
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
					Toast.makeText(this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client's connections are released and a still-showing
			// loading dialog is closed even after a failed request.
			httpClient.getConnectionManager().shutdown();
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Dispatches on what: 1 parses the Alipay result, 2 shows the loading dialog, 6 toasts the
	 * string in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ALiResult resultObj = new ALiResult((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeActivity.this, "支付成功", 1000).show();
					finish();
				} else {
					// "8000" also closes the screen, but with a different toast; any other status
					// keeps the screen open so the amount can be sent again.
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RechargeActivity.this, "支付结果确认中", 1000).show();
						finish();
					} else {
						Toast.makeText(RechargeActivity.this, "支付失败", 1000).show();
					}
				}
				break;
			case 2:
				showRoundProcessDialog(RechargeActivity.this, R.layout.loading_process_dialog_anim);
				break;
			case 6:
				Toast.makeText(RechargeActivity.this, ""+msg.obj, 1000).show();
				break;
			}
		}
	};

	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// HOME and SEARCH are consumed while the dialog is up; returning false for other
				// keys lets BACK still cancel it.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The layout is set after show() so that it replaces the default alert content, which is
		// installed when the dialog is first shown.
		mDialog.setContentView(layout);
	}
}
