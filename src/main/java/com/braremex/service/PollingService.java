/*
 * Polls the server for pending chat messages and notices and turns them into status-bar
 * notifications. Each start reads the stored user and notification switches, optionally limits
 * polling to daytime, and spawns a PollingThread that checks connectivity, fetches JSON with the
 * user's access token and calls showNotification once per chat entry plus once for a non-empty
 * notice. The manager and a single Notification template are built in onCreate and reused by every
 * post, and every post uses notification id 0, so each replaces the previous one on screen.
 */
package com.braremex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.braremex.activity.ChatActivity;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail2Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.MyWebView;
import com.braremex.activity.NoticeAtMeListActivity;
import com.braremex.activity.NoticeRewardListActivity;
import com.braremex.activity.R;
import com.braremex.activity.WalletActivity;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询服务
 */

public class PollingService extends Service {

	public static final String ACTION = "com.braremex.service.PollingService";
	/**
	 * Created once in onCreate and then mutated by each showNotification call, so its time, title,
	 * text and intent always reflect the latest post.
	 */
	private NotificationManager mManager;
	private Notification mNotification;
	/**
	 * Reloaded on every onStart and read later by getdata on the polling thread for the access
	 * token.
	 */
	private User user;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means binding is not supported; the service only works through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		user = SPUtils.getuser(getApplication());
		// Polling needs a stored user, an access token other than the empty string, and the
		// openmsg switch, which defaults to on; otherwise this start does nothing.
		if (user != null && !"".equals(user.getAccess_token()) && (Boolean) SPUtils.get(this, "openmsg", true)) {
			if ((Boolean) SPUtils.get(this, "openmsgnight", false)) {
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				// Minutes since midnight, e.g. 21:45 gives 21*60+45 = 1305, inside 600..1320 so
				// polling runs; 22:01 gives 1321 and is skipped, while exactly 10:00 and 22:00
				// still poll.
				int minuteOfDay = hour * 60 + minute;
				// 仅在 10:00 到 22:00 之间轮询
				if (!(minuteOfDay < 10 * 60 || minuteOfDay > 22 * 60)) {
					// The request runs on its own thread to stay off the main thread; every
					// qualifying start launches another one.
					new PollingThread().start();
				}
			} else {
				new PollingThread().start();
			}
		}
	}

	/**
	 * 初始化通知栏
	 */
	private void initNotifiManager() {
		int icon = R.drawable.icon_app;
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = icon;// 通知栏图标
		mNotification.tickerText = "妙想成真";// 通知栏提示文字
		/** 设置为默认的声音 */
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		/*** 点击后通知自动消失 */
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 显示通知
	 */

	private void showNotification(int type, String id, String name, String avatar, String content) {
		mNotification.when = System.currentTimeMillis();
		// Maps the server type code to the screen opened on tap; codes without a case, such as 3,
		// post nothing.
		switch (type) {
		case 1:
			Intent intent_chat = new Intent(PollingService.this, ChatActivity.class);
			intent_chat.putExtra("userid", id);
			intent_chat.putExtra("username", name);
			intent_chat.putExtra("message", "1");
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent
			// for this activity so the new extras are used.
			PendingIntent pendingIntent = PendingIntent.getActivity(PollingService.this, 0, intent_chat, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent);
			// Id 0 is shared by every case, so with several chat entries only the last one stays
			// visible.
			mManager.notify(0, mNotification);
			break;
		case 2:
			Intent intent_at = new Intent(PollingService.this, NoticeAtMeListActivity.class);
			intent_at.putExtra("message", "1");
			PendingIntent pendingIntent_at = PendingIntent.getActivity(PollingService.this, 0, intent_at, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_at);
			mManager.notify(0, mNotification);
			break;
		case 4:
			Intent intent_shang = new Intent(PollingService.this, NoticeRewardListActivity.class);
			intent_shang.putExtra("message", "1");
			PendingIntent pendingIntent_shang = PendingIntent.getActivity(PollingService.this, 0, intent_shang, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_shang);
			mManager.notify(0, mNotification);
			break;
		case 7:
			Intent intent_main = new Intent(PollingService.this, MainActivity.class);
			PendingIntent pendingIntent_main = PendingIntent.getActivity(PollingService.this, 0, intent_main, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_main);
			mManager.notify(0, mNotification);
			break;
		case 10:
		case 11:
			Intent intent_wallet = new Intent(PollingService.this, WalletActivity.class);
			intent_wallet.putExtra("message", "1");
			PendingIntent pendingIntent_wallet = PendingIntent.getActivity(PollingService.this, 0, intent_wallet, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_wallet);
			mManager.notify(0, mNotification);
			break;
		case 13:
			Intent intent_toubiao = new Intent(PollingService.this, IdeaDetail2Activity.class);
			intent_toubiao.putExtra("idea_id", id);
			intent_toubiao.putExtra("message", "1");
			PendingIntent pendingIntent_toubiao = PendingIntent.getActivity(PollingService.this, 0, intent_toubiao, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_toubiao);
			mManager.notify(0, mNotification);
			break;
		case 16:
			Intent intent_tender = new Intent(PollingService.this, IdeaDetail3Activity.class);
			intent_tender.putExtra("idea_id", id);
			intent_tender.putExtra("message", "1");
			PendingIntent pendingIntent_tender = PendingIntent.getActivity(PollingService.this, 0, intent_tender, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_tender);
			mManager.notify(0, mNotification);
			break;
		case 22:
			Intent intent_web = new Intent(PollingService.this, MyWebView.class);
			// For code 22 the id argument carries the page address rather than an identifier.
			intent_web.putExtra("url", id);
			intent_web.putExtra("message", "1");
			PendingIntent pendingIntent_web = PendingIntent.getActivity(PollingService.this, 0, intent_web, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_web);
			mManager.notify(0, mNotification);
			break;
		case 23:
			Intent intent_share = new Intent(PollingService.this, IdeaDetail1Activity.class);
			intent_share.putExtra("idea_id", id);
			intent_share.putExtra("message", "1");
			PendingIntent pendingIntent_share = PendingIntent.getActivity(PollingService.this, 0, intent_share, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_share);
			mManager.notify(0, mNotification);
			break;
		case 25:
			Intent intent_admin = new Intent(PollingService.this, MainActivity.class);
			PendingIntent pendingIntent_admin = PendingIntent.getActivity(PollingService.this, 0, intent_admin, PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.setLatestEventInfo(PollingService.this, name, content, pendingIntent_admin);
			mManager.notify(0, mNotification);
			break;
		}
	}

	/**
	 * Inner non-static class, so run can call the service's getdata and read its user field.
	 */
	class PollingThread extends Thread {
		@Override
		public void run() {
			// Without an active, available network the poll is skipped with no retry.
			if (isNetWork(getApplicationContext())) {
				getdata();
			}
		}
	}

	/**
	 * Performs one blocking GET and dispatches notifications from the JSON reply, which must hold
	 * r and notice; getString throws JSONException when either is absent, which ends this poll
	 * quietly.
	 */
	@SuppressWarnings("deprecation")
	private void getdata() {
		// A fresh client per poll, released by shutting down its connection manager in the finally
		// block whether the request succeeds or fails.
		HttpClient httpClient = new DefaultHttpClient();// 实例化HttpClient
		// The endpoint string ends with access-token=, so the raw token is appended as the query
		// value.
		HttpGet httpGet = new HttpGet(Consts.URL_NOTICE + user.getAccess_token()); // 采用GET方法请求
		HttpEntity entity = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);// 获取返回对象
			entity = httpResponse.getEntity();// 获取返回内容
			if (entity != null) {
				String result = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj = new JSONObject(result);
					String r = jsonObj.getString("r");
					String notice = jsonObj.getString("notice");
					if ("succeed".equals(r)) {
						JSONArray chat = jsonObj.getJSONArray("chat");
						String ct = "";
						// Turning off openmsgtome (default on) drops chat notifications but still
						// lets the notice below be shown.
						if ((Boolean) SPUtils.get(this, "openmsgtome", true)) {
							for (int i = 0; i < chat.length(); i++) {
								JSONObject jsonObjStr = chat.optJSONObject(i);
								ct = jsonObjStr.optString("ct");
								String sid = jsonObjStr.optString("sid");
								String nm = jsonObjStr.optString("nm");
								String at = jsonObjStr.optString("at");
								showNotification(1, sid, nm, at, ct);
							}
						}

						// notice is read as a string and parsed again; an empty object {} has
						// length 0 and produces no notification.
						JSONObject jo_notice = new JSONObject(notice);
						if (jo_notice.length()>0) {
							String tp = jo_notice.getString("tp");
							String aid = jo_notice.getString("aid");
							String title = jo_notice.getString("title");
							ct = jo_notice.getString("ct");
							// Only type 2 is additionally gated by the openmsgatme switch (default
							// on); other types are always shown.
							if("2".equals(tp)){
								if ((Boolean) SPUtils.get(this, "openmsgatme", true)) {
									// Integer.valueOf throws NumberFormatException for a
									// non-numeric tp, which is caught by the outer catch rather
									// than the JSONException one.
									showNotification(Integer.valueOf(tp), aid, title, "", ct);
								}
							}else{
								showNotification(Integer.valueOf(tp), aid, title, "", ct);
							}
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Network, parse and number errors are printed and swallowed; the service keeps
			// running and waits for the next start.
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	// 每次通过startService()方法启动Service时都会被回调。
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation forwards to onStart, which is where the polling decision is
		// made.
		return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
	}

	// 当Service不再用于且将要被销毁时，系统将会调用该回调方法，这样可以释放掉不再使用的资源
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True only when a connectivity manager exists, an active network is reported and that network
	 * is available; any missing piece yields false.
	 */
	public boolean isNetWork(Context mContext) {
		boolean netstate = false; // 表示网络连接状态
		ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null && cwjManager.getActiveNetworkInfo() != null) {
			netstate = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		return netstate;
	}
}
