/*
 * Binds a list of Wallet entries to rows. Each row shows the counterpart's avatar (loaded by URL
 * through ImageLoader), nickname, occupation, a combined article/fan count line, a description and
 * the signed amount. A ViewHolder stored as the row's tag caches the six views, so a recycled row
 * skips the findViewById lookups.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braremex.activity.R;
import com.braremex.bean.Wallet;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 钱包明细: 对方头像, 昵称, 职业, 创意数/粉丝数, 说明, 收支金额
 */
public class WalletListAdapter extends BaseAdapter {
	private ArrayList<Wallet> mList;
	private LayoutInflater mInflater;

	public WalletListAdapter(Context context, ArrayList<Wallet> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Wallet getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.item_wallet, parent, false);
			holder = new ViewHolder();
			holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.occupation = (TextView) convertView.findViewById(R.id.tv_occupation);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.admire = (TextView) convertView.findViewById(R.id.tv_admire);
			holder.money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Wallet w = getItem(position);
		ImageLoader.getInstance().displayImage(w.getAvatar(), holder.avatar);
		holder.name.setText(w.getNickname());
		holder.occupation.setText(w.getOccupation_name());
		// Joins both counts into one label. For article_num "12" and fans_num "30" it reads "创意 12
		// 粉丝 30". A null count appears as the text "null", because that is how string
		// concatenation renders it.
		holder.count.setText("创意 " + w.getArticle_num() + "  粉丝 " + w.getFans_num());
		holder.admire.setText(w.getAdmire());
		// The sign text and the amount are concatenated with no formatting. Symbol "-" with
		// deal_money "5.00" displays "-5.00".
		holder.money.setText(w.getSymbol() + w.getDeal_money());
		return convertView;
	}

	/**
	 * Created once per inflated row and reached through getTag on reuse, so each field always
	 * points at that row's own views.
	 */
	private static class ViewHolder {
		CircularImage avatar;
		TextView name, occupation, count, admire, money;
	}
}
