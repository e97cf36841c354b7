/*
 * A feed screen that pages a list of ideas from a server, with pull-to-refresh and load-more.
 * onCreateView inflates the view once and initWidget wires the adapter and the row clicks. onStart
 * builds two task items: refresh resets the page to 1 and replaces the list, and load-more
 * advances the page and appends to it. In each item, get calls getData to fill the staging list,
 * and update moves that list into the adapter's list and stops the list's refresh or load-more
 * indicator. The loading dialog is dismissed in getData's finally block and in both update
 * methods.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail2Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.R;
import com.braremex.adapter.DynamicListAdapter;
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

public class Dynamic_Fragment extends BaseFragment implements View.OnClickListener{
	private View root;
	private Dialog mDialog;
	private TextView tv_title_middle;
	private DynamicListAdapter adapter;
	/**
	 * Handed to the adapter in initWidget; afterwards it is only changed in place with clear and
	 * addAll, never reassigned.
	 */
	private ArrayList<Idea> list_search_idea;
	private AbPullListView lv_dynamic;
	/**
	 * Staging list that getData fills and the update callbacks drain. getData sets it to null when
	 * the request throws, and load-more reads that null as a failure.
	 */
	private ArrayList<Idea> list_search_idea_new;
	/**
	 * One-based page number sent as the page query parameter. Refresh sets it back to 1 and
	 * load-more increments it.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;
	private User user;
	/**
	 * Set in onCreateView only when the view is first inflated and cleared in onStart, so the
	 * first refresh runs once per inflated view and not on every return to the fragment.
	 */
	private boolean first = true;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation, so inflating, showing the loading dialog
		// and wiring the widgets happen only the first time.
		if(root == null){
			root = inflater.inflate(R.layout.activity_tab_dynamic, null);
			showRoundProcessDialog(getActivity(), R.layout.loading_process_dialog_anim);
			initWidget();
			first = true;
		}
        // A cached root may still be attached to the container it was shown in before, and Android
        // rejects adding a view that already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup)root.getParent();
        if (p != null) {
            p.removeView(root);
        }
		return root;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Read again on each start, so getData uses whichever login is currently stored.
		user = SPUtils.getuser(getActivity());
		// Refresh task: its get fetches page 1 and its update replaces the whole list with the
		// result.
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// The list is cleared even when nothing came back, so a refresh that yields no
				// items leaves the feed empty.
				list_search_idea.clear();
				if(list_search_idea_new!=null && list_search_idea_new.size()>0){
					list_search_idea.addAll(list_search_idea_new);
					list_search_idea_new.clear();
				}
				adapter.notifyDataSetChanged();
				if(mDialog !=null){
					mDialog.dismiss();
				}
				lv_dynamic.stopRefresh();
			}
			@Override
			public void get() {
				try{
					pagenum = 1;
					list_search_idea_new = new ArrayList<Idea>();
					getData();
				}catch(Exception e){
					list_search_idea_new.clear();
				}
			}
		};
		// Load-more task: it fetches the next page and appends it to the current rows.
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Rows are appended only when the page returned items, but stopLoadMore is called
				// in every case so the footer always resets.
				if(list_search_idea_new!=null && list_search_idea_new.size()>0){
					list_search_idea.addAll(list_search_idea_new);
					adapter.notifyDataSetChanged();
					list_search_idea_new.clear();
					if(mDialog !=null){
						mDialog.dismiss();
					}
				}
				lv_dynamic.stopLoadMore();
			}
			@Override
			public void get() {
				try{
					// Advance the page before fetching, and step back if the fetch failed (getData
					// then nulls list_search_idea_new), so a failed load-more retries the same page.
					pagenum++;
					list_search_idea_new = new ArrayList<Idea>();
					getData();
					if(list_search_idea_new == null){
						pagenum--;
					}
				}catch(Exception e){
					list_search_idea_new.clear();
					pagenum--;
				}
			}
		};
		// Registered again on each onStart, so pulls and load-more run that start's two task
		// items.
		lv_dynamic.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		if(first){
			first = false;
			mAbTaskQueue.execute(item1);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the "Dynamic" page in the analytics library, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd("Dynamic");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Dynamic");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	@Override
	public void initWidget() {
		user = SPUtils.getuser(getActivity());
		tv_title_middle = (TextView)root.findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("动态");
		list_search_idea_new = new ArrayList<Idea>();
		list_search_idea = new ArrayList<Idea>();
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		lv_dynamic = (AbPullListView)root.findViewById(R.id.lv_dynamic);
		adapter = new DynamicListAdapter(getActivity(), list_search_idea);
		lv_dynamic.setAdapter(adapter);
		// Rows open a detail screen by article_type: "1" opens IdeaDetail1Activity, "2" and "4"
		// open IdeaDetail3Activity, and "3" opens IdeaDetail2Activity with the is_tender extra
		// added. Any other type does nothing. For example, clicked position 3 reads list index 2.
		lv_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull header and the load-more footer map to no row.
				if (position < 1 || position > list_search_idea.size()) {
					return;
				}
				// position-1 skips the pull-to-refresh header row
				if("1".equals(list_search_idea.get(position-1).getArticle_type())){
					Intent intent_idea = new Intent(getActivity(),IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea.get(position-1).getId());
					startActivity(intent_idea);
				}else if("2".equals(list_search_idea.get(position-1).getArticle_type())){
					Intent intent_idea = new Intent(getActivity(),IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea.get(position-1).getId());
					startActivity(intent_idea);
				}else if("3".equals(list_search_idea.get(position-1).getArticle_type())){
					Intent intent_idea = new Intent(getActivity(),IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea.get(position-1).getId());
					intent_idea.putExtra("is_tender", list_search_idea.get(position-1).getIs_tender());
					startActivity(intent_idea);
				}else if("4".equals(list_search_idea.get(position-1).getArticle_type())){
					Intent intent_idea = new Intent(getActivity(),IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea.get(position-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}
	
	/**
	 * Fetches one page and appends the parsed Idea objects to list_search_idea_new. If the result
	 * is not "succeed", the JSON is invalid or there is no entity, a toast is shown and the list
	 * is left as it was. Any other exception sets the list to null.
	 */
	private void getData(){
		HttpClient httpClient = new DefaultHttpClient();
		// The URL is the base constant followed by the access token and "&page=", so it depends on
		// user being loaded beforehand in onStart or initWidget.
		HttpGet httpGet = new HttpGet(Consts.URL_Dynamic+user.getAccess_token()+"&page="+pagenum);
		Log.e("devtag", "--------------URL_Dynamic = "+Consts.URL_Dynamic+"&page="+pagenum);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj = new JSONObject(json);
					String recvstr = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if(recvstr.equals("succeed")){
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr.optString("post_title");
							String post_content = jsonObjStr.optString("post_content");
							String create_by = jsonObjStr.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String interest_name = jsonObjStr.optString("interest_name");
							String support_count = jsonObjStr.optString("support_count");
							String unsupport_count = jsonObjStr.optString("unsupport_count");
							String comment_count = jsonObjStr.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr.optString("comment_status");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String content = jsonObjStr.optString("content");
							String is_support = jsonObjStr.optString("is_support");
							// getJSONArray throws when an item has no "file" array. Control then
							// jumps to the JSONException handler, so the items parsed before it
							// stay in the staging list and the rest of the page is dropped.
							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for(int j=0;j<jsonArr_file.length();j++){
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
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
							idea.setInterest_name(interest_name);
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
							idea.setContent(content);
							list_search_idea_new.add(idea);
						}
					}else{
						Toast.makeText(getActivity(), message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			}else{
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This null is the failure signal that load-more's get checks to step pagenum back.
			list_search_idea_new = null;
		} finally {
			// Runs whatever the outcome: the client's connections are released and the loading
			// dialog is closed.
			httpClient.getConnectionManager().shutdown();
			if(mDialog !=null){
				mDialog.dismiss();
			}
		}
	}
	/**
	 * Shows a modal loading dialog using the given layout and stores it in mDialog, where getData
	 * and the update callbacks dismiss it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {  
		// Swallow Home and Search keys while the loading dialog is shown
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {  
			@Override  
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {  
					return true;  
				} else {  
					return false;  
				}  
			}  
		};  
		mDialog = new AlertDialog.Builder(mContext).create();  
		mDialog.setOnKeyListener(keyListener);  
		mDialog.show();  
		// Called after show because an AlertDialog builds its own layout when it is first shown,
		// which would replace a content view set earlier.
		mDialog.setContentView(layout);  
	}  
}
