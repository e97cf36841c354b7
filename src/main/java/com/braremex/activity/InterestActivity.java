/*
 * Lets the user pick several interests from a category tree fetched from the server, then posts
 * the picks back. onCreate seeds list_choice from the comma-separated "interest" and
 * "interest_name" extras and starts a worker thread that runs getocc. getocc fills list_interest
 * and posts message 2, so mHandler calls initocc on the main thread to lay out the first
 * category's items. Tapping an item toggles it in list_choice, which hadapter shows in the
 * horizontal list. tv_ok runs addinterest on another worker thread; on success it saves the picks
 * and either opens MainActivity or returns the names to the caller.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.adapter.HorizontalListViewAdapter;
import com.braremex.bean.Occupation;
import com.braremex.bean.OccupationDetail;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.view.HorizontalListView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择类别
 * 
 */
public class InterestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Saved user read in onCreate; its access token is appended to both request URLs.
	 */
	private User user;
	/**
	 * Loading dialog, replaced on each showRoundProcessDialog call and dismissed on the
	 * worker-thread paths of getocc and addinterest.
	 */
	private Dialog mDialog;

	private ImageView iv_title_left;
	private TextView tv_title_middle;

	private HorizontalListView hlv_interest;
	private HorizontalListViewAdapter hadapter;
	private LinearLayout ll_container_items_left, ll_container_items_right;
	private TextView tv_ok;

	/**
	 * Categories with their sub-items, filled by getocc on the worker thread and read by initocc
	 * on the main thread once message 2 arrives.
	 */
	private ArrayList<Occupation> list_interest;
	/**
	 * Current selection; the same list object is given to hadapter, so the horizontal list only
	 * shows a change after notifyDataSetChanged.
	 */
	private ArrayList<OccupationDetail> list_choice;
	final int itemMargins = 50;
	final int lineMargins = 50;

	/**
	 * Icons for the first nine items of a category, by position; items from index 9 on keep the
	 * layout's default image.
	 */
	private int[] tags = { R.drawable.publictag, R.drawable.science,
			R.drawable.design, R.drawable.entertainment, R.drawable.art,
			R.drawable.publishing, R.drawable.fashion, R.drawable.hometag,
			R.drawable.other };

	/**
	 * Index in list_choice of the tapped item, reset to -1 on each tap.
	 */
	private int chooseid = -1;
	/**
	 * Ids and names passed in by the caller; a null id means first-time setup, which changes the
	 * title button and where addinterest goes on success.
	 */
	private String getinterest_id, getinterest_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		user = SPUtils.getuser(InterestActivity.this);
		showRoundProcessDialog(InterestActivity.this,
				R.layout.loading_process_dialog_anim);
		list_interest = new ArrayList<Occupation>();
		list_choice = new ArrayList<OccupationDetail>();
		getinterest_id = getIntent().getStringExtra("interest");
		getinterest_name = getIntent().getStringExtra("interest_name");
		// Must run before seeding, because hadapter is created in initWidget.
		initWidget();
		if (null != getinterest_id && !"".equals(getinterest_id)) {
			// The two strings are split in parallel, e.g. "3,7" and "Art,Music" give the choices
			// (3, Art) and (7, Music); the name string needs at least as many parts as the id
			// string or indexing throws.
			String[] interestid = getinterest_id.split(",");
			String[] interestname = getinterest_name.split(",");
			for (int i = 0; i < interestid.length; i++) {
				OccupationDetail od = new OccupationDetail();
				od.setSub_id(interestid[i]);
				od.setSub_name(interestname[i]);
				list_choice.add(od);
			}
			hadapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// prepare lets getocc build Toasts on this worker thread; quit is called before
				// loop, so loop returns at once and the thread ends after the request.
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
		MobclickAgent.onPageStart("Interest"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Interest");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("选择兴趣");
		hlv_interest = (HorizontalListView) findViewById(R.id.hlv_occ);
		ll_container_items_left = (LinearLayout) findViewById(R.id.ll_container_items_left);
		ll_container_items_right = (LinearLayout) findViewById(R.id.ll_container_items_right);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		hadapter = new HorizontalListViewAdapter(this, list_choice);
		hlv_interest.setAdapter(hadapter);
		// Only when an interest string was passed in does the back arrow show and the OK text
		// change to "确定".
		if (null != getinterest_id) {
			tv_ok.setText("确定");
			iv_title_left.setVisibility(View.VISIBLE);
		} else {
			iv_title_left.setVisibility(View.INVISIBLE);
		}
		tv_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// list_choice is set in onCreate and never reassigned, so an empty selection still
			// posts an empty interest string.
			if (null != list_choice) {
				if (isNetWork(InterestActivity.this)) {
					showRoundProcessDialog(InterestActivity.this,
							R.layout.loading_process_dialog_anim);
					new Thread(new Runnable() {

						@Override
						public void run() {
							Looper.prepare();
							addinterest();
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				} else {
					Toast.makeText(InterestActivity.this, "网络异常！", 1000).show();
				}
			}

			break;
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
	 * Runs on a worker thread: a GET returns the category tree, which is parsed into list_interest
	 * before message 2 with arg1 0 asks the handler to show the first category.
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
					// getString throws JSONException when "result" or "message" is missing, which
					// leads to the "链接失败" branch.
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						JSONArray items = jsonObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							// optJSONObject gives null for a non-object entry, so the next line
							// would throw and land in the outer catch.
							JSONObject jsonObjStr = items.optJSONObject(i);
							String b_id = jsonObjStr.optString("id");
							String b_name = jsonObjStr.optString("name");
							// A category without "itemson" throws JSONException and stops the
							// parse; categories added before it stay in list_interest.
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

						// arg1 is the category index that initocc will show; 0 is the first.
						Message m = new Message();
						m.what = 2;
						m.arg1 = 0;
						mHandler.sendMessage(m);

						if (mDialog.isShowing())
							mDialog.dismiss();

					} else {
						if (mDialog.isShowing())
							mDialog.dismiss();
						Toast.makeText(InterestActivity.this, message, 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing())
						mDialog.dismiss();
					Toast.makeText(InterestActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(InterestActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mDialog.isShowing())
				mDialog.dismiss();
			Toast.makeText(InterestActivity.this, "连接失败", 1000).show();
		} finally {
			// Runs on every path, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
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
	 * 添加兴趣
	 */
	private void addinterest() {
		// Joins list_choice into comma-separated id and name strings, POSTs the ids as form field
		// "interest", and on a "succeed" result stores both strings and navigates.
		HttpPost httpPost = new HttpPost(Consts.URL_ADDINTEREST
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String interest = "";
		String interest_name = "";
		// Each part gets a trailing comma, e.g. ids 3 and 7 give "3,7,", and the last character is
		// cut below to leave "3,7"; an empty selection leaves both strings empty and skips the
		// cut.
		for (int i = 0; i < list_choice.size(); i++) {
			interest += list_choice.get(i).getSub_id() + ",";
			interest_name += list_choice.get(i).getSub_name() + ",";
		}
		if (interest.length() > 0) {
			interest = interest.substring(0, interest.length() - 1);
			interest_name = interest_name.substring(0,
					interest_name.length() - 1);
		}
		params.add(new BasicNameValuePair("interest", interest));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Any status other than 200 shows the failure toast without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						SPUtils.put(InterestActivity.this, "interest", interest);
						SPUtils.put(InterestActivity.this, "interest_name",
								interest_name);
						// No interest passed in means first-time setup, which opens MainActivity;
						// otherwise the names go back as "text" with RESULT_OK.
						if (null == getinterest_id) {
							Intent intent_main = new Intent(
									InterestActivity.this, MainActivity.class);
							startActivity(intent_main);
						} else {
							Intent intent = new Intent();
							intent.putExtra("text", interest_name);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					// The server message is shown for both success and failure results.
					if (mDialog.isShowing())
						mDialog.dismiss();
					Toast.makeText(InterestActivity.this, message, 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
					if (mDialog.isShowing())
						mDialog.dismiss();
					Toast.makeText(InterestActivity.this, "添加兴趣失败", 1000).show();
				}
			} else {
				if (mDialog.isShowing())
					mDialog.dismiss();
				Toast.makeText(InterestActivity.this, "添加兴趣失败", 1000).show();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mDialog.isShowing())
				mDialog.dismiss();
			Toast.makeText(InterestActivity.this, "添加兴趣失败", 1000).show();
		} catch (IOException e) {
			e.printStackTrace();
			if (mDialog.isShowing())
				mDialog.dismiss();
			Toast.makeText(InterestActivity.this, "添加兴趣失败", 1000).show();
		}
	}

	/**
	 * Rebuilds both item columns for category i on the main thread; each item's tap handler
	 * captures i and its own position k to find its entry again.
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
				// tags has nine entries, so this check keeps the index in range.
				if (j < 9) {
					civ_avatar.setImageResource(tags[j]);
				}
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The tapped sub_id is compared with every choice; a match removes the
						// last matching index, and no match adds the same OccupationDetail object
						// from list_interest.
						boolean ischoose = false;
						chooseid = -1;
						for (int p = 0; p < list_choice.size(); p++) {
							if (list_interest.get(i).getSubclass().get(k).getSub_id()
									.equals(list_choice.get(p).getSub_id())) {
								ischoose = true;
								chooseid = p;
							}
						}
						if (!ischoose) {
							OccupationDetail od = new OccupationDetail();
							od = list_interest.get(i).getSubclass().get(k);
							list_choice.add(od);
							hadapter.notifyDataSetChanged();
						} else {
							if (chooseid >= 0) {
								list_choice.remove(chooseid);
								hadapter.notifyDataSetChanged();
							}
						}
					}
				});
				// Even positions go to the left column and odd ones to the right, e.g. items 0, 2,
				// 4 left and 1, 3 right.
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

}
