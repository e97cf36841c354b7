/*
 * Home screen fragment that shows a pull-to-refresh list of hot ideas below a header and a banner
 * carousel. The header holds a search box, four images that open idea list screens, and a grid of
 * interest tags. Two queued tasks share the `list_new` buffer and the `pagenum1` counter: `item1`
 * reloads page 1 together with the banners, and `item2` appends the next page. In each task,
 * `get()` fills `list_new` over HTTP and `update()` moves it into `list`, which the adapter shows.
 * Banner data goes to `mHandler` as message 3, which swaps in a new `BannerFragment`.
 * `onCreateView` calls `initWidget`, which must run before `onStart`, because `onStart` uses
 * `lv_hot` and `mAbTaskQueue`.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.IdeaCrowFundingListActivity;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail2Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.IdeaRealizeListActivity;
import com.braremex.activity.IdeaShareListActivity;
import com.braremex.activity.IdeaTenderListActivity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.MyWebView;
import com.braremex.activity.R;
import com.braremex.activity.SearchResultActivity;
import com.braremex.activity.SearchTypeActivity;
import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.adapter.ShareDialogAdapter;
import com.braremex.bean.ADInfo;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
import com.braremex.bean.ShareDialogItemInfo;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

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
 * 首页的fragment界面
 *
 */
public class Home_Fragment3 extends BaseFragment implements View.OnClickListener {

	private EditText et_search;
	private LinearLayout ll_search;
	private View root;
	private View header;
	private GridView gv_home;
	private ImageView iv_discussion;
	private ImageView iv_invite;
	private ImageView iv_crowfunding;
	private ImageView iv_achieve;
	private AbPullListView lv_hot; // 热门话题

	private ArrayList<Idea> list = null;// 热议话题列表
	private int pagenum1 = 1;// 热议话题当前列表需要获取的页数
	private ArrayList<Idea> list_new = null;// 新获取的列表
	private IdeaListAdapter2 adapter1;// 热门话题的adapter

	/**
	 * Set in `initWidget` from `AbTaskQueue.getInstance()`. Both tasks and the pull listener run
	 * through this one queue.
	 */
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;// 刷新或第一次进入页面的任务
	private AbTaskItem item2;// 加载更多的任务
	/**
	 * Makes the first `onStart` after a fresh view inflation start the initial load. `onStart`
	 * then sets it to false, so later starts do not reload.
	 */
	private boolean first = true;// 第一次进入页面
	private User user;

	/**
	 * Static, so every instance of this fragment shares it. `initWidget` empties it and a
	 * successful `getAdinfo` refills it in place.
	 */
	private static List<ADInfo> adinfos = new ArrayList<ADInfo>();
	private FragmentManager fm;

	/**
	 * Holds the most recently created loading dialog. Both task `update()` methods and handler
	 * case 2 dismiss whatever it currently points to.
	 */
	private Dialog mDialog;

