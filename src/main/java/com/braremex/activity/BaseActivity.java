/*
 * Base class for the app's screens. It supplies an initWidget hook, which is empty here and which
 * subclasses override to bind their views, and a check for whether a network is available.
 */
package com.braremex.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 初始化控件
	 */
	public void initWidget() {
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetWork(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when the connectivity service is missing, when there is no active network,
		// or when the active network reports itself unavailable.
		return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
	}
}
