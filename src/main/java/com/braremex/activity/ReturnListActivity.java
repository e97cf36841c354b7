/*
 * Loads the return options for one article, named by the article_id extra, on a background thread
 * and shows them in a pull list where one row can be chosen; the chosen row is passed on to
 * PayWayJoin2Activity. onCreate calls initWidget to build the views and the empty list, opens a
 * loading dialog, then starts getData. getData posts either the parsed rows or a failure text to
 * mHandler. The handler appends the rows to the list the adapter was built over and redraws it. A
 * row tap marks that row with ischoice "1" and stores it in choicerepay, which the tv_support
 * click reads to fill the next Intent.
 */
package com.braremex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.adapter.RepayList2Adapter;
import com.braremex.bean.Repay;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnListActivity extends BaseActivity implements
		View.OnClickListener {

	private Dialog mDialog;
	private User user;
	
	/**
	 * The adapter holds this same list object, and the list is never reassigned after initWidget,
	 * so rows added by the handler show up as soon as notifyDataSetChanged runs.
	 */
	private ArrayList<Repay> list = null;
	
	private AbPullListView lv_return;
	private RepayList2Adapter adapter;

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private TextView tv_support;
	/**
	 * The row tapped last. It stays null until the first tap, and onClick treats null as no
	 * choice.
	 */
	private Repay choicerepay;
	
	/**
	 * Message 1 redraws the list after the data or the selection changes; from getData it carries
	 * the loaded options in msg.obj, added to the list here on the main thread. Message 6 closes
	 * the loading dialog and shows msg.obj as a toast; it is used for network, server and parse
	 * failures.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					list.addAll((ArrayList<Repay>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				break;
			case 6:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(ReturnListActivity.this, msg.obj + "", 1000).show();
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return);
		initWidget();
		showRoundProcessDialog(ReturnListActivity.this,
				R.layout.loading_process_dialog_anim);
		// The blocking HTTP request in getData runs on its own thread, and its results come back
		// through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}).start();
	}

	public void onStart() {
		super.onStart();
		// Both callbacks only stop their indicators. The list is loaded once, in onCreate, so
		// pulling or scrolling to the end never reloads it.
		lv_return.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				lv_return.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				lv_return.stopLoadMore();
			}

		});
		
		
		
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReturnList"); // 统计页面
		MobclickAgent.onResume(ReturnListActivity.this); // 统计时长
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReturnList");
		MobclickAgent.onPause(ReturnListActivity.this); // 统计时长

	}

	@Override
	public void initWidget() {
		// The user must be read here, because getData needs its access token and its thread starts
		// only after initWidget returns.
		user = SPUtils.getuser(ReturnListActivity.this);
		list = new ArrayList<Repay>();
		
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_support = (TextView) findViewById(R.id.tv_support);
		
		lv_return = (AbPullListView)findViewById(R.id.lv_return);
		adapter = new RepayList2Adapter(ReturnListActivity.this, list,getIntent().getStringExtra("propose"));
		lv_return.setAdapter(adapter);
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		
		iv_title_left.setOnClickListener(this);
		tv_support.setOnClickListener(this);
		
		lv_return.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 counts the pull header as position 0, so position p selects list[p-1]. For
				// example, tapping position 3 marks list[2] and sets ischoice "0" on every other
				// row. Tapping the header (arg2 0) matches no index, so every row is cleared but
				// choicerepay keeps its earlier value.
				for (int i = 0; i < list.size(); i++) {
					if(i == arg2-1){
						list.get(i).setIschoice("1");
						choicerepay = list.get(i);
					}else{
						list.get(i).setIschoice("0");
					}
				}
				mHandler.sendEmptyMessage(1);
			}});
		
	}

	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		// The access token follows the constant directly, and article_id is appended unencoded as
		// a further query parameter.
		HttpGet httpGet = new HttpGet(Consts.URL_Getrender
				+ user.getAccess_token() + "&article_id="+getIntent().getStringExtra("article_id"));
		Log.e("huwq","-----------URL_ProjectDynamic = "+Consts.URL_Getrender
				+ "&article_id="+getIntent().getStringExtra("article_id"));
		try {

			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				Log.e("huwq", "--------------json = " + json);
				try {
					JSONObject jsonObj1 = new JSONObject(json);

					String recvstr = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					// Only the result value "succeed" is taken as success. Any other value sends
					// the server's message text to the handler as a toast.
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						ArrayList<Repay> rows = new ArrayList<Repay>();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							// getString requires all eight keys on each item. A missing key ends
							// parsing, and nothing is added to the list.
							String return_id = jsonObjStr.getString("return_id");
							String set_money = jsonObjStr.getString("set_money");
							String set_copies = jsonObjStr.getString("set_copies");
							String support_return = jsonObjStr.getString("support_return");
							String type = jsonObjStr.getString("type");
							String return_at = jsonObjStr.getString("return_at");
							String return_file = jsonObjStr.getString("return_file");
							String support_copies = jsonObjStr.getString("support_copies");

							Repay r = new Repay();
							r.setReturn_id(return_id);
							r.setSet_money(set_money);
							r.setSet_copies(set_copies);
							r.setSupport_return(support_return);
							r.setType(type);
							r.setReturn_at(return_at);
							r.setReturn_file(return_file);
							r.setSupport_copies(support_copies);
							r.setIschoice("0");
							rows.add(r);
						}
						Log.e("huwq", "--------------list = " + rows.size());
						// An items array with no entries sends nothing, so the list stays empty
						// and only the dialog is closed.
						if (rows.size() > 0) {
							Message msg = new Message();
							msg.what = 1;
							// The rows are built on this thread and handed over whole, so the
							// shared list is changed only inside the handler.
							msg.obj = rows;
							mHandler.sendMessage(msg);
						}
						// Failures close the loading dialog through message 6.
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = message;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 6;
					msg.obj="链接失败";
					mHandler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.what = 6;
				msg.obj="链接失败";
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 6;
			msg.obj="链接失败";
			mHandler.sendMessage(msg);
		} finally {
			// Runs on every path, success included, and releases the client's connections after
			// each load.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Builds a dialog with a custom layout. Its key listener consumes HOME and SEARCH, and every
	 * other key, BACK included, keeps the dialog's default handling.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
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
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_support:
			// A choice needs both a tapped row and a non-empty type. Otherwise only a toast
			// appears.
			if(choicerepay==null||StringUtils.isEmpty(choicerepay.getType())){
				Toast.makeText(ReturnListActivity.this, "请选择支持", 1000).show();
			}else{
				Intent intent_join = new Intent(ReturnListActivity.this, PayWayJoin2Activity.class);
				// The article id is forwarded under the key idea_id.
				intent_join.putExtra("idea_id", getIntent().getStringExtra("article_id"));
				intent_join.putExtra("return_id", choicerepay.getReturn_id());
				intent_join.putExtra("title", tv_title_middle.getText().toString().trim());
				intent_join.putExtra("content", choicerepay.getSupport_return());
				intent_join.putExtra("repaydate", choicerepay.getReturn_at());
				// Only type "1" passes the row's own set_money. Every other type sends the fixed
				// value "10".
				if("1".equals(choicerepay.getType())){
					intent_join.putExtra("money", choicerepay.getSet_money());
				}else{
					intent_join.putExtra("money", "10");
				}
				intent_join.putExtra("type", choicerepay.getType());
				startActivity(intent_join);
				
			}
			break;
		}
	}

}