	// 执行―― list.addall （）；adapter.notifyDataSetChanged(
	// )；list_new.clear (); 几个操作
	private Handler mHandler = new Handler() {
		// Message codes: 1 shows the loading dialog, 2 appends `list_new` to `list`, 3 rebuilds
		// the banner from `adinfos`, and 6 shows `msg.obj` as a long toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 显示 加载对话框
				showRoundProcessDialog(getActivity(),
						R.layout.loading_process_dialog_anim);
				break;
			case 2:// 执行更新ui刷新操作

				// Unlike the `item1` update, this appends to the current list and never clears it
				// first.
				if (list_new != null) {
					list.addAll(list_new);
					adapter1.notifyDataSetChanged();
					list_new.clear();

				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			case 3:

				// The `BannerFragment` point settings are static fields, so they are set before
				// the fragment is built. Using replace on `layout_bannerFrame` means each banner
				// refresh swaps the previous banner out instead of stacking a new one.
				fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BannerFragment.POINT_WIDE = 20;
				BannerFragment.POINT_CLICK = R.drawable.icon_point_pre;
				BannerFragment.POINT_NOT_CLICK = R.drawable.icon_point;
				// The banner receives the shared static `adinfos` list itself, and the click
				// callback looks up its entry by position in that same list.
				Fragment bf = new BannerFragment(adinfos, new BannerFragment.onCallBack() {
					//设置viewpager的点击事件
					@Override
					public void imageViewClick(int position) {
						// A non-empty target URL takes precedence over article_type. Otherwise
						// type 1 opens IdeaDetail1Activity, 2 and 4 open IdeaDetail3Activity and 3
						// opens IdeaDetail2Activity; any other type does nothing.
						if(!StringUtils.isEmpty(adinfos.get(position).getTargetUrl())){
							Intent intent = new Intent(getActivity(), MyWebView.class);
							intent.putExtra("url", adinfos.get(position).getTargetUrl());
							startActivity(intent);
						}else if("1".equals(adinfos.get(position).getArticle_type())){
							Intent intent_idea = new Intent(getActivity(),
									IdeaDetail1Activity.class);
							intent_idea.putExtra("idea_id",
									adinfos.get(position).getArticle_id());
							startActivity(intent_idea);
							
						}else if("2".equals(adinfos.get(position).getArticle_type())||"4".equals(adinfos.get(position).getArticle_type())){
							
							Intent intent_idea = new Intent(getActivity(),
									IdeaDetail3Activity.class);
							intent_idea.putExtra("idea_id",
									adinfos.get(position).getArticle_id());
							startActivity(intent_idea);
						}else  if("3".equals(adinfos.get(position).getArticle_type())){
							
							Intent intent_idea = new Intent(getActivity(),
									IdeaDetail2Activity.class);
							intent_idea.putExtra("idea_id",
									adinfos.get(position).getArticle_id());
							startActivity(intent_idea);
						}
					}
					
				});
				ft.replace(R.id.layout_bannerFrame, bf);
				ft.commit();
				break;
			case 6:
				Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	// 每次切换界面 先执行本方法 再引用onStart方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated root is kept across view recreations, so the list, adapter and header
		// survive tab switches. `initWidget` and the loading dialog therefore run only on the
		// first inflation.
		if (root == null) {
			root = inflater.inflate(R.layout.activity_tab_home3, null);

			initWidget();
			showRoundProcessDialog(getActivity(), R.layout.loading_process_dialog_anim);
			first = true;
		}

		// A cached root can still be attached to the container from the last time. Android throws
		// `IllegalStateException` when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup vg = (ViewGroup) root.getParent();
		if (vg != null) {
			vg.removeView(root);

		}

		return root;
	}

	// 每次切换界面
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Home"); // 统计页面
		// Another screen can set the "EDIT" preference to "1" to request a reload. For example, on
		// return with EDIT="1" the list is shown, a dialog appears and `item1` reloads page 1. The
		// flag is then written back to "0" so the reload happens only once.
		if ("1".equals(SPUtils.get(getActivity(), "EDIT", "0"))) {
			lv_hot.setVisibility(View.VISIBLE);
			showRoundProcessDialog(getActivity(), R.layout.loading_process_dialog_anim);
			first = false;
			mAbTaskQueue.execute(item1);
		}
		SPUtils.put(getActivity(), "EDIT", "0");
	}

