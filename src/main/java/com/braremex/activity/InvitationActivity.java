/*
 * Shows an invitation code and three counts fetched from the server, and lets the user send a
 * reward request. onCreate loads the stored user, shows a loading dialog and starts a worker
 * thread that runs getinvite. That request fills four string fields and posts message 1 to
 * mHandler, which copies them into the text views on the main thread. Tapping the reward text
 * starts a second worker that runs getmyinvite. Both requests share mDialog, which their finally
 * blocks dismiss, and both report an empty body or a parse failure to mHandler as message 6.
 */
package com.braremex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	
	private TextView tv_introduct_id,tv_invitation_num,tv_invitation_money,tv_invitation_money_get,
	tv_invitation_money_have;
	/**
	 * Read once in onCreate. Its access token is appended to both request URLs, so it must be set
	 * before either worker starts.
	 */
	private User user;
	/**
	 * Shared by the UI thread and both workers. Each showRoundProcessDialog call replaces it, and
	 * a worker's finally dismisses whichever dialog it holds at that moment.
	 */
	private Dialog mDialog;
	
	/**
	 * Only getinvite's success branch writes these, before it posts message 1, so the handler
	 * reads the values just parsed. They start empty in onCreate.
	 */
	private String invited_code,invite_num,draw_num,undraw_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		invited_code = "";
		invite_num = "";
		draw_num = "";
		undraw_num = "";
		user = SPUtils.getuser(InvitationActivity.this);
		initWidget();
		showRoundProcessDialog(InvitationActivity.this, R.layout.loading_process_dialog_anim);
		new Thread(new Runnable() {  
            @Override  
            public void run() {  
                // prepare() gives this worker thread a Looper, as in onClick; getinvite itself shows no
                // Toast but posts to mHandler. It is quit before loop(), so the thread ends after the request.
                Looper.prepare();               
                
                getinvite();    
                
                Looper.myLooper().quit();
                Looper.loop();  
            }  
        }).start();  
	}
	
	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("邀请注册");
		tv_introduct_id = (TextView) findViewById(R.id.tv_introduct_id);
		tv_invitation_num = (TextView) findViewById(R.id.tv_invitation_num);
		tv_invitation_money = (TextView) findViewById(R.id.tv_invitation_money);
		tv_invitation_money_have = (TextView) findViewById(R.id.tv_invitation_money_have);
		tv_invitation_money_get = (TextView) findViewById(R.id.tv_invitation_money_get);
		iv_title_left.setOnClickListener(this);
		tv_invitation_money_get.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_invitation_money_get:
			// Each tap opens a new dialog and starts a new thread, and nothing blocks a second
			// request while the first is still running.
			showRoundProcessDialog(InvitationActivity.this, R.layout.loading_process_dialog_anim);
			new Thread(new Runnable() {  
	            @Override  
	            public void run() {  
	                Looper.prepare();               
	                
	                getmyinvite();    
	                
	                Looper.myLooper().quit();
	                Looper.loop();  
	            }  
	        }).start();
			break;
		case R.id.iv_title_left:
			InvitationActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	// 在主线程显示邀请信息或错误提示
		private Handler mHandler = new Handler() {
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				// Case 6 shows msg.obj as a toast, and falling through into default adds nothing
				// more. Any other what value is ignored.
				switch (msg.what) {
				case 1:
					tv_introduct_id.setText(invited_code);
	    			tv_invitation_num.setText(invite_num);
	    			tv_invitation_money.setText(draw_num);
	    			tv_invitation_money_have.setText(undraw_num);
					break;
				case 6:
					Toast.makeText(InvitationActivity.this, msg.obj+"", 1000).show();
				default:
					break;
				}
			}
		};
	
	/**
	 * Fetches the invitation data with a GET whose URL ends in the access token. If result is
	 * anything other than succeed, no message is sent: the text views keep their old values and
	 * only the dialog closes. A body that is not JSON, or that lacks result, message or items,
	 * posts message 6. A network or other exception is only printed before returning, and finally
	 * still shuts the connection manager and closes the dialog.
	 */
	private void getinvite(){
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GetInvite + user.getAccess_token());
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if ("succeed".equals(result)) {
						// getString returns items as text, which is parsed a second time here. If
						// any of the four keys is missing, the code throws and posts message 6
						// instead of message 1.
						String items = jsonObj1.getString("items");
						JSONObject jsonobj = new JSONObject(items);
						invited_code = jsonobj.getString("invited_code");
						invite_num = jsonobj.getString("invite_num");
						draw_num = jsonobj.getString("draw_num");
						undraw_num = jsonobj.getString("undraw_num");
						mHandler.sendEmptyMessage(1);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg1 = new Message();
					msg1.what = 6;
					msg1.obj = "链接失败";
					mHandler.sendMessage(msg1);
				}
			}else{
				Message msg1 = new Message();
				msg1.what = 6;
				msg1.obj = "链接失败";
				mHandler.sendMessage(msg1);
			}
		} catch (Exception e) {
				e.printStackTrace();
				return;
		} finally {
				httpClient.getConnectionManager().shutdown();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
		}
	}
	
	/**
	 * Sends the reward request with a GET keyed by the access token. On succeed it finishes the
	 * screen, and in either case it then shows the server's message as a toast from this worker,
	 * which needs the Looper prepared in onClick. Failures map to message 6 as in getinvite.
	 */
	private void getmyinvite(){
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GetReward + user.getAccess_token());
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if ("succeed".equals(result)) {
						
						InvitationActivity.this.finish();
					} 
					Toast.makeText(InvitationActivity.this, message, 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg1 = new Message();
					msg1.what = 6;
					msg1.obj = "链接失败";
					mHandler.sendMessage(msg1);
				}
			}else{
				Message msg1 = new Message();
				msg1.what = 6;
				msg1.obj = "链接失败";
				mHandler.sendMessage(msg1);
			}
		} catch (Exception e) {
				e.printStackTrace();
				return;
		} finally {
				httpClient.getConnectionManager().shutdown();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
		}
	}
	
	// 弹出加载进度框
	public void showRoundProcessDialog(Context mContext, int layout) {
		// HOME and SEARCH presses are consumed so they never reach the dialog. Other keys get
		// default handling.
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
		// 布局在show之后设置
		mDialog.setContentView(layout);
	}
}
