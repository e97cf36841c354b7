/*
 * Lets the user type text and submit it either as a suggestion or as a project update, choosing
 * the mode from the "title" intent extra, which also becomes the screen title and selects the
 * input hint. Tapping the right title action checks that the text is not blank and that a stored
 * user has an access token. It then shows a loading dialog and starts a worker thread that posts
 * the text as a UTF-8 form through Apache HttpClient. Both posting methods parse the JSON reply,
 * show its message, close the dialog and finish the screen when the result is "succeed"; a bad
 * status, an I/O error or bad JSON shows a connection-failure toast instead.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 项目动态、意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle,tv_title_right;
	private EditText et_edit;
	private Dialog mDialog;
	private User user;
	private String title="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext);
		user = SPUtils.getuser(this);
		// The title may be null when the extra is absent; the later checks call equals on the
		// literal, so null matches neither mode, and a tap on submit then posts nothing.
		title = getIntent().getStringExtra("title");
		initWidget();
		
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initWidget() {
		iv_title_left = (ImageView) this.findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) this.findViewById(R.id.tv_title_middle);
		tv_title_right = (TextView) this.findViewById(R.id.tv_title_right);

		tv_title_middle.setText(title);

		tv_title_right.setText("提交");
		tv_title_right.setVisibility(View.VISIBLE);

		et_edit = (EditText) this.findViewById(R.id.et_text);
		
		
		iv_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		
		if("意见反馈".equals(title)){
			et_edit.setHint("写下您的意见和建议哦~如果建议一经采纳，即有机会获得小礼品一份哦~");
		}else if("项目动态".equals(title)){
			et_edit.setHint("写下您项目的动态，让支持您的人知道项目进度");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			// Trimming first means input made only of spaces counts as empty and is not sent.
			if (StringUtils.isEmpty(et_edit.getText().toString().trim())) {
				Toast.makeText(FeedBackActivity.this, "请输入内容",
						1000).show();
			}else if("意见反馈".equals(title)){
				// With no stored user or an empty token, a tap does nothing: no dialog and no
				// request.
				if (null != user && !StringUtils.isEmpty(user.getAccess_token())) {
					// 弹出等待页面
					showRoundProcessDialog(FeedBackActivity.this,
							R.layout.loading_process_dialog_anim);
					// 加载数据
					new Thread(new Runnable() {
						public void run() {
							// Looper.prepare gives this worker thread a message queue, which
							// Toast.makeText needs when it is called off the main thread inside
							// the posting method.
							Looper.prepare();
							getAddSuggest();// 发送意见反馈
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			}
			else if("项目动态".equals(title)){

				if (null != user && !StringUtils.isEmpty(user.getAccess_token())) {
					// 弹出等待页面
					showRoundProcessDialog(FeedBackActivity.this,
							R.layout.loading_process_dialog_anim);
					// 加载数据
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							getAddDynamic();// 发送项目动态
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			}
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 *  意见反馈,发送
	 */
	private void getAddSuggest() {
		// The token goes in the URL right after the endpoint constant, while the content travels
		// in the POST body.
		String httpUrl = Consts.URL_AddSuggest + user.getAccess_token();
		HttpPost httpPost = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The text is read again on the worker thread and trimmed the same way as the blank check
		// in onClick.
		params.add(new BasicNameValuePair("content", et_edit.getText()
				.toString().trim()));// 内容
		try {
			// UTF-8 keeps Chinese text intact in the form body; an UnsupportedEncodingException
			// from this constructor is an IOException and lands in the catch below.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Only status 200 leads to parsing; any other status shows the failure toast and
			// closes the dialog without reading the body.
			if (httpCode == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);

				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");

					// The server message is shown on success and on rejection alike; only success
					// closes the screen.
					if ("succeed".equals(result)) {
						finish();

					}

					Toast.makeText(FeedBackActivity.this, message,
							1000).show();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeedBackActivity.this, "链接失败",
							1000).show();
				} finally {
					// Checking isShowing as well as null skips a dialog that is already closed.
					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}

			} else {
				Toast.makeText(FeedBackActivity.this, "链接失败",
						1000).show();
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Toast.makeText(FeedBackActivity.this, "链接失败",
					1000).show();
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(FeedBackActivity.this, "链接失败",
					1000).show();
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * 项目动态，发送
	 */
	private void getAddDynamic() {
		// Follows the same request, parse and dismiss steps as getAddSuggest, with the project id
		// added to the form.
		String httpUrl;

		httpUrl = Consts.URL_AddDynamic + user.getAccess_token();

		HttpPost httpPost = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The project id is read from the launch intent when the request is built, not when the
		// screen is created.
		params.add(new BasicNameValuePair("article_id", getIntent().getStringExtra("article_id")));// 项目id
		params.add(new BasicNameValuePair("content", et_edit.getText()
				.toString().trim()));// 内容

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if (httpCode == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);

				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");

					if ("succeed".equals(result)) {
						finish();

					}

					Toast.makeText(FeedBackActivity.this, message,
							1000).show();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeedBackActivity.this, "链接失败",
							1000).show();
				} finally {
					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}

			} else {
				Toast.makeText(FeedBackActivity.this, "链接失败",
						1000).show();
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Toast.makeText(FeedBackActivity.this, "链接失败",
					1000).show();
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(FeedBackActivity.this, "链接失败",
					1000).show();
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * 加载等待页面
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and search presses are swallowed while the loading dialog shows; back and
				// other keys pass through.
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
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}

}