	// 第一次进入主界面会执行
	@Override
	public void onStart() {
		super.onStart();
		// Both task items and the list listener are rebuilt on every `onStart`. Each rebuild
		// replaces the previous ones, and they all capture this fragment's fields.
		user = SPUtils.getuser(getActivity());
		// 创建两个任务item
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// The list is cleared even when `list_new` is null or empty, so a refresh that
				// fetched nothing leaves the list empty. The loading dialog is dismissed and the
				// pull header is reset in every case.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();
				}
				adapter1.notifyDataSetChanged();

				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_hot.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// When the network check fails, only a "network error" toast is sent through
					// message 6. In that case `list_new` and `pagenum1` are left untouched.
					if (isNetWork(getActivity())) {
						// Resets paging to page 1 with a fresh buffer. Ideas load first, then
						// banners, one after the other in the same `get()`.
						pagenum1 = 1;
						list_new = new ArrayList<Idea>();
						getData1();
						getAdinfo();
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// An exception from either fetch drops whatever part of the page had been
					// buffered.
					if (list_new != null) {
						list_new.clear();
					}
				}
			}
		};

		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Nothing is appended when the page came back empty or failed. The loading dialog
				// is dismissed only when items arrived, but the footer spinner is always stopped.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter1.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_hot.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					// Waits 700 ms before each load-more request.
					Thread.sleep(700);
					// The page is advanced before the request and stepped back when it failed
					// (getData1 then nulls list_new), so a failed load-more asks for the same page
					// next time.
					pagenum1++;
					list_new = new ArrayList<Idea>();
					getData1();
					if (list_new == null) {
						pagenum1--;
					}

				} catch (Exception e) {
					// An exception thrown after the increment also steps the page back, so the
					// next load-more retries the same page.
					list_new.clear();
					pagenum1--;
				}
			}
		};
		// 添加监听事件
		lv_hot.setAbOnListViewListener(new AbOnListViewListener() {
			// Pulling down runs `item1`, and reaching the list end runs `item2`. Both go through
			// the shared queue, so their `get()` and `update()` calls use the same `list_new`.
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});

		// Runs the first load only once per inflation, because `first` is set back to true only
		// when `onCreateView` inflates a new root.
		if (first) {
			first = false;
			mAbTaskQueue.execute(item1);
		}
	}

	// 每次切换界面
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Home"); // 统计页面
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Each header image opens its list screen with a "title" extra. Search requires non-blank
	 * trimmed text, sends it as "keyword", and clears the box only after launching. Empty or
	 * all-space input shows a prompt instead.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_discussion:
			Intent intent_discussion = new Intent(getActivity(),
					IdeaShareListActivity.class);
			intent_discussion.putExtra("title", "妙想");
			startActivity(intent_discussion);
			break;
		case R.id.iv_invite:
			Intent intent_invite = new Intent(getActivity(),
					IdeaTenderListActivity.class);
			intent_invite.putExtra("title", "找人实现");
			startActivity(intent_invite);
			break;
		case R.id.iv_crowfunding:
			Intent intent_crowfunding = new Intent(getActivity(),
					IdeaCrowFundingListActivity.class);
			intent_crowfunding.putExtra("title", "众筹");
			startActivity(intent_crowfunding);
			break;
		case R.id.iv_achieve:
			Intent intent_achieve = new Intent(getActivity(),
					IdeaRealizeListActivity.class);
			intent_achieve.putExtra("title", "实现");
			startActivity(intent_achieve);
			break;
		case R.id.ll_search:
			if (!StringUtils.isEmpty(et_search.getText().toString().trim())) {
				Intent intent_search = new Intent(getActivity(),
						SearchResultActivity.class);
				intent_search.putExtra("keyword", et_search.getText().toString()
						.trim());
				startActivity(intent_search);
				et_search.setText("");
				
			}else{
				Toast.makeText(getActivity(), "请输入搜索内容", 1000).show();
			}
			break;

		default:
			break;
		}

	}

	public void initWidget() {
		// Builds all widgets and the list state. It must run before `onStart`, which registers
		// listeners on `lv_hot` and runs tasks through `mAbTaskQueue`.
		user = SPUtils.getuser(getActivity());
		mAbTaskQueue = AbTaskQueue.getInstance();
		list = new ArrayList<Idea>();
		// Clears the shared banner list so a fresh view does not start with entries from another
		// instance or an earlier view.
		adinfos.clear();

		et_search = (EditText) root.findViewById(R.id.et_search);
		ll_search = (LinearLayout) root.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);

		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_home_header, null);

		gv_home = (GridView) header.findViewById(R.id.gv_home);
		iv_discussion = (ImageView) header.findViewById(R.id.iv_discussion);
		iv_invite = (ImageView) header.findViewById(R.id.iv_invite);
		iv_crowfunding = (ImageView) header.findViewById(R.id.iv_crowfunding);
		iv_achieve = (ImageView) header.findViewById(R.id.iv_achieve);
		iv_discussion.setOnClickListener(this);
		iv_invite.setOnClickListener(this);
		iv_crowfunding.setOnClickListener(this);
		iv_achieve.setOnClickListener(this);

		// Each tag's number is only a local key for the switch in `onItemClick`, which maps it to
		// a title and an `interest_type` extra. For example, tag 12 "家居" sends interest_type "18",
		// and tag 20 "全部" sends "all".
		ArrayList<ShareDialogItemInfo> list_tags = new ArrayList<ShareDialogItemInfo>();
		ShareDialogItemInfo science = new ShareDialogItemInfo(11, "科技");
		list_tags.add(science);
		ShareDialogItemInfo hometag = new ShareDialogItemInfo(12, "家居");
		list_tags.add(hometag);
		ShareDialogItemInfo art = new ShareDialogItemInfo(13, "艺术");
		list_tags.add(art);
		ShareDialogItemInfo design = new ShareDialogItemInfo(14, "设计");
		list_tags.add(design);
		ShareDialogItemInfo publishing = new ShareDialogItemInfo(15, "出版");
		list_tags.add(publishing);
		ShareDialogItemInfo fashion = new ShareDialogItemInfo(16, "时尚");
		list_tags.add(fashion);
		ShareDialogItemInfo entertainment = new ShareDialogItemInfo(17, "娱乐");
		list_tags.add(entertainment);
		ShareDialogItemInfo publictag = new ShareDialogItemInfo(18, "公益");
		list_tags.add(publictag);
		ShareDialogItemInfo other = new ShareDialogItemInfo(19, "其他");
		list_tags.add(other);
		ShareDialogItemInfo all = new ShareDialogItemInfo(20, "全部");
		list_tags.add(all);

		gv_adapter = new ShareDialogAdapter(getActivity(), list_tags);
		gv_home.setAdapter(gv_adapter);

		gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (gv_adapter != null) {
					// The grid has no header rows, so the tapped position is the index into the
					// adapter's list.
					ShareDialogItemInfo info = gv_adapter.list.get(arg2);
					switch (info.type) {
					case 11:// tag 11
						Intent intent_11 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_11.putExtra("title", "科技");
						intent_11.putExtra("interest_type", "5");
						startActivity(intent_11);
						break;
					case 12:// tag 12
						Intent intent_12 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_12.putExtra("title", "家居");
						intent_12.putExtra("interest_type", "18");
						startActivity(intent_12);
						break;
					case 13:// tag 13
						Intent intent_13 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_13.putExtra("title", "艺术");
						intent_13.putExtra("interest_type", "11");
						startActivity(intent_13);
						break;
					case 14:
						Intent intent_14 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_14.putExtra("title", "设计");
						intent_14.putExtra("interest_type", "6");
						startActivity(intent_14);
						break;
					case 15:
						Intent intent_15 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_15.putExtra("title", "出版");
						intent_15.putExtra("interest_type", "16");
						startActivity(intent_15);
						break;
					case 16:
						Intent intent_16 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_16.putExtra("title", "时尚");
						intent_16.putExtra("interest_type", "17");
						startActivity(intent_16);
						break;
					case 17:
						Intent intent_17 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_17.putExtra("title", "娱乐");
						intent_17.putExtra("interest_type", "7");
						startActivity(intent_17);
						break;
					case 18:
						Intent intent_18 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_18.putExtra("title", "公益");
						intent_18.putExtra("interest_type", "2");
						startActivity(intent_18);
						break;
					case 19:
						Intent intent_19 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_19.putExtra("title", "其他");
						intent_19.putExtra("interest_type", "19");
						startActivity(intent_19);
						break;
					case 20:
						Intent intent_20 = new Intent(getActivity(),
								SearchTypeActivity.class);
						intent_20.putExtra("title", "全部");
						intent_20.putExtra("interest_type", "all");
						startActivity(intent_20);
						break;
					default:
						break;
					}
				}

			}

		});

		lv_hot = (AbPullListView) root.findViewById(R.id.lv_hot);
		// The adapter wraps this same `list` object, and every update mutates it in place.
		// Reassigning `list` would leave the adapter showing a stale list.
		adapter1 = new IdeaListAdapter2(getActivity(), list, user);
		// The header is added before `setAdapter`, which older `ListView` versions require.
		lv_hot.addHeaderView(header);
		lv_hot.setAdapter(adapter1);
		lv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Adapter positions run two ahead of list indices, so position 2 is list.get(0).
				// The header added in initWidget is one of those leading rows, so changing the
				// headers means changing every arg2 - 2 below. A tap on a header row or on the
				// load-more footer has no idea behind it and opens nothing.
				if (arg2 < 2 || arg2 - 2 >= list.size()) {
					return;
				}
				Log.e("devtag", "----------------list.get(arg2 - 2).getArticle_type() = " + list.get(arg2 - 2).getArticle_type());
				// Article type 1 opens `IdeaDetail1Activity`, types 2 and 4 open
				// `IdeaDetail3Activity`, and type 3 opens `IdeaDetail2Activity` with an extra
				// `is_tender` flag. Any other type does nothing.
				if("1".equals(list.get(arg2 - 2).getArticle_type())){
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 2).getId());
					startActivity(intent_idea);
					
				}else if("2".equals(list.get(arg2 - 2).getArticle_type())){
					
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 2).getId());
					startActivity(intent_idea);
				}else  if("3".equals(list.get(arg2 - 2).getArticle_type())){
					
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 2).getId());
					intent_idea.putExtra("is_tender", list.get(arg2 - 2).getIs_tender());
					startActivity(intent_idea);
				}else  if("4".equals(list.get(arg2 - 2).getArticle_type())){
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 2).getId());
					startActivity(intent_idea);
				}
				
			}
		});
	}

	/**
	 * Created in `initWidget`. The grid click handler checks it for null before reading its list.
	 */
	ShareDialogAdapter gv_adapter;

	// 获取热门列表数据
	private void getData1() {
		// Blocking GET of hot ideas for page `pagenum1`, appending each parsed `Idea` to
		// `list_new`, so the caller must set `list_new` to a non-null list first. The log line
		// shows "***" in place of the access token.
		Log.e("devtag", "------------url = " + Consts.URL_ARTICLEHOT
				+ "***" + "&page=" + pagenum1);
		HttpClient httpClient = new DefaultHttpClient();
		// The token is concatenated straight after `URL_ARTICLEHOT`, followed by the page number.
		// For example, page 3 ends the URL with "&page=3".
		HttpGet httpGet = new HttpGet(Consts.URL_ARTICLEHOT
				+ user.getAccess_token() + "&page=" + pagenum1);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					// `getString` throws `JSONException` when "result" or "message" is missing, so
					// both keys are required even on success.
					String recvstr = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if (recvstr.equals("succeed")) {

						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr.optString("create_by");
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
							String receive_money = jsonObjStr
									.optString("receive_money");
							String need_money = jsonObjStr
									.optString("need_money");
							String is_finish = jsonObjStr
									.optString("is_finish");
							String is_attention = jsonObjStr
									.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
							String interest_name = jsonObjStr.optString("interest_name");
							// `getJSONArray` throws when an item has no "file" array. That ends
							// the page at the `JSONException` catch, keeping the items already
							// added. Scalar fields use `optString` and become "" when missing.
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(j);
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
							idea.setInterest_name(interest_name);
							idea.setFile(list_file);
							idea.setReceive_money(receive_money);
							idea.setNeed_money(need_money);
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							list_new.add(idea);
						}
					} else {
						// On an authentication failure, the login screen is started with
						// do="finish" and the host activity is finished. A toast is then queued
						// and the stored user is removed.
						if ("认证失败".equals(message)) {
							
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("do", "finish");
							startActivity(intent);
							getActivity().finish();
							
							Message msg = new Message();
							msg.what = 6;
							msg.obj = "账号在其他地方登陆";
							mHandler.sendMessage(msg);
							SPUtils.removeuser(getActivity());
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// Setting `list_new` to null marks a network or IO failure. `item2` checks for null to
			// step the page back, while `update()` methods skip a null buffer.
			list_new = null;
		}

		finally {
			// A new client is built for each call, so its connection manager is shut down here
			// whether or not the call succeeded.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		// Consumes the HOME and SEARCH keys while the dialog is showing. Every other key,
		// including back, gets the default handling.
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

		// Each call builds a new dialog and stores it in `mDialog`.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 returns, in the "data" extra, a list index (not an adapter position) to
		// remove. For example, data=0 removes the first idea. The default -1 removes nothing.
		switch (requestCode) {
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				int i = data.getIntExtra("data", -1);
				if (i >= 0){
					list.remove(i);
					adapter1.notifyDataSetChanged();
				}
					
			}
			break;

		default:
			break;
		}
	}

	// 获取广告轮播数据
	private void getAdinfo() {

		// Blocking GET of banner entries with no token. On "succeed", the shared `adinfos` list is
		// cleared and refilled. Any failure leaves `adinfos` as it was, so the current banner
		// stays.
		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(Consts.URL_Advertise);

		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");

				try {
					JSONObject jsonObj = new JSONObject(json);
					String result = jsonObj.getString("result");
					// The value is not used, but `getString` still throws when "message" is
					// absent, which skips the refill.
					jsonObj.getString("message");

					if ("succeed".equals(result)) {

						adinfos.clear();
						JSONArray items = jsonObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String date = jsonObjStr.optString("date");
							String title = jsonObjStr.optString("title");
							String topicFrom = jsonObjStr
									.optString("topicFrom");
							String topic = jsonObjStr.optString("topic");
							String imgUrl = jsonObjStr.optString("imgUrl");
							String isAd = jsonObjStr.optString("isAd");
							String startTime = jsonObjStr.optString("startTime");
							String endTime = jsonObjStr.optString("endTime");
							String targetUrl = jsonObjStr.optString("targetUrl");
							jsonObjStr.optString("width");
							jsonObjStr.optString("height");
							String available = jsonObjStr
									.optString("available");
							String article_id = jsonObjStr
									.optString("article_id");
							String article_type = jsonObjStr
									.optString("article_type");

							ADInfo ad = new ADInfo();
							ad.setId(id);
							ad.setDate(date);
							ad.setTitle(title);
							ad.setTopicFrom(topicFrom);
							ad.setTopic(topic);
							ad.setImgUrl(imgUrl);
							// Only the string "1" maps to true; anything else, including a missing
							// field (""), maps to false.
							if ("1".equals(isAd)) {
								ad.setIsAd(true);
							} else {
								ad.setIsAd(false);
							}
							ad.setStartTime(startTime);
							ad.setEndTime(endTime);
							ad.setTargetUrl(targetUrl);
							// Uses the same rule as `isAd`: "1" is true and everything else is
							// false.
							if ("1".equals(available)) {
								ad.setAvailable(true);
							} else {
								ad.setAvailable(false);
							}
							ad.setArticle_id(article_id);
							ad.setArticle_type(article_type);

							adinfos.add(ad);
						}

						// The banner is rebuilt only when at least one entry was parsed. An empty
						// but successful reply leaves `adinfos` empty and does not replace the
						// banner.
						if (adinfos != null && adinfos.size() > 0) {
							mHandler.sendEmptyMessage(3);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			httpClient.getConnectionManager().shutdown();

		}

	}

}
