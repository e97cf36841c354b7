/*
 * Supplies the rows of a share dialog list. Each ShareDialogItemInfo gives a name for the text and
 * an integer type that picks the icon drawable. The constructor copies the given entries into the
 * adapter's own list, and rows are read from that public list. getItem returns null for every
 * position, so any caller wanting an entry has to go through the list field. Row views are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.activity.R;
import com.braremex.bean.ShareDialogItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享弹窗的列表
 */

public class ShareDialogAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Initialised here so the constructor can add to it at once; code outside can still change it
	 * directly through this public field.
	 */
	public ArrayList<ShareDialogItemInfo> list = new ArrayList<ShareDialogItemInfo>();

	public ShareDialogAdapter(Context context, List<ShareDialogItemInfo> list) {
		mContext = context;
		// The entries are copied into this adapter's own list, so later changes to the caller's
		// list object do not affect the rows.
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A row is inflated from item_dialog_share only when no recycled view is passed in;
		// recycled rows take their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_dialog_share,
					null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareDialogItemInfo info = list.get(position);
		holder.tv_name.setText(info.name);
		// Types 1 to 5 and 11 to 20 each map to one drawable. Any other type, e.g. 6 or 10, sets
		// no image, so the row keeps the layout's default icon or, when recycled, the previous
		// row's icon.
		switch (info.type) {
		case 1:
			holder.iv_icon.setImageResource(R.drawable.wechat);
			break;
		case 2:
			holder.iv_icon.setImageResource(R.drawable.weichatquan);
			break;
		case 3:
			holder.iv_icon.setImageResource(R.drawable.weibo);
			break;
		case 4:
			holder.iv_icon.setImageResource(R.drawable.qq);
			break;
		case 5:
			holder.iv_icon.setImageResource(R.drawable.qqzone);
			break;
		case 11:
			holder.iv_icon.setImageResource(R.drawable.science);
			break;
		case 12:
			holder.iv_icon.setImageResource(R.drawable.hometag);
			break;
		case 13:
			holder.iv_icon.setImageResource(R.drawable.art);
			break;
		case 14:
			holder.iv_icon.setImageResource(R.drawable.design);
			break;
		case 15:
			holder.iv_icon.setImageResource(R.drawable.publishing);
			break;
		case 16:
			holder.iv_icon.setImageResource(R.drawable.fashion);
			break;
		case 17:
			holder.iv_icon.setImageResource(R.drawable.entertainment);
			break;
		case 18:
			holder.iv_icon.setImageResource(R.drawable.publictag);
			break;
		case 19:
			holder.iv_icon.setImageResource(R.drawable.other);
			break;
		case 20:
			holder.iv_icon.setImageResource(R.drawable.idea_all);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * This inner class is not static, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}

}
