/*
 * Drives the app under Robolectric against the StandIn backend, covering three cases: opening
 * MainActivity on a tab, which also schedules the polling alarm; a signed-out user being sent to
 * log in; and a poll that turns a stored chat into a notification. Each test first sets up
 * accounts and data through StandIn calls, then builds the Android component, and waits with
 * StandIn.await before it asserts.
 */
package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import com.braremex.activity.ChatActivity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.R;
import com.braremex.fragment.Search_Fragment;
import com.braremex.service.PollingService;
import com.braremex.utils.Consts;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherSwitchesTabsAndSchedulesPolling() {
		// Tab index 2 is expected to put Search_Fragment into main_content, and the await lets
		// that switch land before the alarm is read.
		MainActivity main = StandIn.tab(2);
		StandIn.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof Search_Fragment);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The next alarm's PendingIntent is unwrapped to the Intent it was built from, so its
		// action can be compared with PollingService.ACTION.
		Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PollingService.ACTION, poll.getAction());
	}

	@Test
	public void loggedOutMineTabAsksToLogIn() {
		MainActivity main = StandIn.tab(6);
		StandIn.toast("请先登录");
		// Confirming the dialog is expected to finish MainActivity and start LoginActivity with
		// the extra do set to finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(main::isFinishing);
		assertEquals("finish", StandIn.next(main, LoginActivity.class).getStringExtra("do"));
	}

	@Test
	public void pollTurnsAChatIntoANotification() throws Exception {
		// The friend logs in second, so the chat goes out under the friend's session; logging me
		// back in makes the poll read my inbox.
		Backend.Account me = StandIn.user("13600000001"), friend = StandIn.login("13600000002");
		StandIn.call(friend, Consts.URL_USERCHAT, "receive_id", "" + me.id, "content", "你好");
		StandIn.login(me);
		Context app = RuntimeEnvironment.getApplication();
		// startCommand passes no flags and start id 1; the notification is posted later, hence the
		// wait for a non-empty list.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("" + friend.id, open.getStringExtra("userid"));
	}
}
