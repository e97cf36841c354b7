/*
 * Runs once per process when the application starts and sets up the shared ImageLoader singleton
 * with its default configuration, so every later displayImage call finds a configured loader.
 */
package com.braremex.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：在任何界面显示图片之前初始化ImageLoader
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader must be initialised before first use, so this runs after super.onCreate and
		// before any activity starts.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
