/*
 * Binds @-mention notices into list rows: the sender's avatar, name, time and text, plus an
 * optional card for the idea the notice refers to. Tapping the avatar opens OthersActivity with
 * the sender id under "uid". Tapping the card opens IdeaDetail1Activity with the idea id under
 * "idea_id". Rows are recycled through a holder kept in each view's tag.
 */
package com.braremex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.bean.AtMeNotice;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AtMeNoticeListAdapter extends BaseAdapter {

	private ArrayList<AtMeNotice> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public AtMeNoticeListAdapter(Context context,ArrayList<AtMeNotice> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public AtMeNotice getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows take the
		// holder back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_atme_notice_item,
					null);
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.civ_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_name);
			holder.create_at = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ll_idea = (LinearLayout) convertView
					.findViewById(R.id.ll_idea);
			holder.civ_avatar_idea = (CircularImage) convertView
					.findViewById(R.id.civ_avatar_idea);
			holder.tv_name_idea = (TextView) convertView
					.findViewById(R.id.tv_name_idea);
			holder.tv_content_idea = (TextView) convertView
					.findViewById(R.id.tv_content_idea);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AtMeNotice bean = getItem(position);
		ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar);
		holder.nickname.setText(bean.getNickname());
		holder.create_at.setText(bean.getCreate_at());
		holder.content.setText(bean.getContent());
		// getIdea() must not be null here. The card is hidden only for empty post content; null
		// content still shows the card, because "".equals(null) is false.
		if(!"".equals(bean.getIdea().getPost_content())){
			holder.ll_idea.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(bean.getIdea().getAvatar(), holder.civ_avatar_idea);
			holder.tv_name_idea.setText(bean.getIdea().getNickname());
			holder.tv_content_idea.setText(bean.getIdea().getPost_content());
		}else{
			// GONE removes the card's space, and the visibility is set on every bind so that a
			// recycled row does not keep a card from a previous notice.
			holder.ll_idea.setVisibility(View.GONE);
		}
		// Listeners are replaced on each bind so that they capture this row's bean, not the bean a
		// recycled view last showed.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_others = new Intent(mContext,
						OthersActivity.class);
				intent_others.putExtra("uid", bean.getSend_id());
				mContext.startActivity(intent_others);
			}
		});
		holder.ll_idea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_others = new Intent(mContext,
						IdeaDetail1Activity.class);
				intent_others.putExtra("idea_id", bean.getIdea().getId());
				mContext.startActivity(intent_others);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private CircularImage avatar;
		private TextView nickname;
		private TextView create_at; // 时间
		private TextView content;
		private LinearLayout ll_idea;
		private CircularImage civ_avatar_idea;
		private TextView tv_name_idea;
		private TextView tv_content_idea;
	}
}
