/*
 * Shows the results of a keyword search for users and ideas. onCreate reads the keyword and builds
 * the views through initWidget, shows a loading dialog, then runs getData on a new thread. getData
 * sends a GET request with the logged-in user's access token and the URL-encoded keyword, parses
 * the JSON reply into UserOther and Idea objects, and posts message 1 with the ideas or message 6
 * with an error text to mHandler. On the main thread the handler fills the adapter's list,
 * inflates one row per user into the list header and shows or hides the section titles. Tapping an
 * idea opens a detail screen chosen by its article type, and the "more" links hand the keyword to
 * full listing screens.
 */
package com.braremex.activity;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.bean.UserOther;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：搜索结果
 */
public class SearchResultActivity extends BaseActivity implements OnClickListener{

	/**
	 * Links in the header that open the full user and idea listings for the same keyword.
	 */
	private TextView tv_user_more, tv_idea_more;
	/**
	 * ll_list_user receives one inflated row per found user; the two title bars are shown only
	 * when their result set is non-empty.
	 */
	private LinearLayout ll_user_title, ll_idea_title, ll_list_user;
	private ImageView iv_title_left;// 返回
	private TextView tv_title_middle;// 标题
	private ListView lv_ideas;
	/**
	 * Inflated header placed above the ideas in lv_ideas; it takes list position 0, so every idea
	 * position is shifted by one.
	 */
	private View header;

	/**
	 * Wraps list_search_idea itself, so appending to that list and calling notifyDataSetChanged is
	 * how ideas appear.
	 */
	private IdeaListAdapter2 adapter;

