/*
 * Binds a list of Friends to rows showing an avatar, a name and a checkbox. Check state lives in a
 * static map keyed by row position. The constructor fills it with false for every position. Other
 * code reads and flips entries through getIsSelected(), and getView only copies them onto the
 * recycled CheckBox.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braremex.activity.R;
import com.braremex.bean.Friends;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友选择列表: 头像, 昵称, 勾选框; 勾选状态按位置存于getIsSelected()
 */
public class FriendsListAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares one map. Building another adapter replaces the map that
	 * getIsSelected() hands out to all callers.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private ArrayList<Friends> mList;
	private LayoutInflater mInflater;

	public FriendsListAdapter(Context context, ArrayList<Friends> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		isSelected = new HashMap<Integer, Boolean>();
		// The list must be non-null, because this loop calls list.size(). Each index from 0 to
		// size-1 starts unchecked.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Friends getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friends, parent, false);
			holder = new ViewHolder();
			holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friends fr = getItem(position);
		ImageLoader.getInstance().displayImage(fr.getAvatar(), holder.avatar);
		holder.name.setText(fr.getName());
		// Boolean.TRUE.equals treats a missing key as unchecked. If the list grows from 3 to 5
		// items after construction, positions 3 and 4 have no entry, get returns null, and those
		// boxes show unchecked.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CircularImage avatar;
		public TextView name;
		public CheckBox cb;
	}
}
