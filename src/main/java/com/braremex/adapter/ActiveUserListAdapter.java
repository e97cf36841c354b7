/*
 * Shows a list of other users with avatar, name, occupation, idea and fan counts, and a follow
 * toggle, and sends follow changes to the server. Tapping the toggle starts a background thread
 * that posts the opposite of the current follow state through attention(). On success the thread
 * updates the shared list entry and signals handler, which refreshes the rows on the handler's
 * thread. A failure message from the server is shown as a toast through the same handler. The list
 * is held by reference, so the adapter and its owner share the same entries.
 */
package com.braremex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.activity.R;
import com.braremex.bean.User;
import com.braremex.bean.UserOther;
import com.braremex.utils.Consts;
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

public class ActiveUserListAdapter extends BaseAdapter {

	private ArrayList<UserOther> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private User user;

	public ActiveUserListAdapter(Context context, ArrayList<UserOther> list, User user) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = list;
		this.user = user;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public UserOther getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_user_others_item, null);
			holder.avatar = (CircularImage) convertView.findViewById(R.id.civ_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.occ = (TextView) convertView.findViewById(R.id.tv_occ);
			holder.idea_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.attention = (TextView) convertView.findViewById(R.id.tv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int index = position;
		final UserOther bean = getItem(position);
		ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar);
		holder.name.setText(bean.getNickname());
		holder.occ.setText(bean.getOccupation_name());
		holder.idea_num.setText("妙想:" + bean.getArticle_num() + "    粉丝:"
				+ bean.getFans_num());
		// Only "0" means not followed; any other value, including null, shows the followed label.
		if ("0".equals(bean.getIs_attention())) {
			holder.attention.setText("关注");
		} else {
			holder.attention.setText("已关注");
		}
		holder.attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String s = "";
						// Reads the state captured when the row was bound and requests the
						// opposite: "1" to follow, "0" to unfollow.
						if ("0".equals(bean.getIs_attention())) {
							s = attention(mList.get(index).getUid(), "1");
						} else {
							s = attention(mList.get(index).getUid(), "0");
						}
						// attention() returns the status it sent on success and "" otherwise, so a
						// failure leaves the entry unchanged. Example: the entry is "0", so "1" is
						// sent; the server answers succeed, "1" comes back, the entry becomes "1",
						// and the refresh relabels the row 已关注.
						if ("1".equals(s)) {
							mList.get(index).setIs_attention("1");
							// The refresh goes through handler because this code runs on the
							// worker thread.
							handler.sendEmptyMessage(1);
						} else if ("0".equals(s)) {
							mList.get(index).setIs_attention("0");
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});
		return convertView;
	}

	/*
	 * 关注
	 */
	private String attention(String attention_to,String status) {
		// The access token is appended to the URL, and the two fields are sent form-encoded as
		// UTF-8.
		HttpPost httpPost = new HttpPost(Consts.URL_USERATTENTION + user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("attention_to", attention_to));
		params.add(new BasicNameValuePair("status", status));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			// A non-200 status falls through to "" without a toast.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					// Only result "succeed" counts as success; any other result posts message 6
					// with the server's text. If either key is missing, JSONException is thrown
					// and "" is returned.
					if ("succeed".equals(result)) {
						return status;
					} else {

						Message msg = new Message();
						msg.what = 6;
						msg.obj = message;
						handler.sendMessage(msg);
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
		return "";
	}
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds the
	 * adapter; what 1 rebinds all rows and what 6 toasts msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				notifyDataSetChanged();
			}else if (msg.what == 6) {
				Toast.makeText(mContext, msg.obj + "", 1000).show();
			}
		}
	};
	private static class ViewHolder {
		public CircularImage avatar;
		public TextView name;
		public TextView occ; // 职位
		public TextView idea_num; // 妙想
		public TextView attention;
	}
}
