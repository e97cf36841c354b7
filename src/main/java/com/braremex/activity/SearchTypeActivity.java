/*
 * Shows a pull-to-refresh list of ideas for one interest type, fetched page by page from a JSON
 * endpoint. onCreate builds the widgets and shows a modal loading dialog. onStart then defines two
 * task items on the AbTaskQueue: one reloads page 1 and the other appends the next page, and the
 * first one runs straight away. Each item's get fills list_new through getData, and its update
 * copies list_new into the adapter-backed list, dismisses the dialog and stops the list's refresh
 * or load-more indicator. Tapping a row opens a detail screen chosen by the idea's article type.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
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

/**
 * 说明： 点子分类
 */
public class SearchTypeActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_title_left;
	private TextView tv_title_middle;//标题
	private Dialog mDialog;
	//点子列表
	private AbPullListView lv_ideas;
	/**
	 * Backs the adapter; it is changed only in the update callbacks, each of which then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Staging list for one page: getData adds to it, sets it to null when the request throws, and
	 * the update callbacks clear it after copying its items into list.
	 */
	private ArrayList<Idea> list_new = null;
	private IdeaListAdapter2 adapter;
	private User user;
	//分页
	private int pagenum = 1;
	//任务队列
	private AbTaskQueue mAbTaskQueue = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		// The dialog is shown before onStart queues the first load; getData and the update
		// callbacks dismiss it.
		showRoundProcessDialog(SearchTypeActivity.this, R.layout.loading_process_dialog_anim);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reread on every start so the access token that getData puts in the URL comes from the
		// currently stored user.
		user = SPUtils.getuser(SearchTypeActivity.this);
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Refresh replaces the whole list, so an empty page 1 leaves the list empty.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_ideas.stopRefresh();
			}
			@Override
			public void get() {
				try {
					// Refresh always restarts at page 1, so the next load-more asks for page 2.
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}
			}
		};
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Load-more only appends; an empty page leaves the list unchanged, and the footer
				// indicator is stopped either way.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_ideas.stopLoadMore();
			}
			@Override
			public void get() {
				try {
					// The page number is advanced before the request is made, and stepped back
					// when the request failed (getData then nulls list_new).
					pagenum += 1;
					list_new = new ArrayList<Idea>();
					getData();
					// Example: after pages 1 and 2 pagenum is 2; a failing load-more raises it to
					// 3, getData nulls list_new, and it drops back to 2 so the next attempt asks
					// for page 3 again.
					if (list_new == null) {
						pagenum -= 1;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum -= 1;
				}
			}
		};
		//加载刷新
		lv_ideas.setAbOnListViewListener(new AbOnListViewListener()
		{
			//刷新
			@Override
			public void onRefresh() {
				// Both callbacks submit to the same queue, and both items write the shared pagenum
				// and list_new fields.
				mAbTaskQueue.execute(item1);
			}
			//加载
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		//执行任务队列
		mAbTaskQueue.execute(item1);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    //友盟统计
	    MobclickAgent.onPageStart("SearchType"); 
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    //友盟统计
	    MobclickAgent.onPageEnd("SearchType");
	    MobclickAgent.onPause(this);
	}
	@Override
	public void initWidget() {
		// The extra is kept only when it is present and is neither empty nor the literal text
		// "null"; otherwise interest_type stays empty and the query sends an empty interest_type.
		if(getIntent().getStringExtra("interest_type")!=null&&!"null".equals(getIntent().getStringExtra("interest_type"))&&!"".equals(getIntent().getStringExtra("interest_type"))){
			interest_type = getIntent().getStringExtra("interest_type");
		}
		user = SPUtils.getuser(this);
		list = new ArrayList<Idea>();
		// The queue obtained here is the one that onStart and the list listener submit tasks to.
		mAbTaskQueue = AbTaskQueue.getInstance();
		//控件
		iv_title_left = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView)findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView)findViewById(R.id.lv_search);
		// The adapter holds the same list object that the update callbacks fill, so
		// notifyDataSetChanged is enough to redraw it.
		adapter = new IdeaListAdapter2(this, list, user);
		lv_ideas.setAdapter(adapter);
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		//监听
		iv_title_left.setOnClickListener(this);
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				//按文章类型跳转点子详情页面
				// The pull header and the load-more footer map to no item.
				if(arg2<1||arg2>list.size()){
					return;
				}
				// Positions are offset by one for the pull header, so position 1 is list index 0.
				// Types 2 and 4 both open IdeaDetail3Activity, type 3 also passes is_tender, and
				// any other type does nothing.
				if("1".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(SearchTypeActivity.this, IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("2".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(SearchTypeActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("3".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(SearchTypeActivity.this, IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2-1).getIs_tender());
					startActivity(intent_idea);
				}else if("4".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(SearchTypeActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}
	//获取列表
	private String interest_type="";
	/**
	 * Fetches one page synchronously and appends each parsed item to list_new, which the caller
	 * must first set to a new list; user must be set, because its access token goes into the URL
	 * with the page number and interest type. A result other than succeed adds nothing. A JSON
	 * error stops parsing and keeps the items already added. Any other exception sets list_new to
	 * null, which the load-more task treats as failure.
	 */
	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_ARTICLESORT+ user.getAccess_token()+ "&page="
				+ pagenum+"&interest_type="+interest_type);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					// getString throws JSONException when result or message is absent; the inner
					// catch handles it, and list_new is left non-null.
					String recvstr = jsonObj1.getString("result");
					String message = jsonObj1.getString("message"); //状态
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr=jsonObj1.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr=jsonArr.optJSONObject(i);
							//文章列表信息
							String id=jsonObjStr.optString("id");
							String post_title=jsonObjStr.optString("post_title");
							String post_content=jsonObjStr.optString("post_content");
							String create_by=jsonObjStr.optString("create_by");
							String create_at=jsonObjStr.optString("create_at");
							String support_count=jsonObjStr.optString("support_count");
							String unsupport_count=jsonObjStr.optString("unsupport_count");
							String interest_name=jsonObjStr.optString("interest_name");
							String comment_count=jsonObjStr.optString("comment_count");
							String nickname=jsonObjStr.optString("nickname");
							String avatar=jsonObjStr.optString("avatar");
							String comment_status=jsonObjStr.optString("comment_status");
							String receive_money=jsonObjStr.optString("receive_money");
							String need_money=jsonObjStr.optString("need_money");
							String is_finish=jsonObjStr.optString("is_finish");
							String is_attention=jsonObjStr.optString("is_attention");
							String rate=jsonObjStr.optString("rate");
							String havetime=jsonObjStr.optString("havetime");
							String supportnum=jsonObjStr.optString("supportnum");
							String article_type=jsonObjStr.optString("article_type");
							String is_tender=jsonObjStr.optString("is_tender");
							//文章图片
							JSONArray jsonArr_file=jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for(int j=0;j<jsonArr_file.length();j++){
								JSONObject jsonObjStrp=jsonArr_file.optJSONObject(j);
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
							idea.setIs_finish(is_finish);
							idea.setInterest_name(interest_name);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							list_new.add(idea);
						}
					} else {
						// The server's own message is shown, and nothing is added for this page.
						Toast.makeText(SearchTypeActivity.this, message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SearchTypeActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(SearchTypeActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list_new = null;
		} finally {
			// The client is shut down and the loading dialog dismissed on every path, failures
			// included.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
	//显示ProcessDialog
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Consumes Home and Search key events while the dialog is up; every other key, Back
		// included, is passed on.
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
		// setContentView is called after show, so the given layout replaces the dialog's default
		// content.
		mDialog.setContentView(layout);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
}
