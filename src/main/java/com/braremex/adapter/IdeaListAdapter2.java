/*
 * Binds a list of Idea records to list rows, reusing each row's child views through a ViewHolder
 * kept in the row's tag. getView fills the fields shared by all rows, then branches on the article
 * type: type 1 shows vote counts and wires the support and oppose buttons, and types 2 to 4 show a
 * progress bar with money, count and day figures. A vote click starts a background thread that
 * posts to the server through support(). On success that thread updates the Idea in mList at the
 * row's position and sends message 1 to the handler, which calls notifyDataSetChanged so getView
 * redraws the row. The User passed at construction supplies the access token appended to the
 * request URL.
 */
package com.braremex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.StringUtils;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaListAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The constructor stores the caller's list reference, so the vote threads change the same Idea
	 * objects the caller holds.
	 */
	private ArrayList<Idea> mList;
	/**
	 * Must be non-null before any vote click, because support() reads its access token to build
	 * the URL.
	 */
	private User user;
	
	public IdeaListAdapter2(Context context, ArrayList<Idea> list,User user) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = list;
		this.user = user;
		
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built and attached before any
		// data exists.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Idea getItem(int position) {
		// Indexes the list directly, so position must lie in 0..getCount()-1.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and look up every child view once; recycled rows skip the
		// lookups and take the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_idea, null);
			holder.avatar = (CircularImage) convertView.findViewById(R.id.civ_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_action);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
			holder.ll_do = (LinearLayout) convertView.findViewById(R.id.ll_do);
			holder.ll_support = (LinearLayout) convertView.findViewById(R.id.ll_support);
			holder.ll_oppose = (LinearLayout) convertView.findViewById(R.id.ll_oppose);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			
			holder.iv_support = (ImageView) convertView.findViewById(R.id.iv_support);
			holder.iv_unsupport = (ImageView) convertView.findViewById(R.id.iv_unsupport);
			
			holder.tv_support_num = (TextView) convertView.findViewById(R.id.tv_support_num);
			holder.tv_oppose_num = (TextView) convertView.findViewById(R.id.tv_oppose_num);
			holder.tv_reply_num = (TextView) convertView.findViewById(R.id.tv_reply_num);
			holder.tv_money_num = (TextView) convertView.findViewById(R.id.tv_money_num);
			
			holder.pic_ProgressBar = (ProgressBar) convertView.findViewById(R.id.pic_ProgressBar);
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
			holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
			holder.tv_5 = (TextView) convertView.findViewById(R.id.tv_5);
			holder.tv_6 = (TextView) convertView.findViewById(R.id.tv_6);
			holder.tv_7 = (TextView) convertView.findViewById(R.id.tv_7);
			holder.tv_8 = (TextView) convertView.findViewById(R.id.tv_8);
			holder.tv_step = (TextView) convertView.findViewById(R.id.tv_step);
			holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			
			// Storing the holder in the tag is what lets the else branch below recover it for a
			// recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both values are final so the anonymous listeners can capture them; the threads use
		// position_s to reach the element in mList instead of the captured bean.
		final Idea bean = getItem(position);
		final int position_s = position;

		ImageLoader.getInstance().displayImage(bean.getAvatar(),
				holder.avatar);
		holder.name.setText(bean.getNickname());
		holder.time.setText(bean.getCreate_at());
		// INVISIBLE hides empty content but keeps its space in the layout.
		if(!StringUtils.isEmpty(bean.getContent())){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(bean.getContent());
		}else{
			holder.content.setVisibility(View.INVISIBLE);
		}
		
		// Only the first attached file's URL is shown; a null or empty file list sets the default
		// drawable, which also replaces an image left behind by a recycled row.
		if(bean.getFile()!=null&&bean.getFile().size()>0)
			ImageLoader.getInstance().displayImage(bean.getFile().get(0).getUrl(), holder.iv_pic);
		else
			holder.iv_pic.setImageResource(R.drawable.image_default);
		holder.title.setText(bean.getPost_title());
		holder.tv_tag.setText(bean.getInterest_name());
		holder.title.setText(bean.getPost_title());
		if("1".equals(bean.getArticle_type())){
			holder.ll_share.setVisibility(View.VISIBLE);
			holder.ll_do.setVisibility(View.GONE);
			holder.tv_step.setText("妙想");
			
			// "1" means liked and "2" means disliked; every branch sets both icons so a recycled
			// row never keeps the previous row's icons.
			if("1".equals(bean.getIs_support())){//点过赞
				holder.iv_support.setImageResource(R.drawable.like_alt);
				holder.iv_unsupport.setImageResource(R.drawable.dislike);
			}else if("2".equals(bean.getIs_support())){////点过踩
				holder.iv_support.setImageResource(R.drawable.like);
				holder.iv_unsupport.setImageResource(R.drawable.dislike_alt);
			}else{//都没点过
				holder.iv_support.setImageResource(R.drawable.like);
				holder.iv_unsupport.setImageResource(R.drawable.dislike);
			}

			
			// The counts are strings and go straight to setText, so no number formatting happens
			// here.
			holder.tv_support_num.setText(bean.getSupport_count());
			holder.tv_oppose_num.setText(bean.getUnsupport_count());
			holder.tv_reply_num.setText(bean.getComment_count());
			holder.tv_money_num.setText(bean.getSupportnum());
			
			// The listener is replaced on every bind, so a recycled row only ever votes for the
			// Idea it currently shows.
			holder.ll_support.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Gives the worker thread a Looper, which Toast.makeText in support()
							// needs on a thread that has none.
							Looper.prepare();
							
							// Blocks on the network and returns the server's message on success,
							// or an empty string otherwise; an empty string matches neither
							// branch, so nothing changes.
							String str = support(bean.getId(),"support");
							// A recorded like raises the count by one and marks the item liked;
							// for example, a support_count of "4" becomes "5" and is_support
							// becomes "1".
							if("赞".equals(str)){

								int support_count = Integer.valueOf(mList.get(position_s).getSupport_count());
								mList.get(position_s).setSupport_count((support_count+1)+"");
								mList.get(position_s).setIs_support("1");
								// Message 1 makes the handler call notifyDataSetChanged on its own
								// thread, which redraws the row with the new count and icon.
								handler.sendEmptyMessage(1);
							}else if("取消赞".equals(str)){

								int support_count = Integer.valueOf(mList.get(position_s).getSupport_count());
								// Cancelling a like lowers the count but clamps it at zero; for
								// example, "3" becomes "2" and "0" stays "0".
								if(support_count>0)
									mList.get(position_s).setSupport_count((support_count-1)+"");
								else
									mList.get(position_s).setSupport_count("0");

								mList.get(position_s).setIs_support("0");
								handler.sendEmptyMessage(1);
							}
							
							
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			});
			
			holder.ll_oppose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Looper.prepare();
							
							// Mirrors the support handler for dislikes: a recorded dislike adds
							// one to unsupport_count and sets is_support to "2", and a cancelled
							// dislike subtracts one, clamped at zero, and sets it to "0".
							String str = support(bean.getId(),"unsupport");
							
							if("踩".equals(str)){
								
								int unsupport_count = Integer.valueOf(mList.get(position_s).getUnsupport_count());
								mList.get(position_s).setUnsupport_count((unsupport_count+1)+"");
								
								mList.get(position_s).setIs_support("2");
								handler.sendEmptyMessage(1);
							}else if("取消踩".equals(str)){
								
								int unsupport_count = Integer.valueOf(mList.get(position_s).getUnsupport_count());
								if(unsupport_count>0)
									mList.get(position_s).setUnsupport_count((unsupport_count-1)+"");
								else
									mList.get(position_s).setUnsupport_count("0");
								
								mList.get(position_s).setIs_support("0");
								handler.sendEmptyMessage(1);
							}
							
							
							Looper.myLooper().quit();
							Looper.loop();
						}
					}).start();
				}
			});
			
		}else if("2".equals(bean.getArticle_type())){
			holder.ll_share.setVisibility(View.GONE);
			holder.ll_do.setVisibility(View.VISIBLE);
			
			// Maps the status code to a stage label. A code not listed here sets no text, so
			// tv_step keeps whatever the recycled row last showed.
			if("1".equals(bean.getComment_status())){
				holder.tv_step.setText("众筹中");
			}else if("2".equals(bean.getComment_status())){
				holder.tv_step.setText("项目进行中");
			}else if("3".equals(bean.getComment_status())){
				holder.tv_step.setText("项目完成");
			}else if("4".equals(bean.getComment_status())){
				holder.tv_step.setText("众筹失败");
			}else if("5".equals(bean.getComment_status())){
				holder.tv_step.setText("项目失败");
			}else if("7".equals(bean.getComment_status())){
				holder.tv_step.setText("项目验收中");
			}else if("8".equals(bean.getComment_status())){
				holder.tv_step.setText("项目审核中");
			}else if("9".equals(bean.getComment_status())){
				holder.tv_step.setText("项目审核失败");
			}
			
			// The rate is read as a percentage against a maximum of 100 and must be a whole-number
			// string; for example, "45" fills 45 of 100. An empty rate leaves the bar as it was.
			if(!StringUtils.isEmpty(bean.getRate())){
				holder.pic_ProgressBar.setMax(100);
				holder.pic_ProgressBar.setProgress(Integer.valueOf(bean.getRate()));
			}
			// Dropping ".00" shortens whole amounts, so "1500.00" shows as "¥1500", while "12.50"
			// stays "¥12.50".
			holder.tv_1.setText("¥"+bean.getNeed_money().replace(".00", ""));
			holder.tv_2.setText("目标");
			holder.tv_3.setText( "¥"+bean.getReceive_money().replace(".00", ""));
			holder.tv_4.setText("已筹");
			holder.tv_5.setText(bean.getSupportnum()+"次");
			holder.tv_6.setText("支持");
			holder.tv_7.setText(bean.getHavetime()+"天");
			holder.tv_8.setText("众筹剩余");
			// Types 2 and 4 show all four lower cells and type 3 hides them, so every branch sets
			// their visibility explicitly for recycled rows.
			holder.tv_5.setVisibility(View.VISIBLE);
			holder.tv_6.setVisibility(View.VISIBLE);
			holder.tv_7.setVisibility(View.VISIBLE);
			holder.tv_8.setVisibility(View.VISIBLE);
			
		}else if("3".equals(bean.getArticle_type())){
			
			holder.ll_share.setVisibility(View.GONE);
			holder.ll_do.setVisibility(View.VISIBLE);
			
			if("1".equals(bean.getComment_status())){
				holder.tv_step.setText("找人实现");
			}else if("2".equals(bean.getComment_status())){
				holder.tv_step.setText("项目进行中");
			}else if("3".equals(bean.getComment_status())){
				holder.tv_step.setText("找人完成");
			}else if("4".equals(bean.getComment_status())){
				holder.tv_step.setText("找人失败");
			}else if("6".equals(bean.getComment_status())){
				holder.tv_step.setText("评选中");
			}
			
			if(!StringUtils.isEmpty(bean.getRate())){
				holder.pic_ProgressBar.setMax(100);
				holder.pic_ProgressBar.setProgress(Integer.valueOf(bean.getRate()));
			}
			// Type 3 shows only the number of applications and the days left, in the first two
			// cells.
			holder.tv_1.setText(bean.getSupportnum()+"个");
			holder.tv_2.setText("申请方案");
			holder.tv_3.setText(bean.getHavetime()+"天");
			holder.tv_4.setText("申请剩余");
			holder.tv_5.setVisibility(View.INVISIBLE);
			holder.tv_6.setVisibility(View.INVISIBLE);
			holder.tv_7.setVisibility(View.INVISIBLE);
			holder.tv_8.setVisibility(View.INVISIBLE);
			
		}else if("4".equals(bean.getArticle_type())){
			
			holder.ll_share.setVisibility(View.GONE);
			holder.ll_do.setVisibility(View.VISIBLE);
			
			if("1".equals(bean.getComment_status())){
				holder.tv_step.setText("申请中");
			}else if("2".equals(bean.getComment_status())){
				holder.tv_step.setText("项目进行中");
			}else if("3".equals(bean.getComment_status())){
				holder.tv_step.setText("申请成功");
			}else if("4".equals(bean.getComment_status())){
				holder.tv_step.setText("申请失败");
			}
			
			if(!StringUtils.isEmpty(bean.getRate())){
				holder.pic_ProgressBar.setMax(100);
				holder.pic_ProgressBar.setProgress(Integer.valueOf(bean.getRate()));
			}
			holder.tv_1.setText("¥"+bean.getNeed_money().replace(".00", ""));
			holder.tv_2.setText("目标");
			holder.tv_3.setText( "¥"+bean.getReceive_money().replace(".00", ""));
			holder.tv_4.setText("已筹");
			holder.tv_5.setText(bean.getSupportnum()+"次");
			holder.tv_6.setText("支持");
			holder.tv_7.setText(bean.getHavetime()+"天");
			holder.tv_8.setText("众筹剩余");
			holder.tv_5.setVisibility(View.VISIBLE);
			holder.tv_6.setVisibility(View.VISIBLE);
			holder.tv_7.setVisibility(View.VISIBLE);
			holder.tv_8.setVisibility(View.VISIBLE);
			
		}
		
		// Opens OthersActivity for the item's creator, passing the creator id under the "uid"
		// extra.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_others = new Intent(mContext,OthersActivity.class);
				intent_others.putExtra("uid", bean.getCreate_by());
				mContext.startActivity(intent_others);
			}
		});
		

		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter; getView fills its fields once
	 * for each inflated row.
	 */
	private static class ViewHolder {
		
		public CircularImage avatar;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView title;
		public  LinearLayout ll_share;
		public  LinearLayout ll_do;
		public  LinearLayout ll_support;
		public  LinearLayout ll_oppose;
		public  LinearLayout ll_reply;
		
		public ImageView iv_support;
		public ImageView iv_unsupport;
		
		public TextView tv_support_num;
		public TextView tv_oppose_num;
		public TextView tv_reply_num;
		public TextView tv_money_num;
		
		public ProgressBar pic_ProgressBar;
		
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
		public TextView tv_4;
		public TextView tv_5;
		public TextView tv_6;
		public TextView tv_7;
		public TextView tv_8;
		public TextView tv_step;
		public TextView tv_tag;
		
		public ImageView iv_pic;
	}
	
	/**
	 * The handler uses the Looper of the thread that constructs the adapter. Only what == 1
	 * triggers a refresh, and any other message is ignored.
	 */
	private Handler handler = new Handler(){
		  
	    @Override  
	    public void handleMessage(Message msg) {                                                      
	        if(msg.what == 1){  
	        	IdeaListAdapter2.this.notifyDataSetChanged();
	        } 
	    }          
	};
	 
	
	
	/**
	 * Posts article_id and type ("support" or "unsupport") as a UTF-8 form to the article-support
	 * endpoint, with the access token appended to the URL. The HTTP call blocks, so this is only
	 * called from the vote threads.
	 */
	private String support(String article_id,String type){
		HttpPost httpPost = new HttpPost(Consts.URL_ARTICLESUPPORT + user.getAccess_token());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", article_id));
		params.add(new BasicNameValuePair("type", type));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// Only a 200 response is parsed; any other status falls through to the empty-string
			// return.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					// getString throws JSONException when either key is missing; the catch below
					// turns that into an empty result.
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					// On success the server's message is the action label that the vote handlers
					// compare against.
					if ("succeed".equals(result)) {
						return message;
					} else {
						// A result other than "succeed" shows the server's message in a toast and
						// then falls through to return an empty string.
						Toast.makeText(mContext, message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty string covers non-200 responses, failure results, and parse or I/O errors. The
		// callers compare only against specific labels, so none of these cases changes the list.
		return "";
	}
}
