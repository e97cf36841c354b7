// Stand-in for the ShareSDK sign-in service: the signed-in identity of a platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	final HashMap<String, String> map = new HashMap<String, String>();

	public String get(String key) {
		return map.get(key);
	}

	public String getUserId() {
		return map.get("userID");
	}

	public String getUserName() {
		return map.get("nickname");
	}

	public String getToken() {
		return map.get("token");
	}

	public String getUserGender() {
		return map.get("gender");
	}

	public String getUserIcon() {
		return map.get("icon");
	}
}
