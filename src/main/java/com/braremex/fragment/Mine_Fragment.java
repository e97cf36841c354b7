/*
 * Shows the signed-in user's profile page (avatar, name, occupation and activity counts) with a
 * menu of entries that open other screens. The user is read from SPUtils when the view is built
 * and again on every resume. When there is a uid, getData runs on a worker thread, fetches fresh
 * counts and posts message 2 to mHandler, which writes them into the views on the handler's
 * thread. Changing the avatar goes from ShowPickDialog through the camera (request 98) and a crop
 * (99), or straight to a gallery crop (99); onActivityResult saves the returned bitmap with
 * saveBitmap2file, and Upload sends it and posts message 1 on success. The static imgUrl directory
 * is set in initWidget and shared by the dialog, crop and save steps, so initWidget must run
 * before any of them.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.activity.AttentionUserActivity;
import com.braremex.activity.FansUserActivity;
import com.braremex.activity.FeedBackActivity;
import com.braremex.activity.InvitationActivity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.MyInfoActivity;
import com.braremex.activity.MyWebView;
import com.braremex.activity.NewMyAttentionIdeaActivity;
import com.braremex.activity.NewMyIdeaActivity;
import com.braremex.activity.NewMyJoinIdeaActivity;
import com.braremex.activity.NewSetActivity;
import com.braremex.activity.R;
import com.braremex.activity.WalletActivity;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.HttpURLConnectionUtils;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class Mine_Fragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across onCreateView calls, so the widgets bound in initWidget stay
	 * valid when the fragment's view is recreated.
	 */
	private View root;
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private TextView tv_title_right;
	private LinearLayout ll_title, ll_idea, ll_attention, ll_fans, ll_money,
			ll_join, ll_attent, ll_feedback,ll_guide, ll_invitation, ll_set;
	private CircularImage civ_avatar;
	/**
	 * File names are appended to this path by plain string concatenation, so it must already end
	 * with a separator for the image file to land inside the directory.
	 */
	private static String imgUrl = "";
	private TextView tv_name, tv_occupation, tv_idea_num, tv_attention_num,
			tv_fans_num, tv_join, tv_attent;
	/**
	 * Snapshot of the stored user; it is replaced in initWidget, on each resume and after results
	 * 97 and 100, and the worker threads in getData and Upload change its fields before signalling
	 * mHandler.
	 */
	private User user;
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that creates it;
	 * getData and Upload post here so that view changes are made on that thread rather than on
	 * their worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by Upload once the new avatar URL has been stored in user, so the image loader
			// fetches the uploaded picture.
			case 1:// 头像
				if (!"".equals(user.getAvatar())) {

					ImageLoader.getInstance().displayImage(user.getAvatar(),
							civ_avatar);
					Toast.makeText(getActivity(), "头像修改成功", 1000)
							.show();
				}
				break;
			case 2:
				// Sent by getData; each count is written only when it is not the empty string, so
				// an empty server value keeps the text already shown.
				if (user != null && !"".equals(user.getUid())) {
					if (!"".equals(user.getArticle_num())) {
						tv_idea_num.setText(user.getArticle_num());
					}
					if (!"".equals(user.getAttention_num())) {
						tv_attention_num.setText(user.getAttention_num());
					}
					if (!"".equals(user.getFans_num())) {
						tv_fans_num.setText(user.getFans_num());
					}
					if (!"".equals(user.getJoin_num())) {
						tv_join.setText(user.getJoin_num());
					}
					if (!"".equals(user.getCollect_num())) {
						tv_attent.setText(user.getCollect_num());
					}
				}
				break;
			// msg.obj carries the toast text; concatenating with "" turns a null obj into the text
			// "null".
			case 6:
				Toast.makeText(getActivity(), msg.obj + "", 1000)
						.show();
				break;
			}
		};
	};

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == root) {
			root = inflater.inflate(R.layout.activity_tab_mine, null);
			initWidget();
		}
		// A view can have only one parent, so a kept root still attached to an old container is
		// detached before being returned for the new one.
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
		return root;
	}

	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("Mine");
	};

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("Mine");
		
		// Re-read on every resume so that a login or logout done on another screen is reflected
		// here.
		user = SPUtils.getuser(getActivity());
		if (user != null && !"".equals(user.getUid())) {
			// The network call runs off this thread and its results arrive later through message
			// 2; the cached values set below are shown in the meantime.
			if (isNetWork(getActivity())) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						getData();
					}
				}).start();
			} else {
				// Offline: a network-error toast is shown through message 6, while the cached
				// profile below is still displayed.
				Message msg = new Message();
				msg.what = 6;
				msg.obj = "网络异常";
				mHandler.sendMessage(msg);
			}
			if(!StringUtils.isEmpty(user.getAvatar())){
			ImageLoader.getInstance().displayImage(user.getAvatar(), civ_avatar);
			}
			if (!StringUtils.isEmpty(user.getNickname())) {
				tv_name.setText(user.getNickname());
			}
			if (!StringUtils.isEmpty(user.getOccupation_name())) {
				tv_occupation.setText(user.getOccupation_name());
			}
			if (!StringUtils.isEmpty(user.getArticle_num())) {
				tv_idea_num.setText(user.getArticle_num());
			}
			if (!StringUtils.isEmpty(user.getAttention_num())) {
				tv_attention_num.setText(user.getAttention_num());
			}
			if (!StringUtils.isEmpty(user.getFans_num())) {
				tv_fans_num.setText(user.getFans_num());
			}
		} else {
			// Not signed in: the avatar and all text fields are reset, then loginlog asks whether
			// to log in; both of its answers finish the host activity.
			Toast.makeText(getActivity(), "请先登录", 1000).show();
			civ_avatar.setImageResource(R.drawable.ic_launcher);
			tv_name.setText("");
			tv_occupation.setText("");
			tv_idea_num.setText("");
			tv_attention_num.setText("");
			tv_fans_num.setText("");

			loginlog();
		}
	}

	public void onDestroy() {
		super.onDestroy();

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title:// 个人信息
			Intent intent_title = new Intent(getActivity(), MyInfoActivity.class);
			// Request code 100 makes onActivityResult re-read the name and occupation when the
			// info screen returns RESULT_OK.
			startActivityForResult(intent_title, 100);
			break;
		case R.id.civ_avatar:
			// Only a signed-in user may change the avatar; otherwise the login screen opens with
			// "do" set to "finish" and the host activity is closed.
			if (user != null && !"".equals(user.getUid())) {
				ShowPickDialog();
			} else {
				Intent intent_login2 = new Intent(getActivity(),
						LoginActivity.class);
				intent_login2.putExtra("do", "finish");
				startActivity(intent_login2);
				getActivity().finish();
			}
			break;
		case R.id.ll_join:// 我参与的项目
			if (user != null && !"".equals(user.getUid())) {
				Intent intent_join = new Intent(getActivity(),
						NewMyJoinIdeaActivity.class);
				intent_join.putExtra("uid", user.getUid());
				intent_join.putExtra("title", "我参与的项目");
				startActivity(intent_join);
			} else {
				Toast.makeText(getActivity(), "请先登录", 1000).show();
			}
			break;
		case R.id.ll_money:// 钱包
			Intent intent_money = new Intent(getActivity(), WalletActivity.class);

			startActivity(intent_money);
			break;
		case R.id.ll_idea:// 创意
			Intent intent_myidea = new Intent(getActivity(),
					NewMyIdeaActivity.class);
			// The list screen receives the user's uid and a title to display.
			intent_myidea.putExtra("uid", user.getUid());
			intent_myidea.putExtra("title", "我发布的项目");
			startActivity(intent_myidea);
			break;
		case R.id.ll_attention:// 关注
			Intent intent_attention = new Intent(getActivity(),
					AttentionUserActivity.class);
			intent_attention.putExtra("uid", user.getUid());
			startActivity(intent_attention);
			break;
		case R.id.ll_fans:// 粉丝
			Intent intent_fans = new Intent(getActivity(),
					FansUserActivity.class);
			intent_fans.putExtra("uid", user.getUid());
			startActivity(intent_fans);
			break;
		case R.id.ll_attent:// 我收藏的
			if (user != null && !"".equals(user.getUid())) {
				Intent intent_att = new Intent(getActivity(),
						NewMyAttentionIdeaActivity.class);
				intent_att.putExtra("uid", user.getUid());
				intent_att.putExtra("title", "我关注的项目");
				startActivity(intent_att);
			} else {
				Toast.makeText(getActivity(), "请先登录", 1000).show();
			}
			break;
		case R.id.ll_guide:// 使用指南
			 Intent intent_guide = new Intent(getActivity(), MyWebView.class);
			 // The guide page is opened in the in-app web view, passed as the "url" extra.
			 intent_guide.putExtra("url", "http://www.guide-site.example/app_guid.html");
			 startActivity(intent_guide);
			break;
		case R.id.ll_feedback:// 意见
			Intent intent_feedback = new Intent(getActivity(), FeedBackActivity.class);
			intent_feedback.putExtra("title", "意见反馈");
			startActivity(intent_feedback);
			break;
		case R.id.ll_invitation://邀请码
			Intent intent_invitation = new Intent(getActivity(), InvitationActivity.class);
			startActivity(intent_invitation);
			break;
		case R.id.ll_set:// 设置
			Intent intent_set = new Intent(getActivity(), NewSetActivity.class);
			
			startActivity(intent_set);
			break;
		}
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(getActivity());
		// Sets the shared image directory before any photo step can use it, and creates it if it
		// does not exist.
		imgUrl = StringUtils.getSDCard();
		File dir = new File(imgUrl);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (Exception e) {

			}
		}
		ll_title = (LinearLayout) root.findViewById(R.id.ll_title);
		iv_title_left = (ImageView) root.findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) root.findViewById(R.id.tv_title_middle);
		tv_title_right = (TextView) root.findViewById(R.id.tv_title_right);

		// The title bar hides its left icon and its right text, so only the middle title is
		// visible.
		iv_title_left.setVisibility(View.INVISIBLE);
		tv_title_middle.setText("个人中心");
		tv_title_right.setText("设置");
		tv_title_right.setVisibility(View.INVISIBLE);
		civ_avatar = (CircularImage) root.findViewById(R.id.civ_avatar);
		ll_idea = (LinearLayout) root.findViewById(R.id.ll_idea);
		ll_attention = (LinearLayout) root.findViewById(R.id.ll_attention);
		ll_fans = (LinearLayout) root.findViewById(R.id.ll_fans);
		ll_money = (LinearLayout) root.findViewById(R.id.ll_money);
		ll_join = (LinearLayout) root.findViewById(R.id.ll_join);
		ll_attent = (LinearLayout) root.findViewById(R.id.ll_attent);
		ll_guide = (LinearLayout) root.findViewById(R.id.ll_guide);
		ll_feedback = (LinearLayout) root.findViewById(R.id.ll_feedback);
		ll_invitation = (LinearLayout) root.findViewById(R.id.ll_invitation);
		ll_set = (LinearLayout) root.findViewById(R.id.ll_set);

		tv_name = (TextView) root.findViewById(R.id.tv_name);
		tv_occupation = (TextView) root.findViewById(R.id.tv_occupation);
		tv_idea_num = (TextView) root.findViewById(R.id.tv_idea_num);
		tv_attention_num = (TextView) root.findViewById(R.id.tv_attention_num);
		tv_fans_num = (TextView) root.findViewById(R.id.tv_fans_num);
		tv_join = (TextView) root.findViewById(R.id.tv_join);
		tv_attent = (TextView) root.findViewById(R.id.tv_attent);
		// Same initial fill as onResume: each cached field is shown only when non-empty, and a
		// toast appears when no user is signed in.
		if (user != null && !"".equals(user.getUid())) {
			if (!"".equals(user.getAvatar())) {
				ImageLoader.getInstance().displayImage(user.getAvatar(),
						civ_avatar);
			}
			if (!StringUtils.isEmpty(user.getNickname())) {
				tv_name.setText(user.getNickname());
			}
			if (!StringUtils.isEmpty(user.getOccupation_name())) {
				tv_occupation.setText(user.getOccupation_name());
			}
			if (!StringUtils.isEmpty(user.getArticle_num())) {
				tv_idea_num.setText(user.getArticle_num());
			}
			if (!StringUtils.isEmpty(user.getAttention_num())) {
				tv_attention_num.setText(user.getAttention_num());
			}
			if (!StringUtils.isEmpty(user.getFans_num())) {
				tv_fans_num.setText(user.getFans_num());
			}
		} else {
			Toast.makeText(getActivity(), "请先登录", 1000).show();
		}
		// Every clickable view routes to this fragment's onClick, which dispatches on the view id.
		tv_title_right.setOnClickListener(this);
		civ_avatar.setOnClickListener(this);
		ll_title.setOnClickListener(this);
		ll_idea.setOnClickListener(this);
		ll_attention.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_join.setOnClickListener(this);
		ll_attent.setOnClickListener(this);
		ll_guide.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_invitation.setOnClickListener(this);
		ll_set.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// On RESULT_OK the user is re-read and the profile fields are cleared and the avatar
		// background reset, without fetching new data.
		case 97:
			if (resultCode == Activity.RESULT_OK) {
				user = SPUtils.getuser(getActivity());
				civ_avatar.setBackgroundResource(R.drawable.ic_launcher);
				tv_name.setText("");
				tv_occupation.setText("");
				tv_idea_num.setText("");
				tv_attention_num.setText("");
				tv_fans_num.setText("");
			}
			break;
		// Only the name and occupation are refreshed here; the counts are refreshed by getData on
		// the next resume.
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				user = SPUtils.getuser(getActivity());
				if (user != null && !"".equals(user.getUid())) {
					if (!StringUtils.isEmpty(user.getNickname())) {
						tv_name.setText(user.getNickname());
					}
					if (!StringUtils.isEmpty(user.getOccupation_name())) {
						tv_occupation.setText(user.getOccupation_name());
					}
				} else {
					Toast.makeText(getActivity(), "请先登录", 1000)
							.show();
				}

			}
			break;
		case 98:// 拍照返回的结果的裁剪
			// The camera has written the full photo to the image file through EXTRA_OUTPUT; this
			// crops that file to a 1:1, 128 by 128 image, and return-data makes the cropper send
			// the bitmap back in the "data" extra under request 99.
			Intent intent = new Intent("com.android.camera.action.CROP");
			File file = new File(imgUrl + "bigideas_headimg.jpg");
			Log.e("huwq", "------------url3 = " + file.getAbsolutePath());
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 128);
			intent.putExtra("outputY", 128);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 99);
			break;
		case 99:// 裁剪之后的返回结果
			try {
				// Both avatar paths end here; the cropped bitmap replaces the same image file as a
				// JPEG, which is then uploaded if a uid is present. A null data intent, as when
				// cropping is cancelled, throws inside the try and is only printed.
				Bitmap photo = data.getParcelableExtra("data");
				if (photo != null) {
					Boolean flag = saveBitmap2file(photo, "bigideas_headimg.jpg");
					if (flag) {
						File f = new File(imgUrl + "bigideas_headimg.jpg");
						if (user != null && !"".equals(user.getUid())) {
							Upload(f);
						} else {
							Toast.makeText(getActivity(), "请先登录",
									1000).show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the file to the avatar endpoint, with the access token appended to the URL, on a new
	 * thread. On a "succeed" result it reads items.avatar, stores it in preferences and on user,
	 * then sends message 1; any other result changes nothing, and JSON errors are only printed.
	 */
	public void Upload(final File file) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String recvstr = HttpURLConnectionUtils.upload(Consts.URL_MODIFY_USERAVATAR
						+ user.getAccess_token(), file);
				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						String items = jsonObj.getString("items");
						JSONObject jsonObj2 = new JSONObject(items);
						String avatar = jsonObj2.getString("avatar");
						SPUtils.put(getActivity(), "avatar", avatar);
						user.setAvatar(avatar);
						mHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}).start();
	}

	/**
	 * Offers two sources: "album" (negative button) and "camera" (positive button).
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("上传头像")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The gallery picker is asked to crop and return the bitmap directly, so
						// its result comes back under 99 and skips step 98.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// 设置裁剪
						intent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						// outputX outputY 是裁剪图片宽高
						intent.putExtra("outputX", 128);
						intent.putExtra("outputY", 128);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 99);
					}
				})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The camera writes its photo to the shared image file, and the result
						// under 98 then starts the crop of that file.
						Intent intent0 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent0.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(imgUrl
										+ "bigideas_headimg.jpg")));
						startActivityForResult(intent0, 98);
					}
				}).show();
	}

	/**
	 * Ensures the directory and file exist, opens a stream over the file and writes the bitmap as
	 * a JPEG at quality 100. The result is whatever Bitmap.compress returns, and the caller
	 * uploads only when it is true.
	 */
	static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			File dir = new File(imgUrl);
			if (!dir.exists()) {
				try {
					dir.mkdirs();
				} catch (Exception e) {

				}

			}
			File file = new File(imgUrl + filename);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {

				}
			}
			stream = new FileOutputStream(imgUrl + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp.compress(format, quality, stream);
	}

	/**
	 * Asks whether to log in. "OK" opens LoginActivity with "do" set to "finish", and both buttons
	 * cancel the dialog and finish the host activity.
	 */
	private void loginlog() {
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
				getActivity());
		alertbBuilder.setTitle("提示").setMessage("是否登录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent_user = new Intent(getActivity(),
								LoginActivity.class);
						intent_user.putExtra("do", "finish");
						startActivity(intent_user);
						dialog.cancel();
						getActivity().finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						getActivity().finish();
					}
				}).create();
		alertbBuilder.show();
	}

	private void getData() {
		// Runs on the worker thread started in onResume. The URL is Consts.URL_FINDUSER followed
		// by the access token and "&user_id=" plus the uid, so the constant must end where the
		// token value belongs.
		String result = WebUtitle.doGet(Consts.URL_FINDUSER
				+ user.getAccess_token() + "&user_id=" + user.getUid());
		// An empty reply or the literal "-5" is treated as a failed connection and reported
		// through a message 6 toast.
		if (StringUtils.isEmpty(result) || result.equals("-5")) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "链接失败";
			mHandler.sendMessage(msg);

		} else {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				String recvstr = jsonObj.getString("result");
				// items is read before result is compared, so a reply without items ends in the
				// catch below whatever result says.
				String items = jsonObj.getString("items");
				if (recvstr.equals("succeed")) {

					JSONObject jsonObj1 = new JSONObject(items);
					// Eight counts are read. Only the article, attention and fan counts are saved
					// to preferences, all eight are set on user, and message 2 then shows five of
					// them.
					String article_num = jsonObj1.getString("article_num");
					String attention_num = jsonObj1.getString("attention_num");
					String fans_num = jsonObj1.getString("fans_num");
					String join_num = jsonObj1.getString("join_num");
					String collect_num = jsonObj1.getString("collect_num");
					String crowd_num = jsonObj1.getString("crowd_num");
					String tender_num = jsonObj1.getString("tender_num");
					String bid_num = jsonObj1.getString("bid_num");
					SPUtils.put(getActivity(), "article_num", article_num);
					SPUtils.put(getActivity(), "attention_num", attention_num);
					SPUtils.put(getActivity(), "fans_num", fans_num);
					user.setArticle_num(article_num);
					user.setAttention_num(attention_num);
					user.setFans_num(fans_num);
					user.setJoin_num(join_num);
					user.setCollect_num(collect_num);
					user.setCrowd_num(crowd_num);
					user.setTender_num(tender_num);
					user.setBid_num(bid_num);
					mHandler.sendEmptyMessage(2);
				}

			} catch (JSONException e) {
				// Parse errors are only printed, so the views keep the cached values already
				// shown.
				System.out.println("JSON异常：" + e.getMessage());
			}
		}
	}

}
