package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.Backend;

import com.braremex.activity.AllUserActivity;
import com.braremex.activity.AtFriendActivity;
import com.braremex.activity.R;
import com.braremex.bean.Friends;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

/** Issue 4: the jobs that rest on the support classes and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	/** Own sandbox (other instrumented packages), so that Consts reads braremex.url afresh: a closed port. */
	@Test
	@Config(instrumentedPackages = "com.braremex.none")
	public void failedGetShowsConnectionFailure() throws Exception {
		String url = System.getProperty("braremex.url");
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("braremex.url", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		try {
			assertTrue(Consts.URL_AllUser.startsWith(System.getProperty("braremex.url")));
		} finally {
			if (url == null)
				System.clearProperty("braremex.url");
			else
				System.setProperty("braremex.url", url);
		}
		SPUtils.put(RuntimeEnvironment.getApplication(), "access_token", "t");
		Robolectric.buildActivity(AllUserActivity.class, new Intent().putExtra("keyword", "a")).setup();
		StandIn.toast("链接失败");
	}

	@Test
	public void atFriendReturnsTheTickedFriends() throws Exception {
		Backend.Account b = StandIn.user("13900004403"), c = StandIn.user("13900004404"), me = StandIn.login("13900004402");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			Robolectric.buildActivity(AtFriendActivity.class).setup();
			StandIn.toast("连接失败");
		}));
		StandIn.follow(me, b, c);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		AtFriendActivity a;
		// The stand-in answers only once the screen is up, so the rows arrive while the main looper waits.
		synchronized (StandIn.backend()) {
			a = Robolectric.buildActivity(AtFriendActivity.class).setup().get();
		}
		ListView lv = (ListView) a.findViewById(R.id.lv_friends);
		// Its worker has ended; the list changes only on the main thread, with the adapter told.
		StandIn.workersEnd(before);
		assertEquals(0, lv.getAdapter().getCount());
		StandIn.await(() -> lv.getAdapter().getCount() == 2);
		String ticked = ((Friends) lv.getAdapter().getItem(1)).getUid();
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		a.findViewById(R.id.tv_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<?> chosen = (ArrayList<?>) shadowOf(a).getResultIntent().getSerializableExtra("choose");
		assertEquals(1, chosen.size());
		assertEquals(ticked, ((Friends) chosen.get(0)).getUid());
	}
}
