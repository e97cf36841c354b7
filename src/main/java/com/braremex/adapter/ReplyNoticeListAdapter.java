/*
 * Fills list_reply_notice_item rows from ReplyNotice entries. Each row has an optional sender
 * header with avatar, nickname and time, the notice's own reply text, and an optional parent
 * comment rendered from HTML. It also shows the idea's author and text, and a support line that
 * depends on the join flag and amount. Tapping the sender avatar opens OthersActivity with the
 * sender id. Each row view keeps a ViewHolder in its tag, so child views are looked up only once.
 */
package com.braremex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.bean.ReplyNotice;
import com.braremex.bean.User;
import com.braremex.utils.StringUtils;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyNoticeListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<ReplyNotice> mList;
	private User user;

	public ReplyNoticeListAdapter(Context context, ArrayList<ReplyNotice> list, User user) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		this.user = user;
	}

	public int getCount() {
		// A null list gives zero rows, so the adapter can be built before any data arrives.
		return mList == null ? 0 : mList.size();
	}

	public ReplyNotice getItem(int position) {
		return mList.get(position);
	}
	
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookups happen only for new rows; recycled rows reuse the holder
		// saved in the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_reply_notice_item, null);

			holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
			holder.avatar = (CircularImage) convertView.findViewById(R.id.civ_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);//自己回复的
			holder.tv_reply_parent = (TextView) convertView.findViewById(R.id.tv_reply_parent);//上级回复的
			holder.ll_idea = (LinearLayout) convertView.findViewById(R.id.ll_idea);
			holder.civ_avatar_idea = (CircularImage) convertView.findViewById(R.id.civ_avatar_idea);
			holder.tv_name_idea = (TextView) convertView.findViewById(R.id.tv_name_idea);
			holder.tv_content_idea = (TextView) convertView.findViewById(R.id.tv_content_idea);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getItem is declared to return ReplyNotice, so no cast is needed here.
		final ReplyNotice bean = getItem(position);
		// The avatar, name and time are bound only when there is a nickname. Otherwise the whole
		// header is GONE and its views keep whatever they last showed, which stays hidden.
		if(!StringUtils.isEmpty(bean.getNickname())){
			holder.ll_title.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar);
			holder.name.setText(bean.getNickname());
			holder.tv_time.setText(bean.getCreate_at());
		}else{
			holder.ll_title.setVisibility(View.GONE);
		}
		
		//自己的回复
		holder.tv_reply.setText(bean.getContent());
		//上一级的回复
		if(!StringUtils.isEmpty(bean.getParent_comment())){
			holder.tv_reply_parent.setVisibility(View.VISIBLE);
			// Html.fromHtml turns markup in the parent comment into styled spans, and the
			// SPANNABLE buffer type keeps those spans editable.
			holder.tv_reply_parent.setText(Html.fromHtml(bean.getParent_comment()), TextView.BufferType.SPANNABLE);
		}else{
			holder.tv_reply_parent.setVisibility(View.GONE);
		}
		// getIdea is dereferenced without a check, so each notice must carry an idea object.
		ImageLoader.getInstance().displayImage(bean.getIdea().getAvatar(), holder.civ_avatar_idea);
		holder.tv_name_idea.setText(bean.getIdea().getNickname());
		holder.tv_content_idea.setText(bean.getIdea().getPost_content());
		
		// Join "1" shows the amount plus the team-join text. Otherwise a non-empty amount shows
		// the amount alone, and with neither the line is hidden.
		if("1".equals(bean.getJoin())){//是加入支持我的人
			holder.tv_join.setText("支持我："+bean.getSupport_money()+"元      加入团队");
			holder.tv_join.setVisibility(View.VISIBLE);
		}else if(!StringUtils.isEmpty(bean.getSupport_money())){
			holder.tv_join.setText("支持我："+bean.getSupport_money()+"元");
			holder.tv_join.setVisibility(View.VISIBLE);
		}else{
			holder.tv_join.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the header is hidden, and it captures the notice
		// currently bound to this row.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_others = new Intent(mContext, OthersActivity.class);
				intent_others.putExtra("uid", bean.getSend_id());
				mContext.startActivity(intent_others);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Its fields are private, but the enclosing adapter can still use them because Java gives a
	 * nested class's private members to its outer class.
	 */
	private static class ViewHolder{
		private LinearLayout ll_title;
		private CircularImage avatar;
		private TextView name;
		private TextView tv_time;
		private TextView tv_join;
		private TextView tv_reply;
		private TextView tv_reply_parent;
		private LinearLayout ll_idea;
		private CircularImage civ_avatar_idea;
		private TextView tv_name_idea;
		private TextView tv_content_idea;
	}
}
