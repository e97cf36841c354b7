/*
 * Binds a list of Chat items to item_chat rows, reusing recycled row views through a ViewHolder
 * kept in each view's tag. getView loads the avatar through ImageLoader and sets the name,
 * content, time and unread badge on every call, so a reused row never keeps the previous item's
 * values.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braremex.activity.R;
import com.braremex.bean.Chat;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 私信列表: 头像, 昵称, 最后一条内容, 时间; read_status为"0"(未读)时显示未读标记
 */
public class ChatListAdapter extends BaseAdapter {
	private ArrayList<Chat> mList;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference, so the owner's changes show after notifyDataSetChanged.
	 */
	public ChatListAdapter(Context context, ArrayList<Chat> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so no item is requested from it.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Chat getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row gets the parent's layout
			// params and the list adds it itself.
			convertView = mInflater.inflate(R.layout.item_chat, parent, false);
			holder = new ViewHolder();
			holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chat chat = getItem(position);
		ImageLoader.getInstance().displayImage(chat.getAvatar(), holder.avatar);
		holder.name.setText(chat.getNickname());
		holder.content.setText(chat.getContent());
		holder.time.setText(chat.getCreate_at());
		// Set both ways on every bind, so a row recycled from an unread chat hides the badge for a
		// read one; any status other than "0", including null, counts as read.
		holder.unread.setVisibility("0".equals(chat.getRead_status()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		CircularImage avatar;
		TextView name, content, time, unread;
	}
}
