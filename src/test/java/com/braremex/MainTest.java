package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.braremex.activity.ChatActivity;
import com.braremex.activity.EditActivity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.R;
import com.braremex.fragment.Search_Fragment;
import com.braremex.service.PollingService;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherSwitchesTabsOpensPublishAndSchedulesPolling() {
		StandIn.backend();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		tabs.getChildAt(2).performClick();
		StandIn.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof Search_Fragment);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PollingService.ACTION, poll.getAction());
	}

	@Test
	public void loggedOutMineTabAsksToLogIn() {
		StandIn.backend();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		tabs.getChildAt(6).performClick();
		StandIn.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(main::isFinishing);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("finish", login.getStringExtra("do"));
	}

	@Test
	public void pollTurnsAChatIntoANotification() throws Exception {
		Backend b = StandIn.backend();
		Backend.Account me = StandIn.user("13600000001"), friend = StandIn.user("13600000002");
		synchronized (b) {
			b.chats.add(new JSONObject().put("id", b.newId()).put("from", friend.id).put("to", me.id).put("content", "你好")
					.put("create_at", Backend.now()).put("read", false).put("pushed", false));
		}
		StandIn.login(me);
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("" + friend.id, open.getStringExtra("userid"));
	}
}
