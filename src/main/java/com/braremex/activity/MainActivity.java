/*
 * Hosts the bottom tab bar. Each tab child is tagged with its position. A tap whose tag is below
 * the fragment count swaps that fragment into main_content and recolors the labels; a tag at or
 * past the count opens EditActivity. onCreate also schedules a repeating alarm that starts
 * PollingService, and onDestroy cancels it. An intent with the boolean "exit" finishes the
 * activity, whether it arrives at creation or later through onNewIntent.
 */
package com.braremex.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braremex.fragment.Dynamic_Fragment;
import com.braremex.fragment.Home_Fragment2;
import com.braremex.fragment.Home_Fragment3;
import com.braremex.fragment.Message2_Fragment;
import com.braremex.fragment.Message_Fragment;
import com.braremex.fragment.Mine_Fragment;
import com.braremex.fragment.Search_Fragment;
import com.braremex.service.PollingService;

/**
 * 主界面：底部标签切换各个fragment，最后一个标签打开发布界面；启动后定时运行PollingService
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	// 轮询间隔
	private static final long POLL_INTERVAL = 60 * 1000;
	/**
	 * Order must match the order of the tab children, because the tag index selects the fragment;
	 * the same instances are reused on every switch.
	 */
	private final Fragment[] fragments = { new Home_Fragment3(), new Home_Fragment2(), new Search_Fragment(),
			new Dynamic_Fragment(), new Message2_Fragment(), new Message_Fragment(), new Mine_Fragment() };
	private ViewGroup tabs;
	private PendingIntent polling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before the layout and the alarm are set up, so polling stays null and onDestroy
		// skips the cancel.
		if (getIntent().getBooleanExtra("exit", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		tabs = (ViewGroup) findViewById(R.id.main_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The tag is the child's position; onClick casts it back to Integer.
			tabs.getChildAt(i).setTag(i);
			tabs.getChildAt(i).setOnClickListener(this);
		}
		show(0);
		Intent poll = new Intent(this, PollingService.class);
		poll.setAction(PollingService.ACTION);
		// Kept in a field so onDestroy can cancel this alarm. The first start is due at once, then
		// every POLL_INTERVAL (60 s) of elapsed time, and ELAPSED_REALTIME does not wake the
		// device.
		polling = PendingIntent.getService(this, 0, poll, PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), POLL_INTERVAL, polling);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("exit", false))
			finish();
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		if (i < fragments.length)
			show(i);
		else
			startActivity(new Intent(this, EditActivity.class));
	}

	private void show(int index) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index]).commit();
		// Loops over fragments.length rather than the child count, so the extra publish tab keeps
		// its color; each child up to that count must be a TextView for the cast.
		for (int i = 0; i < fragments.length; i++)
			((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == index ? R.color.bg_title : R.color.ccc));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (polling != null)
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(polling);
	}
}
