/*
 * Shows occupation sub-names as text cells and marks one of them selected by index. getCount reads
 * the list directly, so the list must be non-null. getView inflates a fresh view on each call and
 * does not reuse convertView.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braremex.activity.R;
import com.braremex.bean.OccupationDetail;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {
	private ArrayList<OccupationDetail> mtitle;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 means no cell is selected, because no position equals it.
	 */
	private int selectIndex = -1;
 
	public HorizontalListViewAdapter(Context context, ArrayList<OccupationDetail> titles) {
		mContext = context;
		mtitle = titles;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	public int getCount() {
		return mtitle.size();
	}
 
	public Object getItem(int position) {
		// Returns the position itself, not the OccupationDetail at that position.
		return position;
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.textview_choice, null);
		holder.tv_title  = (TextView) convertView.findViewById(R.id.tv_title);
		convertView.setTag(holder);
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		holder.tv_title.setText(mtitle.get(position).getSub_name());
		return convertView;
	}
	
	/**
	 * Takes effect only when rows are next bound, because this method does not notify the list.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}
	private static class ViewHolder{
		private TextView tv_title;
	}
}