	private ArrayList<Idea> list_search_idea = null;// idea
	/**
	 * Filled by getData on the worker thread and read by the handler once message 1 arrives.
	 */
	private ArrayList<UserOther> list_search_user = null;// user
	private User user;// 当前登陆用户
	/**
	 * Stays empty unless the intent carries a non-empty "keyword" extra.
	 */
	private String keyword = "";// 搜索关键字
	/**
	 * Loading dialog from showRoundProcessDialog, dismissed by getData and again by the handler
	 * after a successful search.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// initWidget must run before the thread starts, because getData reads user and keyword and
		// the handler uses the views and adapter set up there.
		initWidget();
		showRoundProcessDialog(SearchResultActivity.this,
				R.layout.loading_process_dialog_anim);// 显示加载
		// The request runs off the main thread, and its results come back only through mHandler.
		new Thread(new Runnable() {

			public void run() {
				getData();// 获取数据
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is recorded under "SearchResult", and onPause ends it under the same name.
		MobclickAgent.onPageStart("SearchResult"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchResult");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		if (!StringUtils.isEmpty(getIntent().getStringExtra("keyword"))) {
			// 获得关键字
			keyword = getIntent().getStringExtra("keyword");
		}
		list_search_idea = new ArrayList<Idea>();// 初始化IDEA
		list_search_user = new ArrayList<UserOther>();// 初始化USER
		// Its access token is sent with the search request in getData.
		user = SPUtils.getuser(SearchResultActivity.this);// 初始化用户信息

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("搜索结果");
		iv_title_left.setOnClickListener(this);
		header = LayoutInflater.from(this).inflate(
				R.layout.activity_search_result_header, null);
		ll_list_user = (LinearLayout) header.findViewById(R.id.ll_user_content);
		ll_user_title = (LinearLayout) header.findViewById(R.id.ll_user_title);
		ll_idea_title = (LinearLayout) header.findViewById(R.id.ll_idea_title);
		tv_user_more = (TextView) header.findViewById(R.id.tv_user_more);
		tv_idea_more = (TextView) header.findViewById(R.id.tv_idea_more);
		lv_ideas = (ListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(this, list_search_idea, user);
		// The header is added before setAdapter, which older Android releases require.
		lv_ideas.addHeaderView(header);
		lv_ideas.setAdapter(adapter);
		lv_ideas.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the header, so arg2 > 0 skips it and arg2 - 1 indexes
				// list_search_idea; tapping the first idea gives arg2 = 1 and item 0.
				if (arg2 > 0) {
					// Article type "1" opens IdeaDetail1Activity, "2" and "4" open
					// IdeaDetail3Activity, "3" opens IdeaDetail2Activity with is_tender as well;
					// any other type does nothing.
					if ("1".equals(list_search_idea.get(arg2 - 1).getArticle_type())) {
						Intent intent_idea = new Intent(SearchResultActivity.this,
								IdeaDetail1Activity.class);
						intent_idea.putExtra("idea_id", list_search_idea.get(arg2 - 1)
								.getId());
						startActivity(intent_idea);
					} else if ("2".equals(list_search_idea.get(arg2 - 1).getArticle_type())) {
						Intent intent_idea = new Intent(SearchResultActivity.this,
								IdeaDetail3Activity.class);
						intent_idea.putExtra("idea_id", list_search_idea.get(arg2 - 1)
								.getId());
						startActivity(intent_idea);
					} else if ("3".equals(list_search_idea.get(arg2 - 1).getArticle_type())) {
						Intent intent_idea = new Intent(SearchResultActivity.this,
								IdeaDetail2Activity.class);
						intent_idea.putExtra("idea_id", list_search_idea.get(arg2 - 1)
								.getId());
						intent_idea.putExtra("is_tender", list_search_idea.get(arg2 - 1)
								.getIs_tender());
						startActivity(intent_idea);
					} else if ("4".equals(list_search_idea.get(arg2 - 1).getArticle_type())) {
						Intent intent_idea = new Intent(SearchResultActivity.this,
								IdeaDetail3Activity.class);
						intent_idea.putExtra("idea_id", list_search_idea.get(arg2 - 1)
								.getId());
						startActivity(intent_idea);
					}
				}
			}

		});
		tv_user_more.setOnClickListener(this);
		tv_idea_more.setOnClickListener(this);
	}

	/**
	 * Builds the URL by appending the access token to Consts.URL_SEARCH and then "&keyword=" with
	 * the encoded keyword.
	 */
	private void getData() {
		// 请求参数：access_token,keyword
		// 返回值：result,message,array(itemsuser, itemsarticle) itemsuser(uid,
		// nickname, article_num, fans_num, occupation_name, avatar,
		// is_attention) itemsarticle(id, post_title, post_content, create_by,
		// create_at, support_count, unsupport_count, comment_count, nickname,
		// avatar, comment_status,file, is_finish, is_attention）
		String result = WebUtitle.doGet(Consts.URL_SEARCH + user.getAccess_token()
				+ "&keyword=" + Uri.encode(keyword));
		// An empty reply or the text "-5" counts as a network failure and ends in a message-6
		// toast.
		if (StringUtils.isEmpty(result) || result.equals("-5")) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "网络异常";
			mHandler.sendMessage(msg);
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				// getString throws when "result" or "message" is absent, which ends in the catch
				// without a toast.
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				if (recvstr.equals("succeed")) {

					// getJSONArray throws if either array is missing, so a succeed reply without
					// both lists shows nothing.
					JSONArray jsonArr_user = jsonObj1.getJSONArray("itemsuser");
					JSONArray jsonArr_idea = jsonObj1
							.getJSONArray("itemsarticle");
					// The ideas go to the adapter's list on the main thread (message 1), where the
					// list view is notified of the change.
					ArrayList<Idea> ideas = new ArrayList<Idea>();

					for (int i = 0; i < jsonArr_user.length(); i++) {
						// optString yields "" for a missing key, so absent fields become empty
						// strings rather than null.
						JSONObject jsonObjStr = jsonArr_user.optJSONObject(i);
						String uid = jsonObjStr.optString("uid");
						String nickname = jsonObjStr.optString("nickname");
						String article_num = jsonObjStr
								.optString("article_num");
						String fans_num = jsonObjStr.optString("fans_num");
						String occupation_name = jsonObjStr
								.optString("occupation_name");
						String avatar = jsonObjStr
								.optString("avatar");
						String is_attention = jsonObjStr
								.optString("is_attention");
						UserOther user = new UserOther();
						user.setUid(uid);
						user.setNickname(nickname);
						user.setArticle_num(article_num);
						user.setFans_num(fans_num);
						user.setOccupation_name(occupation_name);
						user.setAvatar(avatar);
						user.setIs_attention(is_attention);
						// Users go straight into the field list here, while ideas are gathered in
						// a local list and handed over in the message.
						list_search_user.add(user);
					}
					for (int j = 0; j < jsonArr_idea.length(); j++) {

						JSONObject jsonObjStr = jsonArr_idea.optJSONObject(j);
						String id = jsonObjStr.optString("id");
						String post_title = jsonObjStr
								.optString("post_title");
						String post_content = jsonObjStr
								.optString("post_content");
						String create_by = jsonObjStr
								.optString("create_by");
						String create_at = jsonObjStr.optString("create_at");
						String support_count = jsonObjStr
								.optString("support_count");
						String unsupport_count = jsonObjStr
								.optString("unsupport_count");
						String comment_count = jsonObjStr
								.optString("comment_count");
						String nickname = jsonObjStr.optString("nickname");
						String avatar = jsonObjStr.optString("avatar");
						String comment_status = jsonObjStr
								.optString("comment_status");
						String interest_name = jsonObjStr
								.optString("interest_name");
						String receive_money = jsonObjStr
								.optString("receive_money");
						String need_money = jsonObjStr
								.optString("need_money");
						String is_finish = jsonObjStr.optString("is_finish");
						String is_attention = jsonObjStr
								.optString("is_attention");
						String rate = jsonObjStr.optString("rate");
						String havetime = jsonObjStr.optString("havetime");
						String supportnum = jsonObjStr.optString("supportnum");
						String article_type = jsonObjStr
								.optString("article_type");
						String is_tender = jsonObjStr
								.optString("is_tender");
						// getJSONArray throws when "file" is missing or not an array. That ends
						// the whole parse in the catch, with no message sent. Items parsed before
						// that point are never shown.
						JSONArray jsonArr_file = jsonObjStr
								.getJSONArray("file");
						ArrayList<File> list_file = new ArrayList<File>();
						// Each file entry becomes a File holding its pic_id and url, attached to
						// the idea below.
						for (int k = 0; k < jsonArr_file.length(); k++) {
							JSONObject jsonObjStrp = jsonArr_file
									.optJSONObject(k);
							File f = new File();
							f.setPic_id(jsonObjStrp.optString("pic_id"));
							f.setUrl(jsonObjStrp.optString("url"));
							list_file.add(f);
						}
						Idea idea = new Idea();
						idea.setId(id);
						idea.setPost_title(post_title);
						idea.setPost_content(post_content);
						idea.setCreate_by(create_by);
						idea.setCreate_at(create_at);
						idea.setSupport_count(support_count);
						idea.setUnsupport_count(unsupport_count);
						idea.setComment_count(comment_count);
						idea.setNickname(nickname);
						idea.setAvatar(avatar);
						idea.setComment_status(comment_status);
						idea.setFile(list_file);
						idea.setReceive_money(receive_money);
						idea.setNeed_money(need_money);
						idea.setIs_finish(is_finish);// 项目是否结束
						idea.setIs_attention(is_attention);
						idea.setInterest_name(interest_name);
						idea.setRate(rate);
						idea.setHavetime(havetime);
						idea.setSupportnum(supportnum);
						idea.setArticle_type(article_type);
						idea.setIs_tender(is_tender);
						ideas.add(idea);

					}

					// The handler appends this list to list_search_idea, which the adapter
					// displays.
					mHandler.obtainMessage(1, ideas).sendToTarget();// 成功
				} else {
					// A reply whose result is not "succeed" shows the server's own message text as
					// a toast.
					Message msg = new Message();
					msg.what = 6;
					msg.obj = message;
					mHandler.sendMessage(msg);
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				// A parse error is only printed; no message is sent, so no results and no toast
				// appear, while finally still dismisses the dialog.
				System.out.println("JSON异常：" + e.getMessage());
			} finally {
				// Runs after both the success and the error paths of the parse, so the dialog is
				// dismissed however the try block ends.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there.
	 * That lets getData, on its worker thread, parse the results and leave every view change, and
	 * every change to the adapter's list, to this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 1 carries the parsed ideas; what 6 carries an error text to show.
			switch (msg.what) {
			case 1:// 成功
				// addAll appends, and the list starts empty because each activity creation runs
				// getData once.
				list_search_idea.addAll((ArrayList<Idea>) msg.obj);
				if (list_search_idea != null && list_search_idea.size() > 0) {
					ll_idea_title.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					ll_idea_title.setVisibility(View.GONE);
				}
				// Old user rows are removed first so the rebuild never duplicates them.
				ll_list_user.removeAllViews();
				if (list_search_user != null && list_search_user.size() > 0) {
					ll_list_user.setVisibility(View.VISIBLE);
					for (int i = 0; i < list_search_user.size(); i++) {
						View v_user = LayoutInflater.from(
								SearchResultActivity.this).inflate(
								R.layout.list_user_others_item, null);
						CircularImage civ_avatar = (CircularImage) v_user
								.findViewById(R.id.civ_avatar);
						TextView tv_name = (TextView) v_user
								.findViewById(R.id.tv_name);
						TextView tv_occ = (TextView) v_user
								.findViewById(R.id.tv_occ);
						TextView tv_num = (TextView) v_user
								.findViewById(R.id.tv_num);
						TextView tv_attention = (TextView) v_user
								.findViewById(R.id.tv_attention);
						// The follow control in the reused row layout is hidden on this screen.
						tv_attention.setVisibility(View.INVISIBLE);
						final UserOther uo = list_search_user.get(i);
						// Missing avatars arrive as "" from optString, so no image load is
						// attempted for them.
						if(!"".equals(uo.getAvatar())){
							ImageLoader.getInstance().displayImage(uo.getAvatar(), civ_avatar);
						}
						tv_name.setText(uo.getNickname());
						tv_occ.setText(uo.getOccupation_name());
						// With article_num "3" and fans_num "10" the line reads "IDEA:3粉丝:10".
						tv_num.setText("IDEA:" + uo.getArticle_num() + "粉丝:"
								+ uo.getFans_num());
						// Tapping a user row opens OthersActivity with that user's uid; uo is
						// final so the listener keeps the row's own user.
						v_user.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new Thread(new Runnable() {
									public void run() {
										Intent intent_others = new Intent(
												SearchResultActivity.this,
												OthersActivity.class);
										intent_others.putExtra("uid",
												uo.getUid());
										startActivity(intent_others);
									}
								}).start();
							}
						});
						ll_list_user.addView(v_user);
					}
					ll_user_title.setVisibility(View.VISIBLE);
				} else {
					// Keeps the field list empty and hides the user title when no users were
					// found.
					list_search_user.clear();
					ll_user_title.setVisibility(View.GONE);
				}

				// Dismisses the loading dialog again once the results are on screen.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			case 6:
				// Concatenating with "" turns the message object into text, so a null object shows
				// as "null".
				Toast.makeText(SearchResultActivity.this, "" + msg.obj, 1000)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Creates and shows an AlertDialog, then swaps its content for the given layout;
	 * setContentView comes after show so the layout replaces the content the dialog installs while
	 * being shown.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and Search key events are consumed by the dialog; other keys, Back
				// included, keep the dialog's default handling.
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

	@Override
	public void onClick(View v) {
		// A single listener serves the back arrow and both "more" links, dispatched by view id.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		// Passes the same keyword so the full user list repeats this search.
		case R.id.tv_user_more:// 更多用户
			Intent intent_user = new Intent(SearchResultActivity.this,
					AllUserActivity.class);
			intent_user.putExtra("keyword", keyword);
			startActivity(intent_user);
			break;
		// Passes the same keyword so the full idea list repeats this search.
		case R.id.tv_idea_more:// 更多idea
			Intent intent_idea = new Intent(SearchResultActivity.this,
					AllIdeaActivity.class);
			intent_idea.putExtra("keyword", keyword);
			startActivity(intent_idea);
			break;
		default:
			break;
		}
	}
}
