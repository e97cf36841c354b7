/*
 * Binds feed ideas into rows: the poster's avatar, name and time, optional action text, the first
 * attached picture, a title, and three info lines whose meaning depends on the article type. Type
 * "1" shows the post content; types "2" and "4" show money raised over the goal, the supporter
 * count and the days left; type "3" shows the number of applied schemes and the days left. Tapping
 * the avatar opens OthersActivity for the creator.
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

import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.bean.Idea;
import com.braremex.utils.StringUtils;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DynamicListAdapter extends BaseAdapter {

	private ArrayList<Idea> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public DynamicListAdapter(Context context,ArrayList<Idea> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Idea getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_dynamic,
					null);
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.civ_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_action);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Idea bean = getItem(position);
		ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar);
		holder.name.setText(bean.getNickname());
		holder.time.setText(bean.getCreate_at());
		// INVISIBLE hides empty action text but keeps its space, so the row layout does not shift.
		if(!StringUtils.isEmpty(bean.getContent())){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(bean.getContent());
		}else{
			holder.content.setVisibility(View.INVISIBLE);
		}
		// A null or empty file list falls back to the default drawable, so a recycled row never
		// keeps the previous item's picture.
		if(bean.getFile()!=null&&bean.getFile().size()>0){
			ImageLoader.getInstance().displayImage(bean.getFile().get(0).getUrl(), holder.iv_pic);
		}else{
			holder.iv_pic.setImageResource(R.drawable.image_default);
		}
		holder.title.setText(bean.getPost_title());
		// Any other type leaves tv_1 to tv_3 with whatever text and visibility a recycled row last
		// had.
		if("1".equals(bean.getArticle_type())){
			holder.tv_1.setText(bean.getPost_content());
			holder.tv_1.setVisibility(View.VISIBLE);
			holder.tv_2.setVisibility(View.INVISIBLE);
			holder.tv_3.setVisibility(View.INVISIBLE);
		}else if("2".equals(bean.getArticle_type())||"4".equals(bean.getArticle_type())){
			holder.tv_1.setVisibility(View.VISIBLE);
			holder.tv_2.setVisibility(View.VISIBLE);
			holder.tv_3.setVisibility(View.VISIBLE);
			// Every ".00" is stripped: receive "1500.00" and need "3000.00" give "¥1500/3000",
			// while "1200.50" is left as it is. Both values must be non-null.
			holder.tv_1.setText("¥"+bean.getReceive_money().replace(".00", "")+"/"+bean.getNeed_money().replace(".00", ""));
			holder.tv_2.setText(bean.getSupportnum()+"人支持");
			holder.tv_3.setText("剩余"+bean.getHavetime()+"天");
		}else if("3".equals(bean.getArticle_type())){
			holder.tv_1.setVisibility(View.VISIBLE);
			holder.tv_2.setVisibility(View.VISIBLE);
			holder.tv_3.setVisibility(View.INVISIBLE);
			holder.tv_1.setText(bean.getSupportnum()+"个申请方案");
			holder.tv_2.setText("剩余"+bean.getHavetime()+"天");
			holder.tv_3.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind so that it opens the creator of this row's bean.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_others = new Intent(mContext, OthersActivity.class);
				intent_others.putExtra("uid", bean.getCreate_by());
				mContext.startActivity(intent_others);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public CircularImage avatar;
		public TextView name;
		public TextView content;
		public TextView time; // 时间
		public TextView title;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
		public ImageView iv_pic;
	}
}
