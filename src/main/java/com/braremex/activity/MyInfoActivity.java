/*
 * Shows the signed-in user's cached profile and lets each field be edited one at a time.
 * initWidget reads the stored User and fills one row per field, or closes the screen when no user
 * id is present. Tapping a row opens an editor activity under a request code, or opens the gender
 * popup. onActivityResult updates the row at once and starts a thread that runs setName, which
 * posts that single field to the server with the user's access token and, on success, writes it to
 * the local preferences. Leaving by the back key or the title icon returns RESULT_OK with an empty
 * intent.
 */
package com.braremex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 修改个人资料的Activity。
 */
public class MyInfoActivity extends BaseActivity implements OnClickListener{

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private LinearLayout ll_tel,ll_name,ll_gender,ll_vocation,ll_depict,ll_city,ll_mobile,ll_realname,ll_address;
	private TextView tv_tel,tv_name,tv_gender,tv_vocation,tv_depict,tv_city,tv_mobile,tv_realname,tv_address;
	/**
	 * Loaded once in initWidget; its access token is appended to every setName request, and later
	 * edits go only to the views and SPUtils, never back into this object.
	 */
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		initWidget();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyInfo");
        MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyInfo");
        MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		// The user is read from preferences on each creation, so values saved by setName appear
		// here the next time the screen is built.
		user = SPUtils.getuser(this);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("个人信息");
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		ll_vocation = (LinearLayout) findViewById(R.id.ll_vocation);
		ll_depict = (LinearLayout) findViewById(R.id.ll_depict);
		ll_city   = (LinearLayout) findViewById(R.id.ll_city);
		ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
		ll_realname = (LinearLayout) findViewById(R.id.ll_realname);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_vocation = (TextView) findViewById(R.id.tv_vocation);
		tv_depict   = (TextView) findViewById(R.id.tv_depict);
		tv_city     = (TextView) findViewById(R.id.tv_city);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		//添加用户信息
		if(user == null || "".equals(user.getUid())){
			//未登录
			Toast.makeText(MyInfoActivity.this, "请先登录", 1000).show();
			// finish() does not return from this method, so the click listeners below are still
			// attached while the activity closes.
			finish();
		}else{
			if (!StringUtils.isEmpty(user.getUsername())) {
				tv_tel.setText(user.getUsername());
			} 
			if (!StringUtils.isEmpty(user.getNickname())) {
				tv_name.setText(user.getNickname());
			}
			// Sex "0" shows 女 and "1" shows 男; any other non-empty value leaves the row's layout
			// text unchanged.
			if (!StringUtils.isEmpty(user.getSex())) {
				if("0".equals(user.getSex())){
					tv_gender.setText("女");
				}else if("1".equals(user.getSex())){
					tv_gender.setText("男");
				}
			}
			// Occupation holds the value sent to the server, while the row shows occupation_name,
			// matching how request 103 sends one value and displays another.
			if (!StringUtils.isEmpty(user.getOccupation())) {
				tv_vocation.setText(user.getOccupation_name());
			}
			if (!StringUtils.isEmpty(user.getIntroduction())) {
				tv_depict.setText(user.getIntroduction());
			}
			if (!StringUtils.isEmpty(user.getMobile())) {
				tv_mobile.setText(user.getMobile());
			}
			if (!StringUtils.isEmpty(user.getCity())) {
				tv_city.setText(user.getCity());
			}
			if (!StringUtils.isEmpty(user.getRealname())) {
				tv_realname.setText(user.getRealname());
			}
			if (!StringUtils.isEmpty(user.getAddress())) {
				tv_address.setText(user.getAddress());
			}
		}
		iv_title_left.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_gender.setOnClickListener(this);
		ll_vocation.setOnClickListener(this);
		ll_depict.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_mobile.setOnClickListener(this);
		ll_realname.setOnClickListener(this);
		ll_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Request codes tie each editor to a field in onActivityResult: 101 nickname, 103
		// occupation, 104 introduction, 106 city, 107 realname, 108 address and 109 mobile.
		// Changing a code here requires the same change there.
		switch (v.getId()) {
		case R.id.iv_title_left:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ll_tel:
			//修改电话
			if(!"".equals(SPUtils.get(MyInfoActivity.this, "uid", ""))){
				Intent intent_modify = new Intent(MyInfoActivity.this,BindingTelActivity.class);
				startActivity(intent_modify);
			}else{
				Toast.makeText(MyInfoActivity.this, "未登录", 1000).show();
			}
			
			break;
		case R.id.ll_name:
			Intent intent_name = new Intent(MyInfoActivity.this, TextActivity.class);
			intent_name.putExtra("title", "修改昵称");
			intent_name.putExtra("value", tv_name.getText().toString());
			startActivityForResult(intent_name, 101);
			break;
		case R.id.ll_gender:
			new PopupWindows(MyInfoActivity.this, ll_gender);//男女弹出选择
			break;
		case R.id.ll_city:
			Intent intent_city = new Intent(MyInfoActivity.this, TextActivity.class);
			intent_city.putExtra("title", "修改所在城市");
			intent_city.putExtra("value", tv_city.getText().toString().trim());
			startActivityForResult(intent_city,106);
			break;
		case R.id.ll_vocation:
			Intent intent_vocation = new Intent(MyInfoActivity.this, OccupationActivity.class);
			startActivityForResult(intent_vocation,103);
			break;
		case R.id.ll_depict:
			Intent intent_depict = new Intent(MyInfoActivity.this, Text2Activity.class);
			intent_depict.putExtra("title", "简介");
			intent_depict.putExtra("value", tv_depict.getText().toString());
			startActivityForResult(intent_depict,104);
			break;
		case R.id.ll_mobile:
			Intent intent_mobile = new Intent(MyInfoActivity.this, TextActivity.class);
			intent_mobile.putExtra("title", "修改联系电话");
			intent_mobile.putExtra("value", tv_mobile.getText().toString().trim());
			startActivityForResult(intent_mobile,109);
			break;
		case R.id.ll_realname:
			Intent intent_realname = new Intent(MyInfoActivity.this, TextActivity.class);
			intent_realname.putExtra("title", "修改真实姓名");
			intent_realname.putExtra("value", tv_realname.getText().toString().trim());
			startActivityForResult(intent_realname,107);
			break;
		case R.id.ll_address:
			Intent intent_address = new Intent(MyInfoActivity.this, Text2Activity.class);
			intent_address.putExtra("title", "修改回报地址");
			intent_address.putExtra("value", tv_address.getText().toString().trim());
			startActivityForResult(intent_address,108);
			break;
		default:
			break;
		}
	}
	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only on RESULT_OK and only when the returned "text" differs from what the
		// row shows. For example, if the nickname row shows "Tom", a returned "Tom" sends nothing,
		// while "Tim" shows "Tim" at once and posts nickname=Tim. The row is updated before the
		// request runs.
		switch (requestCode) {
		case 101:
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				if(!text.equals(tv_name.getText().toString())){
					tv_name.setText(text);
					// setName blocks on an HTTP call, so it runs on a new thread; Android does not
					// allow network calls on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("nickname",text, text);
						}
					}).start();
					
				}
			}
			break;
		case 103:
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				// "text" is the value posted and stored under "occupation", while "text2" is the
				// name shown in the row and stored as occupation_name.
				final String text2 = data.getStringExtra("text2");
				if(!text.equals(tv_vocation.getText().toString())){
					tv_vocation.setText(text2);
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("occupation",text,text2);
						}
					}).start();
					
				}
			}
			break;
		case 104:
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				if(!text.equals(tv_depict.getText().toString())){
					tv_depict.setText(text);
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("introduction",text, text);
						}
					}).start();
					
				}
			}
			break;
		case 106:
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				if(!text.equals(tv_city.getText().toString())){
					tv_city.setText(text);
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("city",text,text);
						}
					}).start();
					
				}
			}
			break;
		case 107://真实姓名
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				if(!text.equals(tv_realname.getText().toString())){
					tv_realname.setText(text);
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("realname",text, text);
						}
					}).start();
				}
			}
			break;
		case 108://回报地址
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				if(!text.equals(tv_address.getText().toString())){
					tv_address.setText(text);
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("address",text, text);
						}
					}).start();
				}
			}
			break;
		case 109:
			if(resultCode == RESULT_OK){
				final String text = data.getStringExtra("text");
				if(!text.equals(tv_mobile.getText().toString())){
					tv_mobile.setText(text);
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("mobile",text, text);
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
	 * 向服务器发送数据
	 * id为修改的哪项。如岗位：occupation
	 * valueid为向服务器发的值。
	 * valuename为显示用的值。
	 */
	@SuppressWarnings({ "static-access", "deprecation" })
	private void setName(String id,String valueid,String valuename) {
		// The access token is concatenated directly onto the endpoint constant, and the body
		// carries one form field named by id. For example, setName("city","Paris","Paris") posts
		// city=Paris.
		HttpPost httpPost = new HttpPost(Consts.URL_MODIFY_USERINFO
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 添加参数
		params.add(new BasicNameValuePair(id, valueid));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Any status other than 200, like a failed request, shows "修改失败", and the shown value
			// is left as set.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body must be JSON with both "result" and "message"; if either is missing,
				// getString throws, and the catch below shows 修改失败.
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						//修改成功
						SPUtils.put(MyInfoActivity.this,id, valueid);
						if("occupation".equals(id)){
							//岗位
							SPUtils.put(this,"occupation_name",valuename);
						}
					} else {
						// This worker thread has no Looper, so one is prepared before the Toast is
						// made. It is quit before loop(), so loop() returns and the thread ends.
						Looper.prepare();
		                Toast.makeText(MyInfoActivity.this, message, 1000).show();
		                Looper.myLooper().quit();
		                Looper.loop();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 在后台线程中，提示需交给主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyInfoActivity.this,"修改失败", 1000).show();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyInfoActivity.this,"修改失败", 1000).show();
					}
				});
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures end the same way: a 修改失败 toast posted to the UI thread,
			// with the row keeping the value already set.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MyInfoActivity.this,"修改失败", 1000).show();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MyInfoActivity.this,"修改失败", 1000).show();
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title icon. Returning false for every key
		// reports the event as unhandled; for back, the activity is already finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
	
	//弹出框，选择        男女
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			// The popup builds and shows itself in the constructor, which is why onClick only
			// needs new PopupWindows(...) and keeps no reference to it.
			View view = View.inflate(mContext, R.layout.popupwindow_gender, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside-touchable and focusable lets a touch
			// outside the popup, or the back key, dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setOutsideTouchable(true);
			setFocusable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.bt_male);
			Button bt2 = (Button) view.findViewById(R.id.bt_female);
			Button bt3 = (Button) view.findViewById(R.id.bt_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the text fields, gender is posted on every tap, even when the row
					// already shows the same value. Male sends sex=1.
					tv_gender.setText("男");
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("sex","1","1");
						}
					}).start();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Female sends sex=0. Starting the thread before setting the text does no
					// harm, because the thread uses only constants and never touches the view.
					new Thread(new Runnable() {
						@Override
						public void run() {
							setName("sex","0","0");
						}
					}).start();
					tv_gender.setText("女");
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the popup; no request is sent and the row is left as it
					// was.
					dismiss();
				}
			});
		}
	}
}
