/*
 * Binds a list of SystemMsg to rows that show each message's content and creation time as plain
 * text. A null list yields zero rows.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braremex.activity.R;
import com.braremex.bean.SystemMsg;

import java.util.ArrayList;

/**
 * 系统消息列表: 内容, 时间
 */
public class SystemMsgListAdapter extends BaseAdapter {
	private ArrayList<SystemMsg> mList;
	private LayoutInflater mInflater;

	public SystemMsgListAdapter(Context context, ArrayList<SystemMsg> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SystemMsg getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. No holder is cached, so both TextViews are found again
		// with findViewById on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_system_msg, parent, false);
		}
		SystemMsg msg = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(msg.getCreate_at());
		return convertView;
	}
}
