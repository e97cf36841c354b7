// Stand-in for the ShareSDK sign-in service: showUser signs in at once with a stand-in identity
// made from the platform's name (e.g. userId "qq-standin", name "QQ user") and reports it to the
// listener on the main thread; removeAccount forgets it.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.map.clear();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		String id = getName().toLowerCase() + "-standin";
		db.map.put("userID", id);
		db.map.put("unionid", id);
		db.map.put("nickname", getName() + " user");
		db.map.put("token", id + "-token");
		db.map.put("gender", "m");
		db.map.put("icon", "");
		final HashMap<String, Object> res = new HashMap<String, Object>(db.map);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
