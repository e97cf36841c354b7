/*
 * Shows the server's tag categories so the user can pick one tag, either to return it to the
 * caller or to start a search. onCreate shows a loading dialog, hides the multi-select parts of
 * the shared layout and runs getocc on a worker thread. getocc fills list_interest and posts
 * message 2, and mHandler then calls initocc on the main thread to lay out the first category's
 * items in two columns. The "from" extra sets the title and decides what a tap does: "选择标签"
 * returns the tag's id and name, and any other value opens SearchTypeActivity.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.Occupation;
import com.braremex.bean.OccupationDetail;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.view.HorizontalListView;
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
 * 搜索标签选择
 */
public class InterestOneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Loading dialog, set by showRoundProcessDialog and dismissed on the worker-thread paths of
	 * getocc.
	 */
	private Dialog mDialog;
	private User user;

	private LinearLayout linearLayout1;
	private ImageView iv_title_left, iv_line;
	private TextView tv_title_middle;

	private HorizontalListView hlv_interest;
	private LinearLayout ll_container_items_left, ll_container_items_right;

	/**
	 * Categories with their sub-items, written by getocc on the worker thread and read on the main
	 * thread after message 2.
	 */
	private ArrayList<Occupation> list_interest;

	/**
	 * The default is overwritten in initWidget by the "from" extra, which may be null; the value
	 * is the title and picks the tap behaviour.
	 */
	private String from = "标签";
	final int itemMargins = 50;
	final int lineMargins = 50;

	/**
	 * Icons for the first nine items of a category, by position; later items keep the layout's
	 * default image.
	 */
	private int[] tags = { R.drawable.publictag, R.drawable.science,
			R.drawable.design, R.drawable.entertainment, R.drawable.art,
			R.drawable.publishing, R.drawable.fashion, R.drawable.hometag,
			R.drawable.other };

	private LinearLayout ll_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as multi-select, so initWidget hides its selection list, divider
		// and bottom bar.
		setContentView(R.layout.activity_interest);
		user = SPUtils.getuser(InterestOneActivity.this);
		showRoundProcessDialog(InterestOneActivity.this,
				R.layout.loading_process_dialog_anim);
		list_interest = new ArrayList<Occupation>();
		initWidget();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// prepare lets getocc build Toasts on this worker thread; quit before loop makes
				// loop return at once, so the thread ends after the request.
				Looper.prepare();
				getocc();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InterestOne"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InterestOne");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		from = getIntent().getStringExtra("from");
		iv_line = (ImageView) findViewById(R.id.iv_line);
		iv_line.setVisibility(View.INVISIBLE);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText(from);
		hlv_interest = (HorizontalListView) findViewById(R.id.hlv_occ);
		hlv_interest.setVisibility(View.GONE);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setVisibility(View.GONE);
		ll_container_items_left = (LinearLayout) findViewById(R.id.ll_container_items_left);
		ll_container_items_right = (LinearLayout) findViewById(R.id.ll_container_items_right);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.GONE);
		// Only the back arrow gets a click listener; items get theirs in initocc.
		iv_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示Dialog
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
		// 使用setContentView替换整个对话框窗口的布局
		mDialog.setContentView(layout);
	}

	/**
	 * Runs on a worker thread: the GET response is parsed into list_interest, then message 2 with
	 * arg1 0 asks the handler to show the first category.
	 */
	private void getocc() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_INTEREST
				+ user.getAccess_token());
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj = new JSONObject(json);
					// A missing "result" or "message" throws JSONException and leads to the "链接失败"
					// toast.
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						JSONArray items = jsonObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);
							String b_id = jsonObjStr.optString("id");
							String b_name = jsonObjStr.optString("name");
							// A category without "itemson" throws and stops the parse; earlier
							// categories remain in list_interest.
							JSONArray itemson = jsonObjStr
									.getJSONArray("itemson");
							ArrayList<OccupationDetail> list_occd = new ArrayList<OccupationDetail>();
							for (int j = 0; j < itemson.length(); j++) {
								JSONObject itemson_item = itemson
										.optJSONObject(j);
								String sub_id = itemson_item.optString("id");
								String sub_name = itemson_item
										.optString("name");
								OccupationDetail occd = new OccupationDetail();
								occd.setSub_id(sub_id);
								occd.setSub_name(sub_name);
								list_occd.add(occd);
							}
							Occupation occ = new Occupation();
							occ.setB_id(b_id);
							occ.setB_name(b_name);
							occ.setSubclass(list_occd);
							list_interest.add(occ);
						}
						Message hm = new Message();
						hm.what = 1;
						mHandler.sendMessage(hm);

						Message m = new Message();
						m.what = 2;
						m.arg1 = 0;
						mHandler.sendMessage(m);

						if (mDialog.isShowing())
							mDialog.dismiss();

					} else {
						if (mDialog.isShowing())
							mDialog.dismiss();
						Toast.makeText(InterestOneActivity.this, message, 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing())
						mDialog.dismiss();
					Toast.makeText(InterestOneActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(InterestOneActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mDialog.isShowing())
				mDialog.dismiss();
			Toast.makeText(InterestOneActivity.this, "连接失败", 1000).show();
		} finally {
			// Runs on every path, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Created on the main thread with the activity, so initocc runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				initocc(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Clears and refills both columns with category i's items; each tap handler captures i and its
	 * position k to find the item again.
	 */
	private void initocc(final int i) {
		try {
			ArrayList<OccupationDetail> occd = new ArrayList<OccupationDetail>();
			occd = list_interest.get(i).getSubclass();
			ll_container_items_left.removeAllViews();
			ll_container_items_right.removeAllViews();
			final LayoutInflater inflater = getLayoutInflater();
			for (int j = 0; j < occd.size(); j++) {
				final int k = j;
				View v = inflater.inflate(R.layout.item_occ, null);
				ImageView civ_avatar = (ImageView) v
						.findViewById(R.id.civ_avatar);
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				ImageView view = (ImageView) v.findViewById(R.id.iv_x);
				tv_name.setText(occd.get(j).getSub_name());
				// The guard keeps the index within the nine icons in tags.
				if (j < 9) {
					civ_avatar.setImageResource(tags[j]);
				}
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						OccupationDetail od = new OccupationDetail();
						od = list_interest.get(i).getSubclass().get(k);
						// The equals call is made on the literal, so a null from is handled and
						// takes the search branch.
						if ("选择标签".equals(from)) {
							Intent intent = new Intent();
							intent.putExtra("choose", od.getSub_id());
							intent.putExtra("choose2", od.getSub_name());
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// Opens search for the tag, passing its name as "title" and its id as
							// "interest_type", and closes this screen.
							Intent intent_label = new Intent(
									InterestOneActivity.this,
									SearchTypeActivity.class);
							intent_label.putExtra("title", od.getSub_name());
							intent_label.putExtra("interest_type",
									od.getSub_id());
							startActivity(intent_label);
							finish();
						}
					}
				});
				// Even positions go left and odd ones right, e.g. items 0, 2, 4 left and 1, 3
				// right.
				if (j % 2 == 0) {
					ll_container_items_left.addView(v);
				} else {
					ll_container_items_right.addView(v);
				}
			}
		} catch (Exception e) {
			// Any exception, such as an empty list_interest, is printed and leaves the columns as
			// far as they were built.
			e.printStackTrace();
		}
	}

	/**
	 * Gives the group's last child wrap-content size in both directions; that child must be a
	 * TextView or the cast throws.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		// 动态设置标签View的属性使其自适应
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Inflates a text item with the label tv and adds it with the given layout params; tapping it
	 * posts message 2 with arg1 i, so the handler shows category i.
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
			LinearLayout.LayoutParams layoutParamsView, String tv, final int i) {
		TextView tvItem = (TextView) inflater.inflate(
				R.layout.textview_choice, null);
		tvItem.setText(tv);
		tvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message m = new Message();
				m.what = 2;
				m.arg1 = i;
				mHandler.sendMessage(m);
			}
		});
		viewGroup.addView(tvItem, layoutParamsView);
	}

}
