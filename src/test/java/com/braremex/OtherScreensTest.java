/*
 * Drives the feedback, project-update, invitation, notification-settings and information screens
 * through Robolectric against the in-process Backend, with the StandIn helpers handling login,
 * typing, waiting and toast checks. Each test builds its activities directly from intents, taps
 * views and then checks both the UI and the backend or SharedPreferences state that results.
 * Several flows run once offline and once online inside StandIn.threadsEnd, so the failure message
 * is checked before the same tap is repeated for success. The notice test also starts
 * PollingService and waits for its worker threads, so its assertions depend on the preferences the
 * settings screen has just written.
 */
package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import backend.Backend;

import com.braremex.activity.AboutUsActivity;
import com.braremex.activity.BigImageActivity;
import com.braremex.activity.FeedBackActivity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.IntroductActivity;
import com.braremex.activity.InvitationActivity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.MyWebView;
import com.braremex.activity.NewSetActivity;
import com.braremex.activity.R;
import com.braremex.activity.SetActivity;
import com.braremex.activity.SetNoticeActivity;
import com.braremex.activity.WeiXinDYHActivity;
import com.braremex.service.PollingService;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

/** Issue 9, the rest: feedback, invitations, settings, info pages. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * Submits feedback in three passes: empty text must give the empty-input toast without
	 * reaching the network, an offline attempt must report a link failure, and only the online
	 * attempt may finish the activity and thank the user.
	 */
	@Test
	public void feedbackAndTheAuthorsProjectUpdate() throws Exception {
		Backend.Account a = StandIn.login("13660000041");
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("title", "意见反馈")).setup().get();
		f.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		StandIn.type(f, R.id.et_text, "希望有夜间模式");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			f.findViewById(R.id.tv_title_right).performClick();
			StandIn.failed("链接失败");
		}));
		StandIn.threadsEnd(() -> {
			f.findViewById(R.id.tv_title_right).performClick();
			StandIn.await(f::isFinishing);
			StandIn.toast("感谢您的反馈");
		});

		// Reuses FeedBackActivity as the project-update editor, which is reached from a
		// crowdfunding detail page and is told apart from plain feedback by the title shown in the
		// middle of its title bar.
		String id = StandIn.publish(a, Consts.URL_AddCrowd, "p1366");
		ActivityController<IdeaDetail3Activity> c = Robolectric.buildActivity(IdeaDetail3Activity.class,
				new Intent().putExtra("idea_id", id)).setup();
		IdeaDetail3Activity d = StandIn.loaded(c.get(), "p1366");
		d.findViewById(R.id.tv_add_dynamic).performClick();
		FeedBackActivity u = StandIn.start(d, FeedBackActivity.class);
		assertEquals("项目动态", StandIn.text(u, R.id.tv_title_middle));
		StandIn.type(u, R.id.et_text, "样品做好了");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			u.findViewById(R.id.tv_title_right).performClick();
			StandIn.failed("链接失败");
		}));
		StandIn.threadsEnd(() -> {
			u.findViewById(R.id.tv_title_right).performClick();
			StandIn.await(u::isFinishing);
		});
		// Cycles the detail activity through pause, stop, restart and resume so that it reloads
		// its update list; the new entry is expected only after this round trip, not while the
		// editor is open.
		c.pause().stop().restart().resume();
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.ll_dynamic);
		StandIn.await(() -> rows.getChildCount() == 1);
		assertEquals("样品做好了", StandIn.text(rows.getChildAt(0), R.id.tv_row_content));
	}

	/**
	 * Invitation codes are the account id plus 100000, so an account with id 7 has code "100007";
	 * two new users register with that code before the owner logs in.
	 */
	@Test
	public void invitationShowsTheCountsAndClaimsTheReward() {
		Backend.Account a = StandIn.user("13660000051");
		String code = "" + (100000 + a.id);
		StandIn.register("13660000052", code);
		StandIn.register("13660000053", code);
		StandIn.login(a);
		ActivityController<InvitationActivity> c = Robolectric.buildActivity(InvitationActivity.class);
		StandIn.threadsEnd(() -> {
			c.setup();
			// Waits for the code to appear before reading the counts, since all the fields are
			// filled from the same asynchronous load.
			StandIn.await(() -> code.equals(StandIn.text(c.get(), R.id.tv_introduct_id)));
		});
		InvitationActivity i = c.get();
		// Two registrations give a count of 2; nothing has been claimed yet and 10 is available to
		// claim.
		assertEquals("2", StandIn.text(i, R.id.tv_invitation_num));
		assertEquals("0", StandIn.text(i, R.id.tv_invitation_money));
		assertEquals("10", StandIn.text(i, R.id.tv_invitation_money_have));
		StandIn.threadsEnd(() -> {
			i.findViewById(R.id.tv_invitation_money_get).performClick();
			StandIn.await(i::isFinishing);
		});
		StandIn.toast("领取成功");

		// A fresh activity must now show the 10 as claimed and 0 as still available, and a second
		// claim only toasts that there is nothing left while the screen stays open.
		InvitationActivity again = Robolectric.setupActivity(InvitationActivity.class);
		StandIn.await(() -> "10".equals(StandIn.text(again, R.id.tv_invitation_money)));
		assertEquals("0", StandIn.text(again, R.id.tv_invitation_money_have));
		again.findViewById(R.id.tv_invitation_money_get).performClick();
		StandIn.toast("暂无可领取的奖励");
		assertFalse(again.isFinishing());
	}

	/**
	 * Runs the on/off flows through NewSetActivity, then reads the result back through SetActivity
	 * to check that both screens share the same stored switches.
	 */
	@Test
	public void noticeSwitchesRuleWhatThePollerShows() throws Exception {
		Backend b = StandIn.backend();
		Backend.Account friend = StandIn.user("13660000062"), me = StandIn.login("13660000061");
		NewSetActivity set = Robolectric.setupActivity(NewSetActivity.class);
		set.findViewById(R.id.ll_notice).performClick();
		SetNoticeActivity n = StandIn.start(set, SetNoticeActivity.class);
		CheckBox all = (CheckBox) n.findViewById(R.id.cb_open_msg), tome = (CheckBox) n.findViewById(R.id.cb_open_msg_tome);
		// Turning off the master switch must also clear both sub-switches, and turning it back on
		// must check the to-me switch again.
		all.performClick();
		assertEquals("消息通知已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(tome.isChecked() || ((CheckBox) n.findViewById(R.id.cb_open_atme)).isChecked());
		all.performClick();
		assertTrue(tome.isChecked());
		tome.performClick();
		Context app = RuntimeEnvironment.getApplication();
		// The to-me tap is expected to store false under the key openmsgnight, whose default here
		// is true.
		assertEquals(false, SPUtils.get(app, "openmsgnight", true));
		SetActivity s = Robolectric.setupActivity(SetActivity.class);
		assertTrue(((CheckBox) s.findViewById(R.id.cb_open_msg)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.cb_open_msg_tome)).isChecked());

		// Inserts an unread, unpushed chat straight into the backend, inside synchronized (b) like
		// the other direct writes to backend collections in these tests.
		JSONObject chat = new JSONObject().put("id", b.newId()).put("from", friend.id).put("to", me.id).put("content", "在吗")
				.put("create_at", Backend.now()).put("read", false).put("pushed", false);
		synchronized (b) {
			b.chats.add(chat);
		}
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		// Joins every thread whose class name ends in PollingService$PollingThread, waiting up to
		// ten seconds for each, so the assertions run only after the poller has had its pass.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("PollingService$PollingThread"))
				t.join(10000);
		// The chat must be marked pushed, yet no notification may be posted, because the to-me
		// switch was turned off above.
		assertTrue(chat.getBoolean("pushed"));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void infoScreensOpenAndShowTheirContent() throws Exception {
		Backend b = StandIn.backend();
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		assertEquals("关于我们", StandIn.text(about, R.id.tv_title_middle));
		about.findViewById(R.id.ll_introduct).performClick();
		// Takes the intent the About row started and adds the message extra "1" before launching
		// the web view with it.
		Intent page = shadowOf(about).getNextStartedActivity().putExtra("message", "1");
		MyWebView web = Robolectric.buildActivity(MyWebView.class, page).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.myweb);
		// The page counts as shown once the WebView's last loaded URL equals the intent's url
		// extra.
		StandIn.await(() -> page.getStringExtra("url").equals(shadowOf(wv).getLastLoadedUrl()));
		web.findViewById(R.id.tv_back).performClick();
		StandIn.next(web, MainActivity.class);
		assertTrue(web.isFinishing());

		assertEquals("关于我们", StandIn.text(Robolectric.setupActivity(IntroductActivity.class), R.id.tv_title_middle));
		WeiXinDYHActivity wx = Robolectric.setupActivity(WeiXinDYHActivity.class);
		assertEquals("微信公众号", StandIn.text(wx, R.id.tv_title_middle));
		assertNotNull(((ImageView) wx.findViewById(R.id.iv_pic)).getDrawable());

		// An empty url extra must make BigImageActivity finish straight away.
		assertTrue(Robolectric.buildActivity(BigImageActivity.class, new Intent().putExtra("url", "")).setup().get().isFinishing());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a real 40 by 30 RGB PNG so the image view gets decodable bytes, which are then
		// stored under the file name served below.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		synchronized (b) {
			b.stored.put("big1366.png", png.toByteArray());
		}
		BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class,
				new Intent().putExtra("url", b.url() + "/files/big1366.png")).setup().get();
		ImageView iv = (ImageView) big.findViewById(R.id.iv_bigimage);
		StandIn.await(() -> iv.getDrawable() != null);
		// A tap on the loaded full-size image closes the activity.
		iv.performClick();
		assertTrue(big.isFinishing());
	}
}
