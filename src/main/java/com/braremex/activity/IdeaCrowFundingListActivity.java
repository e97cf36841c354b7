/*
 * Shows a paged, pull-to-refresh list of ideas fetched over HTTP with article_type=2, and opens a
 * detail screen chosen by each row's article type. onCreate builds the widgets and shows a loading
 * dialog. onStart then builds two task items that run through the shared AbTaskQueue: refresh
 * resets to page 1 and replaces the list, and load-more advances the page and appends to it. Each
 * task's get() calls getData, which fills list_new from the JSON "items" array, and its update()
 * moves list_new into list, which the adapter displays. pagenum, list_new and mDialog are shared
 * by both tasks and by getData.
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
 * 筹资求助列表.
 */

public class IdeaCrowFundingListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Built over the same list instance, so rows added to or cleared from list show after
	 * notifyDataSetChanged.
	 */
	private IdeaListAdapter2 adapter;
	private AbPullListView lv_ideas;
	private ImageView iv_title_left;//返回
	private TextView tv_title_middle;//标头
	
	/**
	 * Rows on screen; created once in initWidget and only changed in place, because the adapter
	 * keeps this exact instance.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Batch parsed by the latest getData; set to null when getData's outer catch fires, which
	 * load-more reads as a failed page.
	 */
	private ArrayList<Idea> list_new =null;
	
	private Dialog mDialog;
	private User user;
	/**
	 * Page sent as "&page=" by getData; refresh sets it to 1 and load-more adds 1 before fetching.
	 */
	private int pagenum  =1;// 初始为第一页数据
	private AbTaskQueue mAbTaskQueue = null;// 声明一个任务队列,改为单例 
	/**
	 * Stays true until the first onResume, so only the onStart before it triggers an automatic
	 * refresh; coming back from a detail screen does not reload.
	 */
	private boolean first =true; //第一次加载
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		first = true;
		// Must run before onStart, which uses lv_ideas, list, adapter and mAbTaskQueue set up
		// here.
		initWidget();
		// Dismissed in getData's finally block and again in the task updates.
		showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);;
	}
	
	// 开始执行的方法   
	public void onStart() {   
	    super.onStart();   
	    // Re-read on every start; getData puts this user's access token into the request URL.
	    user = SPUtils.getuser(this);
		// 初始化刷新任务
		final AbTaskItem item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            @Override
            public void update() {
                // 获取数据更新UI
            	list.clear();
            	if(list_new!=null&&list_new.size()>0){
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
            		// Refresh always starts again from the first page.
            		pagenum =1;
                	list_new = new ArrayList<Idea>();
                	getData();
            }catch(Exception e){
            	list_new.clear();
				}
            }
        };
        
		// 初始化加载任务
		final AbTaskItem item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            @Override
            public void update() {
                // 获取数据更新UI
            	if(list_new!=null&&list_new.size()>0){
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
            	try{
            		// The page is advanced before the request. It is rolled back when getData
            		// catches a failure (it then nulls list_new), or when an exception escapes
            		// getData, such as one from building the URL before its try.
            		pagenum +=1;
                	list_new = new ArrayList<Idea>();
                	getData(); 
                	if(list_new==null){
                		pagenum -=1;
                	}
            	}catch(Exception e){
            		list_new.clear();
            		pagenum -=1;
            	}
            }
        };
        
		// A new listener is installed on each onStart and captures the items built in this call.
		lv_ideas.setAbOnListViewListener(new AbOnListViewListener(){
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2); 
			}
		});
		// Only the first start triggers a refresh; later reloads happen only by pulling.
		if(first){
			mAbTaskQueue.execute(item1);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchType"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// After the first resume, later onStart calls skip the automatic refresh.
		first = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchType");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		list = new ArrayList<Idea>();
		// Shared queue instance, so these tasks run in order with any other tasks queued on it.
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(IdeaCrowFundingListActivity.this, list,
				user);
		lv_ideas.setAdapter(adapter);
		
		// Title comes from the "title" extra of the launching intent.
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		
		//返回点击事件
		iv_title_left.setOnClickListener(this);
		
		// 列表条目点击监听
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				// Position 0 is the header, so row arg2 maps to list index arg2-1; tapping
				// position 1 opens list.get(0). Types "2" and "4" both open IdeaDetail3Activity,
				// only "3" also passes is_tender, and any other type does nothing.
				if("1".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaCrowFundingListActivity.this,
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("2".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaCrowFundingListActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("3".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaCrowFundingListActivity.this,
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2-1).getIs_tender());
					startActivity(intent_idea);
				}else if("4".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaCrowFundingListActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}
	//获取筹资求助列表
	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		//获取当前页的筹资求助数据
		HttpGet httpGet = new HttpGet(Consts.URL_GetTender + user.getAccess_token()+"&article_type=2"+"&page="+pagenum);
		try {

			// 通过HttpClient对象发送HttpGet请求到指定网址上面
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// 通过HttpResponse的getEntity()方法获取服务器响应的内容
			HttpEntity httpEntity = httpResponse.getEntity();
			// A response without an entity leaves list_new empty and only shows a toast.
			if (httpEntity != null) {
				// 通过EntityUtils中的getString方法获取服务器响应的字符串
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					// getString throws JSONException when "result" or "message" is missing, which
					// the inner catch turns into a toast.
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					// 成功的情况
					if (result.equals("succeed")) {

						// Rows are added one by one, so a JSONException partway through keeps the
						// items already parsed in list_new.
						JSONArray jsonArr = jsonObj1.getJSONArray("items");

						for (int i = 0; i < jsonArr.length(); i++) {
							// optJSONObject returns null for a non-object element, and the
							// optString call then throws an exception that only the outer catch
							// handles, nulling list_new.
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							// 获取所有值
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr
									.optString("create_at");
							String support_count = jsonObjStr
									.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr
									.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr
									.optString("comment_status");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String interest_name = jsonObjStr.optString("interest_name");
							String is_support = jsonObjStr
									.optString("is_support");
							// 解析图片数组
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
							// 存入实体类的list数组中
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
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							idea.setInterest_name(interest_name);
							list_new.add(idea);
						}
					} else {
						// A result other than "succeed" adds no rows and shows the server's
						// message.
						Toast.makeText(IdeaCrowFundingListActivity.this, message,
								1000).show();
					}

				}

				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(IdeaCrowFundingListActivity.this, "链接失败",
							1000).show();
				}
			}

			else {
				Toast.makeText(IdeaCrowFundingListActivity.this, "连接失败",
						1000).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Signals failure to load-more, which then rolls pagenum back; for refresh, update
			// finds null and leaves the list empty.
			list_new = null;
		}

		finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
			// Runs after every attempt, success or failure, so the loading dialog never outlives
			// the first fetch.
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	
	}
	
	/**
	 * 进度条
	 * 
	 * @param mContext
	 * @param layout
	 *            布局文件
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Returning true consumes HOME and SEARCH presses while the dialog shows; other keys, back
		// included, fall through to default handling.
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
		// The custom layout is set after show(), so it replaces the dialog's default content.
		mDialog.setContentView(layout);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar back icon closes this screen.
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
