/*
 * Binds a list of Idea posts to feed rows that show the author, a time or days-left label, the
 * title, the content, up to nine images and a status label chosen from the article type and
 * comment status. Taps on the avatar open the author's profile, and taps on an image open an image
 * pager at that image. Taps on the like or dislike area send a vote from a worker thread through
 * support(). That thread then updates the Idea in the shared list in place and posts message 1 to
 * handler, which calls notifyDataSetChanged so the row redraws with the new counts and icons.
 */
package com.braremex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.activity.ImagePagerActivity;
import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.StringUtils;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创想列表adapter
 */
public class IdeaListAdapter3 extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Held by reference, not copied: the vote threads write new counts and vote state straight
	 * into these Idea objects, so the caller's list sees the changes.
	 */
	private ArrayList<Idea> mList;

	/**
	 * Only its access token is used, appended to the vote request URL in support().
	 */
	private User user;

	/**
	 * A null list is allowed for counting, since getCount reports 0, but getItem would then throw
	 * if called.
	 */
	public IdeaListAdapter3(Context context, ArrayList<Idea> list, User user) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		this.user = user;
	}

	@Override
	public int getCount() {
		// Null is treated as an empty list, so the list view shows no rows instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and looks up every child view only when no recycled view is offered;
		// recycled rows reuse the holder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_idea_item2, null);
			holder.avatar = (CircularImage) convertView
					.findViewById(R.id.civ_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ll_pic1 = (LinearLayout) convertView
					.findViewById(R.id.ll_pic1);
			holder.ll_pic2 = (LinearLayout) convertView
					.findViewById(R.id.ll_pic2);
			holder.ll_pic3 = (LinearLayout) convertView
					.findViewById(R.id.ll_pic3);
			holder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
			holder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
			holder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
			holder.iv_pic4 = (ImageView) convertView.findViewById(R.id.iv_pic4);
			holder.iv_pic5 = (ImageView) convertView.findViewById(R.id.iv_pic5);
			holder.iv_pic6 = (ImageView) convertView.findViewById(R.id.iv_pic6);
			holder.iv_pic7 = (ImageView) convertView.findViewById(R.id.iv_pic7);
			holder.iv_pic8 = (ImageView) convertView.findViewById(R.id.iv_pic8);
			holder.iv_pic9 = (ImageView) convertView.findViewById(R.id.iv_pic9);

			holder.ll_bottom = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom);
			holder.ll_support = (LinearLayout) convertView
					.findViewById(R.id.ll_support);
			holder.ll_oppose = (LinearLayout) convertView
					.findViewById(R.id.ll_oppose);
			holder.ll_reply = (LinearLayout) convertView
					.findViewById(R.id.ll_reply);
			holder.iv_support = (ImageView) convertView
					.findViewById(R.id.iv_support);
			holder.iv_unsupport = (ImageView) convertView
					.findViewById(R.id.iv_unsupport);
			holder.tv_support_num = (TextView) convertView
					.findViewById(R.id.tv_support_num);
			holder.tv_oppose_num = (TextView) convertView
					.findViewById(R.id.tv_oppose_num);
			holder.tv_reply_num = (TextView) convertView
					.findViewById(R.id.tv_reply_num);

			holder.ll_need = (LinearLayout) convertView
					.findViewById(R.id.ll_need);
			holder.tv_need = (TextView) convertView.findViewById(R.id.tv_need);
			holder.tv_reach = (TextView) convertView.findViewById(R.id.tv_reach);
			holder.tv_support = (TextView) convertView
					.findViewById(R.id.tv_support);

			holder.tv_support_people = (TextView) convertView
					.findViewById(R.id.tv_support_people);

			holder.tv_step = (TextView) convertView.findViewById(R.id.tv_step);

			// The tag holds the ViewHolder so that the else branch can recover it on reuse without
			// calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Idea bean = getItem(position);
		ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar);
		holder.name.setText(bean.getNickname());
		// Ideas (type 1), and projects (type 2) with status 3, always show the creation time in
		// the normal time colour. For example, type "2" with status "3" takes this branch, while
		// type "2" with status "1" falls through to the days-left check.
		if ("1".equals(bean.getArticle_type())
				|| ("2".equals(bean.getArticle_type()) && "3".equals(bean
						.getComment_status()))) {
			holder.tv_time.setText(bean.getCreate_at());
			holder.tv_time.setTextColor(mContext.getResources().getColor(
					R.color.typeface_time));
		} else {
			// The remaining-days text is used only when havetime is non-empty and the status is
			// not 3, 4 or 5; in every other case the creation time is shown.
			if (!StringUtils.isEmpty(bean.getHavetime())) {
				if ("3".equals(bean.getComment_status())
						|| "4".equals(bean.getComment_status())
						|| "5".equals(bean.getComment_status())) {
					holder.tv_time.setText(bean.getCreate_at());
					holder.tv_time.setTextColor(mContext.getResources()
							.getColor(R.color.typeface_time));
				} else {

					// For example, havetime "5" renders as "剩余5天" (5 days left) in the highlight
					// colour bg_title2 rather than typeface_time.
					holder.tv_time.setText("剩余" + bean.getHavetime() + "天");
					holder.tv_time.setTextColor(mContext.getResources()
							.getColor(R.color.bg_title2));
				}
			} else {
				holder.tv_time.setText(bean.getCreate_at());
				holder.tv_time.setTextColor(mContext.getResources().getColor(
						R.color.typeface_time));
			}
		}
		// Only an exact empty string hides the title; any other value, including a blank with
		// spaces, is shown.
		if (!"".equals(bean.getPost_title())) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(bean.getPost_title());
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.content.setText(bean.getPost_content());
		// All nine image slots are hidden first, because a recycled row may still show images from
		// a previous item; the loop below turns on only as many as this item has.
		holder.iv_pic1.setVisibility(View.GONE);
		holder.iv_pic2.setVisibility(View.GONE);
		holder.iv_pic3.setVisibility(View.GONE);
		holder.iv_pic4.setVisibility(View.GONE);
		holder.iv_pic5.setVisibility(View.GONE);
		holder.iv_pic6.setVisibility(View.GONE);
		holder.iv_pic7.setVisibility(View.GONE);
		holder.iv_pic8.setVisibility(View.GONE);
		holder.iv_pic9.setVisibility(View.GONE);

		// Ideas show the like, dislike and reply bar and hide the funding block.
		if ("1".equals(bean.getArticle_type())) {//想法
			holder.ll_support.setVisibility(View.VISIBLE);
			holder.ll_oppose.setVisibility(View.VISIBLE);
			holder.ll_reply.setVisibility(View.VISIBLE);
			holder.ll_need.setVisibility(View.GONE);
			holder.ll_bottom.setVisibility(View.VISIBLE);
			holder.tv_step.setText("妙想");
		} else if ("2".equals(bean.getArticle_type())) {//项目
			holder.ll_bottom.setVisibility(View.GONE);
			holder.ll_need.setVisibility(View.VISIBLE);
			holder.tv_need.setText("目标" + bean.getNeed_money() + "元");
			holder.tv_reach.setText("达成率" + bean.getRate() + "%");
			holder.tv_support.setText(bean.getSupportnum() + "人支持");

			if ("1".equals(bean.getComment_status())) {
				holder.tv_step.setText("众筹中");
			} else if ("2".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目进行中");
			} else if ("3".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目完成");
			} else if ("4".equals(bean.getComment_status())) {
				holder.tv_step.setText("众筹失败");
			} else if ("5".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目失败");
			} else if ("7".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目验收中");
			} else if ("8".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目审核中");
			} else if ("9".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目审核失败");
			}
		} else if ("3".equals(bean.getArticle_type())) { //找人
			holder.ll_need.setVisibility(View.GONE);
			holder.ll_support.setVisibility(View.INVISIBLE);
			holder.ll_oppose.setVisibility(View.INVISIBLE);
			holder.ll_reply.setVisibility(View.INVISIBLE);
			holder.ll_bottom.setVisibility(View.VISIBLE);
			holder.tv_support_people.setText("已有" + bean.getSupportnum()
					+ "人申请");
			if ("1".equals(bean.getComment_status())) {
				holder.tv_step.setText("找人实现");
			} else if ("2".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目进行中");
			} else if ("3".equals(bean.getComment_status())) {
				holder.tv_step.setText("找人完成");
			} else if ("4".equals(bean.getComment_status())) {
				holder.tv_step.setText("找人失败");
			} else if ("6".equals(bean.getComment_status())) {
				holder.tv_step.setText("评选中");
			}
		} else if ("4".equals(bean.getArticle_type())) {
			holder.ll_need.setVisibility(View.VISIBLE);
			holder.ll_bottom.setVisibility(View.GONE);
			holder.tv_need.setText("目标" + bean.getNeed_money() + "元");
			holder.tv_reach.setText("达成率" + bean.getRate() + "%");
			holder.tv_support.setText(bean.getSupportnum() + "人支持");
			if ("1".equals(bean.getComment_status())) {
				holder.tv_step.setText("申请中");
			} else if ("2".equals(bean.getComment_status())) {
				holder.tv_step.setText("项目进行中");
			} else if ("3".equals(bean.getComment_status())) {
				holder.tv_step.setText("申请成功");
			} else if ("4".equals(bean.getComment_status())) {
				holder.tv_step.setText("申请失败");
			}
		}

		// Collects the URLs of all attached files in order; this array is what the image pager
		// receives, so its indexes match the slot indexes 0 to 8 used by the click listeners.
		ArrayList<String> urls_list = new ArrayList<String>();
		if (bean.getFile() != null && bean.getFile().size() > 0) {
			for (int i = 0; i < bean.getFile().size(); i++) {
				// Slots are laid out three per row: files 0–2 go in ll_pic1, 3–5 in ll_pic2 and
				// 6–8 in ll_pic3. Each row container is made visible when its first slot is
				// filled. Files past the ninth get no slot but are still added to urls_list.
				if (i == 0) {
					holder.ll_pic1.setVisibility(View.VISIBLE);
					holder.iv_pic1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic1);
				} else if (i == 1) {
					holder.iv_pic2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic2);
				} else if (i == 2) {
					holder.iv_pic3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic3);
				} else if (i == 3) {
					holder.ll_pic2.setVisibility(View.VISIBLE);
					holder.iv_pic4.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic4);
				} else if (i == 4) {
					holder.iv_pic5.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic5);
				} else if (i == 5) {
					holder.iv_pic6.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic6);
				} else if (i == 6) {
					holder.ll_pic3.setVisibility(View.VISIBLE);
					holder.iv_pic7.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic7);
				} else if (i == 7) {
					holder.iv_pic8.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic8);
				} else if (i == 8) {
					holder.iv_pic9.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							bean.getFile().get(i).getUrl(), holder.iv_pic9);
				}
				urls_list.add(bean.getFile().get(i).getUrl());
			}
		}
		// Opens the author's profile, passing the create_by value as the "uid" extra.
		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_others = new Intent(mContext, OthersActivity.class);
				intent_others.putExtra("uid", bean.getCreate_by());
				mContext.startActivity(intent_others);
			}
		});
		// is_support "1" highlights the like icon, "2" highlights the dislike icon, and any other
		// value shows both icons in their plain state.
		if ("1".equals(bean.getIs_support())) {
			holder.iv_support.setImageResource(R.drawable.like_alt);
			holder.iv_unsupport.setImageResource(R.drawable.dislike);
		} else if ("2".equals(bean.getIs_support())) {
			holder.iv_support.setImageResource(R.drawable.like);
			holder.iv_unsupport.setImageResource(R.drawable.dislike_alt);
		} else {
			holder.iv_support.setImageResource(R.drawable.like);
			holder.iv_unsupport.setImageResource(R.drawable.dislike);
		}
		// These counts are passed as strings straight to setText, so they display exactly as
		// stored on the Idea.
		holder.tv_support_num.setText(bean.getSupport_count());
		holder.tv_oppose_num.setText(bean.getUnsupport_count());
		holder.tv_reply_num.setText(bean.getComment_count());

		// Each image listener captures this row's own array, so a tap opens this item's images
		// even after the view is recycled and rebound.
		final String urls[] = urls_list.toArray(new String[urls_list.size()]);
		holder.iv_pic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(0, urls);
			}
		});
		holder.iv_pic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(1, urls);
			}
		});
		holder.iv_pic3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(2, urls);
			}
		});
		holder.iv_pic4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(3, urls);
			}
		});
		holder.iv_pic5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(4, urls);
			}
		});
		holder.iv_pic6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(5, urls);
			}
		});
		holder.iv_pic7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(6, urls);
			}
		});
		holder.iv_pic8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(7, urls);
			}
		});
		holder.iv_pic9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageBrower(8, urls);
			}
		});

		// The vote threads use this index into mList, fixed when the row is bound, to find the
		// Idea to update.
		final int position_s = position;
		// 点赞
		holder.ll_support.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare() is needed because support() may show a Toast from this
						// worker thread, and a Toast needs a Looper on the thread that creates it.
						// The looper is quit before Looper.loop(), so the thread ends once the vote
						// is done.
						Looper.prepare();
						 // Blocks this worker thread on the network call. The server's success
						 // message decides the local change: "赞" means a like was added and "取消赞"
						 // means it was removed. An empty or other result leaves the Idea
						 // unchanged and sends no message.
						 String s=support(bean.getId(), "support");
						 if("赞".equals(s))
						 {
							 // The stored count must parse as a decimal integer. For example, "3"
							 // becomes "4" and the vote state becomes "1", which the icon logic
							 // shows as liked.
							 int support_count=Integer.valueOf(mList.get(position_s).getSupport_count());
							 mList.get(position_s).setSupport_count((support_count+1)+"");
							 mList.get(position_s).setIs_support("1");
							 handler.sendEmptyMessage(1);
						 }else if("取消赞".equals(s))
						 {
							 // On cancel, the count drops by one but never goes below zero: "3"
							 // becomes "2" and "0" stays "0". The state is reset to "0", which
							 // shows neither icon highlighted.
							 int support_count=Integer.valueOf(mList.get(position_s).getSupport_count());
							 if(support_count>0)
							 {
								 mList.get(position_s).setSupport_count((support_count-1)+"");
							 }else
							 {
								 mList.get(position_s).setSupport_count("0");
							 }
							 mList.get(position_s).setIs_support("0");
							 handler.sendEmptyMessage(1);
						 }
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		});
		// 踩
		holder.ll_oppose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						// Same flow as the like click, but it sends type "unsupport" and changes
						// the dislike count, setting the state to "2" on "踩" and back to "0" on
						// "取消踩".
						String s=support(bean.getId(), "unsupport");
						if("踩".equals(s))
						{
							int unsupport_count=Integer.valueOf(mList.get(position_s).getUnsupport_count());
							 mList.get(position_s).setUnsupport_count((unsupport_count+1)+"");
							 mList.get(position_s).setIs_support("2");
							 handler.sendEmptyMessage(1);
						}else if("取消踩".equals(s))
						{
							int unsupport_count=Integer.valueOf(mList.get(position_s).getUnsupport_count());
							 if(unsupport_count>0)
							 {
								 mList.get(position_s).setUnsupport_count((unsupport_count-1)+"");
							 }else
							 {
								 mList.get(position_s).setUnsupport_count("0");
							 }
							 mList.get(position_s).setIs_support("0");
							 handler.sendEmptyMessage(1);
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one row so that rebinding a recycled row costs no lookups.
	 */
	private static class ViewHolder {
		public CircularImage avatar;
		public TextView name;
		public TextView tv_time;
		TextView title;
		TextView content;
		LinearLayout ll_pic1;
		LinearLayout ll_pic2;
		LinearLayout ll_pic3;
		ImageView iv_pic1;
		ImageView iv_pic2;
		ImageView iv_pic3;
		ImageView iv_pic4;
		ImageView iv_pic5;
		ImageView iv_pic6;
		ImageView iv_pic7;
		ImageView iv_pic8;
		ImageView iv_pic9;

		LinearLayout ll_bottom;
		LinearLayout ll_support;
		LinearLayout ll_oppose;
		LinearLayout ll_reply;
		ImageView iv_support;
		ImageView iv_unsupport;
		TextView tv_support_num;
		TextView tv_oppose_num;
		TextView tv_reply_num;
		LinearLayout ll_need;
		TextView tv_need;
		TextView tv_reach;
		TextView tv_support;

		TextView tv_support_people;

		TextView tv_step;
	}

	/**
	 * Starts the image pager with every URL of the item and the index of the tapped image. A tap
	 * on a slot whose file does not exist cannot happen here, because such slots stay GONE.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds the adapter. That is how notifyDataSetChanged runs on that thread and not on the
	 * vote worker threads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 1 triggers a refresh; the vote threads send it after changing an Idea.
			if (msg.what == 1) {
				notifyDataSetChanged();
			}
		};
	};

	/**
	 * Performs a blocking HTTP POST, so it must be called off the main thread. It returns the
	 * server's message when result is "succeed". For every other outcome it returns an empty
	 * string: a non-200 status, a response without "result" or "message", malformed JSON, or a
	 * network error.
	 */
	private String support(String article_id, String type) {
		// The access token is appended directly to the endpoint constant, so the constant must end
		// where the token is expected.
		HttpPost httpPost = new HttpPost(Consts.URL_ARTICLESUPPORT
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("article_id", article_id));
		params.add(new BasicNameValuePair("type", type));

		try {
			// The article id and the vote type ("support" or "unsupport") are sent as UTF-8 form
			// fields.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			System.out
					.println(httpResponse.getStatusLine().getStatusCode() + "");
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						return message;
					} else {
						// A parsed failure shows the server's message as a Toast. This call is why
						// the vote threads prepare a Looper before calling support().
						Toast.makeText(mContext, message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The callers treat an empty string as "no change", so a failed request leaves the counts
		// and icons as they were.
		return "";
	}
}
