/*
 * Lets the user pick an occupation from a two-level list of categories and subcategories fetched
 * from the server. onCreate shows a progress dialog, finds the containers and starts a thread that
 * runs getocc. getocc fills list_occ, then posts message 1 to build wrapped rows of category chips
 * and message 2 with arg1 0 to show the first category's subcategories. mHandler handles both on
 * the main thread. Tapping a chip posts message 2 with that chip's index. Tapping a subcategory
 * returns its id and name to the caller through setResult and finishes.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.Occupation;
import com.braremex.bean.OccupationDetail;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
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

public class OccupationActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private LinearLayout ll_container_items_left;
	private LinearLayout ll_container_items_right;
	private User user;
	private Dialog mDialog;
	/**
	 * Filled on the fetch thread before any message is sent, then read on the main thread by the
	 * handler; list indices match the chip order.
	 */
	private ArrayList<Occupation> list_occ;
	/**
	 * Horizontal gap in pixels after each chip, also taken from a row's remaining width for every
	 * chip placed.
	 */
	final int itemMargins = 20;
	/**
	 * Top margin in pixels for every row of chips after the first.
	 */
	final int lineMargins = 20;
	/**
	 * Receives the horizontal rows of category chips built by message 1.
	 */
	private ViewGroup ll_container_class = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_occupation);
		user = SPUtils.getuser(OccupationActivity.this);
		// 加载圆形进度环
		showRoundProcessDialog(OccupationActivity.this,
				R.layout.loading_process_dialog_anim);
		list_occ = new ArrayList<Occupation>();
		initWidget();
		Thread getocc = new Thread(new Runnable() {

			@Override
			public void run() {
				// The fetch thread gets its own Looper so getocc() can show Toasts from it.
				// It is quit before Looper.loop(), so the thread ends after the fetch.
				Looper.prepare();
				getocc();
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		getocc.start();

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Occupation"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Occupation");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("选择职业");
		// The back arrow is hidden, and onClick has no case for it.
		iv_title_left.setVisibility(View.INVISIBLE);
		 ll_container_items_left = (LinearLayout)
		 findViewById(R.id.ll_container_items_left);
		 ll_container_items_right = (LinearLayout)
		 findViewById(R.id.ll_container_items_right);
		 ll_container_class = (ViewGroup)
		 findViewById(R.id.ll_container_class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 圆形进度环
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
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

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	/**
	 * Issues a GET on URL_OCCUPATION plus the access token and parses "items", each with an
	 * "itemson" array of subcategories. An item without "itemson" makes getJSONArray throw, and
	 * the catch shows a failure toast. Toasts shown here rely on the Looper prepared by the
	 * calling thread.
	 */
	private void getocc() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_OCCUPATION
				+ user.getAccess_token());
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj = new JSONObject(json);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						JSONArray items = jsonObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);
							String b_id = jsonObjStr.optString("id");
							String b_name = jsonObjStr.optString("name");
							JSONArray itemson = jsonObjStr
									.getJSONArray("itemson");
							ArrayList<OccupationDetail> list_occd = new ArrayList<OccupationDetail>();
							for (int j = 0; j < itemson.length(); j++) {
								JSONObject itemson_item = itemson
										.optJSONObject(j);
								String sub_id = itemson_item.optString("id");
								String sub_name = itemson_item.optString("name");
								OccupationDetail occd = new OccupationDetail();
								occd.setSub_id(sub_id);
								occd.setSub_name(sub_name);
								list_occd.add(occd);
							}
							Occupation occ = new Occupation();
							occ.setB_id(b_id);
							occ.setB_name(b_name);
							occ.setSubclass(list_occd);

							list_occ.add(occ);
						}
						// Message 1 is sent before message 2, so the chip rows are built before
						// the first category's subcategories are shown.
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
						Toast.makeText(OccupationActivity.this, message, 1000)
								.show();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					if (mDialog.isShowing())
						mDialog.dismiss();
					Toast.makeText(OccupationActivity.this, "链接失败", 1000)
							.show();
				}
			} else {
				Toast.makeText(OccupationActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mDialog.isShowing())
				mDialog.dismiss();
			Toast.makeText(OccupationActivity.this, "连接失败", 1000).show();
		} finally {
			// The connection manager is shut down on every path, success or failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			// 按容器宽度逐行排列职业大类
			{
				// Usable row width is the container's measured width minus its left and right
				// padding.
				final int containerWidth = ll_container_class.getMeasuredWidth()
						- ll_container_class.getPaddingRight()
						- ll_container_class.getPaddingLeft();

				final LayoutInflater inflater = getLayoutInflater();
				final Paint paint = new Paint();

				// The inflated chip is never added; it only supplies padding and text size, so
				// measured widths match the real chips.
				TextView textView = (TextView) inflater.inflate(
						R.layout.textview_choice, null);
				final int itemPadding = textView.getCompoundPaddingLeft()
						+ textView.getCompoundPaddingRight();

				final LayoutParams tvParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tvParams.setMargins(0, 0, itemMargins, 0);

				paint.setTextSize(textView.getTextSize());

				// The first row is added with no top margin; later rows use params, which carry
				// lineMargins.
				LinearLayout layout = new LinearLayout(OccupationActivity.this);
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				ll_container_class.addView(layout);
				final LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, lineMargins, 0, 0);

				int remainWidth = containerWidth;
				for (int i = 0; i < list_occ.size(); i++) {
					String text = list_occ.get(i).getB_name();
					float itemWidth = paint.measureText(text) + itemPadding;

					// Example with containerWidth 300: a chip of width 120 fits, and remainWidth
					// becomes (int)(180.5) - 20 = 160. A chip of 150 fits, giving (int)(10.5) - 20
					// = -10. A chip of 50 no longer fits, so a new row starts and remainWidth
					// resets to 300, then becomes 230.
					if (remainWidth > itemWidth) {
						addItemView(inflater, layout, tvParams, text, i);
					} else {
						resetTextViewMarginsRight(layout);
						layout = new LinearLayout(OccupationActivity.this);
						layout.setLayoutParams(params);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						addItemView(inflater, layout, tvParams, text, i);
						ll_container_class.addView(layout);
						remainWidth = containerWidth;
					}
					// Adding 0.5 before the int cast rounds the fractional width to the nearest
					// pixel.
					remainWidth = (int) (remainWidth - itemWidth + 0.5f)
							- itemMargins;
				}
				// The last row is closed the same way as the earlier ones, so its final chip loses
				// its right margin.
				resetTextViewMarginsRight(layout);
				}
				break;
			case 2:
				initocc(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the subcategories of category i. Both columns are cleared so that switching categories
	 * replaces the items instead of adding to them. Items at even j go to the left column and odd
	 * j to the right: j = 0 left, 1 right, 2 left. An i out of range, such as 0 when list_occ is
	 * empty, throws before the columns are cleared; the catch prints it and the columns stay as
	 * they were.
	 */
	private void initocc(int i) {
		try {
			ArrayList<OccupationDetail> list_occd = new ArrayList<OccupationDetail>();
			list_occd = list_occ.get(i).getSubclass();

			ll_container_items_left.removeAllViews();
			ll_container_items_right.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();
			View v;
			// Final copies of the category and subcategory indices let the click listener look the
			// subcategory up again in list_occ when it is tapped.
			final int k1 = i;
			for (int j = 0; j < list_occd.size(); j++) {
				final int k = j;
				v = inflater.inflate(R.layout.item_occ, null);
				ImageView iv_avater = (ImageView) v
						.findViewById(R.id.civ_avatar);
				iv_avater.setVisibility(View.GONE);
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				ImageView view = (ImageView) v.findViewById(R.id.iv_x);
				tv_name.setText(list_occd.get(j).getSub_name());

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						OccupationDetail od = new OccupationDetail();
						od = list_occ.get(k1).getSubclass().get(k);
						Intent intent = new Intent();
						intent.putExtra("text", od.getSub_id());
						intent.putExtra("text2", od.getSub_name());
						// The caller receives the subcategory id as
						// "text" and its name as "text2".
						setResult(RESULT_OK, intent);
						finish();
					}
				});

				if (j % 2 == 0) {
					ll_container_items_left.addView(v);
				} else {
					ll_container_items_right.addView(v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For an empty row the index is -1, and ViewGroup.getChildAt returns null for an index out of
	 * range. Otherwise the last chip's params are replaced by plain WRAP_CONTENT ones without a
	 * margin, so the row has no trailing gap.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1);
		// 行内没有条目时无需处理
		if (tempTextView == null) {
			return;
		}
		tempTextView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Inflates one category chip and adds it to the row with the given margins. Its click posts
	 * message 2 with index i, so the handler rebuilds the subcategory columns for that category.
	 */
	private void addItemView(final LayoutInflater inflater, ViewGroup viewGroup,
			LayoutParams params, String text, final int i) {
		TextView tvItem = (TextView) inflater.inflate(
				R.layout.textview_choice, null);
		tvItem.setText(text);
		tvItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message m = new Message();
				m.what = 2;
				m.arg1 = i;
				mHandler.sendMessage(m);
			}
		});
		viewGroup.addView(tvItem, params);
	}
}
