/*
 * Shows the signed-in user's wallet: the avatar, a balance line and a paged list of Wallet entries
 * with pull-to-refresh and load-more. onCreate builds the views and the loading dialog, and each
 * onStart queues a page-1 load on the shared AbTaskQueue. Each task's get calls getwallet, which
 * fills list_new from the server and posts the balance or an error text to mHandler. Its update
 * then moves list_new into list, the list the adapter holds, and stops the list's refresh or
 * load-more spinner. pagenum is shared by both tasks and is read by getwallet when it builds the
 * request.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.adapter.WalletListAdapter;
import com.braremex.bean.User;
import com.braremex.bean.Wallet;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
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

/**
 * 钱包
 * 
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private CircularImage iv_avatar;
	private TextView tv_money_count, tv_take, tv_recharge;
	/**
	 * Loading dialog created in onCreate; getwallet dismisses it without a null check, so it must
	 * exist before the first fetch runs.
	 */
	private Dialog mDialog;
	// 数据源
	private User user;
	/**
	 * The list handed to the adapter; it is only cleared or appended to, never reassigned after
	 * initWidget, so notifyDataSetChanged sees every change.
	 */
	private ArrayList<Wallet> list;
	/**
	 * Page buffer written by getwallet; it is set to null when the request throws, which the
	 * load-more task reads as a failed page.
	 */
	private ArrayList<Wallet> list_new;
	// 适配器
	private WalletListAdapter adapter;
	// 分页
	private int pagenum = 1;
	private AbPullListView lv_money;
	private AbTaskQueue mAbTaskQueue;
	private String avater = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initWidget();
		// Shown here, before onStart queues the first fetch, so getwallet finds mDialog set.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}

	public void onStart() {
		super.onStart();
		// Reread from SPUtils on every start; getwallet takes the access token for its URL from
		// this object.
		user = SPUtils.getuser(this);
		// The tasks and the list listener are rebuilt on every onStart, so returning from
		// TakeActivity or RechargeActivity reloads page 1 and the balance.
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Refresh replaces the whole list: it is cleared first, so a refresh that fetched
				// nothing, or whose list_new became null, leaves the list empty.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_money.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Refresh restarts from page 1, so the next load-more asks for page 2.
					pagenum = 1;
					list_new = new ArrayList<Wallet>();
					getwallet();
				} catch (Exception e) {
					list_new.clear();
				}
			}
		};
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Load-more appends only when the page returned items; an empty page leaves the
				// list as it is and just stops the footer spinner.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_money.stopLoadMore();
			}

			public void get() {
				try {
					// Waits 700 ms before asking for the next page; a failed request (getwallet then
					// nulls list_new) steps the page back, so the next attempt asks for it again.
					Thread.sleep(700);
					// For example, after a refresh pagenum is 1; this makes it 2, and a failed
					// request steps it back to 1.
					pagenum++;
					list_new = new ArrayList<Wallet>();
					getwallet();
					if (list_new == null) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}
			}
		};
		// 下拉刷新和加载更多
		lv_money.setAbOnListViewListener(new AbOnListViewListener() {
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});

		// Initial load, run without the user pulling the list.
		mAbTaskQueue.execute(item1);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Wallet"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Wallet");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	public void initWidget() {
		user = SPUtils.getuser(this);
		// The avatar URL is read once here; an empty value leaves the CircularImage unloaded.
		avater = user.getAvatar();
		list = new ArrayList<Wallet>();
		mAbTaskQueue = AbTaskQueue.getInstance();

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("钱包");
		iv_avatar = (CircularImage) findViewById(R.id.iv_avatar);
		tv_money_count = (TextView) findViewById(R.id.tv_money_count);
		tv_take = (TextView) findViewById(R.id.tv_take);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		lv_money = (AbPullListView) findViewById(R.id.lv_money);
		adapter = new WalletListAdapter(this, list);
		lv_money.setAdapter(adapter);

		if (!StringUtils.isEmpty(avater)) {
			ImageLoader.getInstance().displayImage(avater, iv_avatar);
		}

		iv_title_left.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		tv_take.setOnClickListener(this);
		tv_recharge.setOnClickListener(this);
	}

	/**
	 * 控件单击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// An extra "message" equal to "1" makes back open MainActivity before finishing;
			// otherwise the screen just closes.
			if ("1".equals(getIntent().getStringExtra("message"))) {
				Intent intent_main = new Intent(this, MainActivity.class);
				startActivity(intent_main);
			}
			finish();
			break;
		case R.id.iv_avatar:
			finish();
			break;
		case R.id.tv_take:
			Intent intent_take = new Intent(this, TakeActivity.class);
			// Passes the shown balance text, which mHandler writes with a "¥" prefix, as the
			// "money" extra.
			intent_take.putExtra("money", tv_money_count.getText().toString());
			startActivityForResult(intent_take, 100);
			break;
		case R.id.tv_recharge:
			Intent intent_recharge = new Intent(this, RechargeActivity.class);
			startActivityForResult(intent_recharge, 101);
			break;
		default:
			break;
		}
	}

	// 我的钱包列表
	private void getwallet() {
		HttpClient httpClient = new DefaultHttpClient();
		// The URL is the wallet endpoint followed by the access token and the page, e.g. page 2
		// ends in "&page=2".
		HttpGet httpGet = new HttpGet(Consts.URL_WalletInfo
				+ user.getAccess_token() + "&page=" + pagenum);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// A response without a body posts the error toast but leaves list_new as an empty list
			// rather than null, so load-more keeps the advanced page number.
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);
					String result = jsonObj.getString("result");
					jsonObj.getString("message");
					// The balance field is read before result is checked, so a reply without it
					// goes to the JSONException branch and shows the error toast.
					String wallte = jsonObj.getString("wallte");
					if ("succeed".equals(result)) {
						JSONArray items = jsonObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String deal_money = jsonObjStr
									.optString("deal_money");
							String admire = jsonObjStr.optString("admire");
							String symbol = jsonObjStr.optString("symbol");
							String user_id = jsonObjStr.optString("user_id");
							String nickname = jsonObjStr.optString("nickname");
							String article_num = jsonObjStr
									.optString("article_num");
							String fans_num = jsonObjStr.optString("fans_num");
							String occupation_name = jsonObjStr
									.optString("occupation_name");
							String avatar = jsonObjStr.optString("avatar");

							Wallet w = new Wallet();
							w.setId(id);
							w.setDeal_money(deal_money);
							w.setAdmire(admire);
							w.setSymbol(symbol);
							w.setUser_id(user_id);
							w.setNickname(nickname);
							w.setArticle_num(article_num);
							w.setFans_num(fans_num);
							w.setOccupation_name(occupation_name);
							w.setAvatar(avatar);

							list_new.add(w);
						}
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					} else {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
					// The balance is posted whether or not result is "succeed"; mHandler shows it
					// as "¥" plus the raw string.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = wallte;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Message msg = new Message();
					msg.what = 6;
					msg.obj = "连接失败";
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
			// Only this branch nulls list_new; the load-more task uses that null to step pagenum
			// back.
			list_new = null;
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "连接失败";
			mHandler.sendMessage(msg);
		} finally {
			// A new DefaultHttpClient is made per call, and its connection manager is shut down on
			// every path out of this method.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views. getwallet posts here instead of setting views itself: what 1 carries the balance
	 * string, what 6 an error text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示钱包余额
			case 1:
				tv_money_count.setText("¥" + msg.obj);
				break;
			// 数据加载失败
			case 6:
				Toast.makeText(WalletActivity.this, "" + msg.obj, 1000).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 数据加载框
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Swallows HOME and SEARCH key events while the dialog is up; BACK and every other key
		// pass through.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The custom layout is set after show(), once the AlertDialog has built its window, so it
		// replaces the default alert content.
		mDialog.setContentView(layout);
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts on the first BACK press only (repeat count 0), mirroring the title back button, and
		// still hands the event to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if ("1".equals(getIntent().getStringExtra("message"))) {
				Intent intent_main = new Intent(this, MainActivity.class);
				startActivity(intent_main);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
