/*
 * Shows a list of Bid replies in list_reply_item2 rows. Each row has an avatar, nickname, creation
 * time, post text and support count. A right-hand area with a place icon appears only when the
 * reply has a ranking. Tapping the avatar opens OthersActivity for the reply's author, passed as
 * the "uid" extra. Row views are recycled, and their child views are cached in a ViewHolder stored
 * as the tag.
 */
package com.braremex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.bean.Bid;
import com.braremex.utils.StringUtils;
import com.braremex.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 意见回复列表
 */
public class ReplyList2Adapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Bid> list;

	public ReplyList2Adapter(Context c, ArrayList<Bid> l) {
		context = c;
		// The caller's list is kept as is and read again on every getCount and getView.
		list = l;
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
		// The position serves as the id, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated only when the list view supplies no recycled view; otherwise the
		// holder saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_reply_item2, null);

			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.civ_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
			holder.tv_support_num = (TextView) convertView.findViewById(R.id.tv_support_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Bid reply = list.get(position);
		// Only the exact empty string skips loading, so a null avatar still reaches the loader. An
		// empty one shows the layout's default picture, also in a recycled row, where a picture
		// still loading for the previous bid is cancelled.
		if (!"".equals(reply.getAvatar())) {
			ImageLoader.getInstance()
					.displayImage(reply.getAvatar(), holder.avatar);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.ic_launcher);
		}
		// With no ranking, the whole right-hand area is GONE. With a ranking, the area is shown,
		// and places "1", "2" and "3" each get their own icon. Any other value, such as "4", keeps
		// the area visible but hides only the icon. Every branch sets visibility because the row
		// may be recycled.
		if(!StringUtils.isEmpty(reply.getRanking())){
			holder.ll_right.setVisibility(View.VISIBLE);
			if("1".equals(reply.getRanking())){
				holder.iv_rank.setImageResource(R.drawable.win);
				holder.iv_rank.setVisibility(View.VISIBLE);
			}else if("2".equals(reply.getRanking())){
				holder.iv_rank.setImageResource(R.drawable.no2);
				holder.iv_rank.setVisibility(View.VISIBLE);
			}else if("3".equals(reply.getRanking())){
				holder.iv_rank.setImageResource(R.drawable.no3);
				holder.iv_rank.setVisibility(View.VISIBLE);
			}else{
				holder.iv_rank.setVisibility(View.GONE);
			}
		}else{
			holder.ll_right.setVisibility(View.GONE);
		}
		
		holder.name.setText(reply.getNickname());
		holder.time.setText(reply.getCreate_at());
		holder.content.setText(reply.getPost_content());
		// The count is concatenated with a fixed suffix, e.g. 5 becomes "5人支持".
		holder.tv_support_num.setText(reply.getSupport_count()+"人支持");

		// The listener is replaced on every bind, so it opens the author of the reply now shown in
		// this row.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_others = new Intent(context, OthersActivity.class);
				intent_others.putExtra("uid", reply.getCreate_by());
				context.startActivity(intent_others);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so that getView does not call findViewById on recycled rows.
	 */
	public static class ViewHolder {
		public RoundImageView avatar;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView tv_support_num;//支持人数
		public LinearLayout ll_right;//包含名次
		public ImageView iv_rank;//名次图标
	}
}
