/*
 * Binds Repay entries to list_repay_item rows in the same way as RepayList2Adapter, but without a
 * selection marker. It also substitutes 0 when an entry has no supported-copies count. The
 * ViewHolder kept in each row's tag caches the looked-up child views. Tapping a picture opens
 * BigImageActivity with the entry's file URL as the "url" extra. The caller's list is read
 * directly on each call.
 */
package com.braremex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.activity.BigImageActivity;
import com.braremex.activity.R;
import com.braremex.bean.Repay;
import com.braremex.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RepayListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Repay> list;
	private String propose = "";

	public RepayListAdapter(Context c, ArrayList<Repay> l, String p) {
		context = c;
		list = l;
		this.propose = p;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a value taken from the Repay.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view to reuse; iv_choice is never
		// looked up here even though the same layout is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_repay_item, null);

			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_title_behind = (TextView) convertView
					.findViewById(R.id.tv_title_behind);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Repay repay = list.get(position);

		// Visibility is set in both branches because a recycled row would otherwise keep the
		// previous entry's state.
		if (!StringUtils.isEmpty(repay.getReturn_file())) {
			ImageLoader.getInstance()
					.displayImage(repay.getReturn_file(), holder.iv_pic);
			holder.iv_pic.setVisibility(View.VISIBLE);
		} else {
			holder.iv_pic.setVisibility(View.GONE);
		}

		// The type picks the title. "3" shows a fixed label followed by propose, "2" shows a fixed
		// label, and anything else shows the money amount with a copies line. The copies line is
		// only made INVISIBLE for the first two, so the layout does not shift.
		if ("3".equals(repay.getType())) {
			holder.tv_title.setText("想法提出人" + propose);
			holder.tv_title_behind.setVisibility(View.INVISIBLE);
		} else if ("2".equals(repay.getType())) {
			holder.tv_title.setText("无私奉献");
			holder.tv_title_behind.setVisibility(View.INVISIBLE);
		} else {
			// Every ".00" is cut from the amount, e.g. "200.00" becomes "¥200元".
			holder.tv_title.setText("¥"
					+ repay.getSet_money().replace(".00", "") + "元");
			// There are four cases, decided by whether set copies and supported copies are empty.
			// For example, set 10 with no supported count shows "份数0/10", and neither count shows
			// "份数0".
			if (!StringUtils.isEmpty(repay.getSet_copies())) {
				if(!StringUtils.isEmpty(repay.getSupport_copies())){
					holder.tv_title_behind.setText("份数"+repay.getSupport_copies()+"/"
							+ repay.getSet_copies());
				}else{
					holder.tv_title_behind.setText("份数0"+"/"+repay.getSet_copies());
				}
			} else {
				if(!StringUtils.isEmpty(repay.getSupport_copies())){
					holder.tv_title_behind.setText("份数"+repay.getSupport_copies());
				}else{
					holder.tv_title_behind.setText("份数0");
				}
			}
			holder.tv_title_behind.setVisibility(View.VISIBLE);
		}
		holder.tv_content.setText(repay.getSupport_return());

		// The listener is rebound on each call, so it captures this row's current Repay rather
		// than one from an earlier bind of the same view.
		holder.iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//查看大图
				Intent intent_pic = new Intent(context,BigImageActivity.class);
				intent_pic.putExtra("url", repay.getReturn_file());
				context.startActivity(intent_pic);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public ImageView iv_pic;
		public TextView tv_title;
		public TextView tv_title_behind;
		public TextView tv_content;
	}
}
