/*
 * Checks the two message tabs of MainActivity and each notice list screen against data made
 * through StandIn. Accounts publish ideas, comment, tip, back projects and pick bids; the test
 * then logs in as the receiver and reads counts, badges and list rows. Three helpers hold the
 * shared steps: rows waits for a pull list to reach a row count, resumedOffMain re-runs a tab's
 * onResume and waits for the threads it spawned, and opened taps a row and returns the idea_id
 * passed to the next screen. Offline cases run inside StandIn.offline and expect a failure text.
 */
package com.braremex;

import static com.braremex.StandIn.call;
import static com.braremex.StandIn.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Set;

import backend.Backend;

import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.ChatActivity;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.MsgSystemListActivity;
import com.braremex.activity.NoticeAtMeListActivity;
import com.braremex.activity.NoticeReplyListActivity;
import com.braremex.activity.NoticeRewardListActivity;
import com.braremex.activity.NoticeSupportListActivity;
import com.braremex.activity.NoticeTenderListActivity;
import com.braremex.activity.R;
import com.braremex.bean.AtMeNotice;
import com.braremex.bean.ReplyNotice;
import com.braremex.bean.SystemMsg;
import com.braremex.service.PollingService;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

/** Issue 9, messages: the two message tabs, the notice lists and the system notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** Waits for n rows (between the pull list's header and footer). */
	private static ListView rows(Activity a, int id, int n) {
		// The adapter count includes the header and footer, so n = 10 waits for a count of 12.
		ListView lv = (ListView) a.findViewById(id);
		StandIn.await(() -> lv.getAdapter().getCount() == n + 2);
		return lv;
	}

	/** The tab main shows coming back (resume); waits until the threads that started have ended, without running the main thread. */
	private static void resumedOffMain(MainActivity main) {
		// Snapshotting the live threads before onResume lets workersEnd wait only for threads that
		// the resume itself started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// onResume is called on the fragment directly rather than through the activity lifecycle,
		// so only that tab reloads.
		tab.onResume();
		StandIn.workersEnd(before);
	}

	/** Taps a row; checks the screen it opens and returns the idea_id it passes. */
	private static String opened(Activity a, ListView lv, int position, Class<?> screen) {
		// The null view and id 0 leave only the position to matter, and position 0 is the header,
		// so 1 is the first notice.
		lv.performItemClick(null, position, 0);
		return StandIn.next(a, screen).getStringExtra("idea_id");
	}

	@Test
	public void message2TabShowsBadgesOpensTheListsAndDropsOnceRead() throws Exception {
		// b is funded with 10 and pay password 123456 so it can tip 2 below; the actions that
		// follow give me the notices behind the expected count of 5.
		Backend.Account me = StandIn.login("13650000001"), b = StandIn.login("13650000002");
		StandIn.fund(b, 10, "123456");
		String share = publish(me, Consts.URL_ADDARTICLE, "分享0001"), crowd = publish(me, Consts.URL_AddCrowd, "众筹0001"),
				tender = publish(b, Consts.URL_AddTender, "招标0001");
		call(b, Consts.URL_ADDCOMMENT, "article_id", share, "content", "@13650000001 好");
		call(b, Consts.URL_WalletPay, "pay_to", "" + me.id, "article_id", share, "deal_money", "2", "paypassword", "123456");
		call(b, Consts.URL_AddSupport, "article_id", crowd, "pay_ment", "0", "is_join", "1");
		call(me, Consts.URL_AddBiding, "article_id", tender, "post_content", "方案");
		call(b, Consts.URL_Acceptance, "article_id", tender, "user_id", "" + me.id);
		StandIn.login(me);
		MainActivity[] m = new MainActivity[1];
		// The tab is opened inside threadsEnd so the loads it starts are over before badges are
		// checked; the one-slot array carries the activity out of the lambda.
		StandIn.threadsEnd(() -> m[0] = StandIn.tab(4));
		MainActivity main = m[0];
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		StandIn.await(() -> "5".equals(StandIn.text(main, R.id.tv_notice_num)));
		// rows, badges and lists line up by index; the system row has no badge, so the badge check
		// covers only the first five.
		int[] rows = { R.id.ll_callme, R.id.ll_replyme, R.id.ll_giveme, R.id.ll_support, R.id.ll_win, R.id.ll_msg_system };
		int[] badges = { R.id.iv_callme_num, R.id.iv_replyme_num, R.id.iv_giveme_num, R.id.iv_support_num, R.id.iv_win_num };
		Class<?>[] lists = { NoticeAtMeListActivity.class, NoticeReplyListActivity.class, NoticeRewardListActivity.class,
				NoticeSupportListActivity.class, NoticeTenderListActivity.class, MsgSystemListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			if (i < badges.length)
				assertEquals(View.VISIBLE, main.findViewById(badges[i]).getVisibility());
			main.findViewById(rows[i]).performClick();
			StandIn.next(main, lists[i]);
		}
		// Opening the reply list is expected to mark replies read; leaving for tab 3 and returning
		// to tab 4 reloads the counts, which drop from 5 to 4 with only the reply badge hidden.
		rows(Robolectric.setupActivity(NoticeReplyListActivity.class), R.id.lv_search, 1);
		tabs.getChildAt(3).performClick();
		// While tab 3 shows, the message views are not in the layout, so the lookup returns null.
		StandIn.await(() -> main.findViewById(R.id.iv_replyme_num) == null);
		tabs.getChildAt(4).performClick();
		StandIn.await(() -> "4".equals(StandIn.text(main, R.id.tv_notice_num)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_replyme_num).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_callme_num).getVisibility());
		call(b, Consts.URL_USERCHAT, "receive_id", "" + me.id, "content", "你好");
		ListView chats = (ListView) main.findViewById(R.id.lv_message);
		// resumedOffMain waits out the reload without running the main thread, so the adapter
		// still has 0 rows; the new chat appears only once the await lets that pending work run.
		resumedOffMain(main);
		assertEquals(0, chats.getAdapter().getCount());
		StandIn.await(() -> chats.getAdapter().getCount() == 1);
		// With the backend unreachable, reopening tab 4 must show the network error text.
		StandIn.offline(() -> {
			StandIn.tab(4);
			StandIn.failed("网络异常");
		});
	}

	@Test
	public void messageTabListsChatsAndNoticeCounts() throws Exception {
		// f1 chats and mentions me, f2 chats after f1, and f3 chats only later to test the resume
		// reload.
		Backend.Account me = StandIn.login("13650000011"), f1 = StandIn.login("13650000012"), f2 = StandIn.login("13650000013"),
				f3 = StandIn.login("13650000014");
		String share = publish(me, Consts.URL_ADDARTICLE, "分享0011");
		call(f1, Consts.URL_USERCHAT, "receive_id", "" + me.id, "content", "你好1");
		call(f2, Consts.URL_USERCHAT, "receive_id", "" + me.id, "content", "你好2");
		call(f1, Consts.URL_ADDCOMMENT, "article_id", share, "content", "@13650000011 看看");
		StandIn.login(me);
		MainActivity[] m = new MainActivity[1];
		StandIn.threadsEnd(() -> m[0] = StandIn.tab(5));
		MainActivity main = m[0];
		// Message count 2 is the two chat partners; notice count 2 is f1's comment, counted once
		// as a mention and once as a reply to my share.
		StandIn.await(() -> main.findViewById(R.id.tv_callme_num) != null && StandIn.text(main, R.id.tv_notice_num).equals("2")
				&& StandIn.text(main, R.id.tv_message_num).equals("2"));
		assertEquals("1", StandIn.text(main, R.id.tv_callme_num));
		assertEquals("1", StandIn.text(main, R.id.tv_replyme_num));
		// No tip was sent, so the tip count stays hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_giveme_num).getVisibility());
		ListView chats = (ListView) main.findViewById(R.id.lv_message);
		assertEquals(2, chats.getAdapter().getCount());
		// This list has no header, and position 0 is f2, the newest chat.
		chats.performItemClick(null, 0, 0);
		Intent chat = StandIn.next(main, ChatActivity.class);
		assertEquals("" + f2.id, chat.getStringExtra("userid"));
		assertEquals("13650000013", chat.getStringExtra("username"));
		main.findViewById(R.id.ll_callme).performClick();
		StandIn.next(main, NoticeAtMeListActivity.class);
		main.findViewById(R.id.ll_replyme).performClick();
		StandIn.next(main, NoticeReplyListActivity.class);
		main.findViewById(R.id.ll_giveme).performClick();
		StandIn.next(main, NoticeRewardListActivity.class);
		call(f3, Consts.URL_USERCHAT, "receive_id", "" + me.id, "content", "你好3");
		resumedOffMain(main);
		// Right after resume the third chat is not shown yet; the await then waits for it.
		assertEquals(2, chats.getAdapter().getCount());
		StandIn.await(() -> chats.getAdapter().getCount() == 3);
	}

	@Test
	public void atMeListsTheIdeaAndTheCommentNamingMe() throws Exception {
		// The idea names me in its text and the comment names me on another idea, so the list
		// holds two rows, the later comment first.
		Backend.Account me = StandIn.login("13650000021"), f = StandIn.login("13650000022");
		String idea = publish(f, Consts.URL_ADDARTICLE, "@13650000021 一起来"), other = publish(f, Consts.URL_ADDARTICLE, "分享0021");
		call(f, Consts.URL_ADDCOMMENT, "article_id", other, "content", "@13650000021 看这个");
		StandIn.login(me);
		NoticeAtMeListActivity l = Robolectric.setupActivity(NoticeAtMeListActivity.class);
		ListView lv = rows(l, R.id.lv_search, 2);
		assertEquals("@13650000021 看这个", ((AtMeNotice) lv.getAdapter().getItem(1)).getContent());
		assertEquals(idea, ((AtMeNotice) lv.getAdapter().getItem(2)).getArticle_id());
		// Row 1 is the comment, and tapping it opens the idea it was made on.
		assertEquals(other, opened(l, lv, 1, IdeaDetail1Activity.class));
	}

	@Test
	public void replyListPagesTheCommentsOnMyIdea() throws Exception {
		Backend.Account me = StandIn.login("13650000031"), f = StandIn.login("13650000032");
		String idea = publish(me, Consts.URL_ADDARTICLE, "分享0031");
		// Eleven comments are one more than the first page of 10, so the oldest, 评论1, only arrives
		// with page 2.
		for (int i = 1; i <= 11; i++)
			call(f, Consts.URL_ADDCOMMENT, "article_id", idea, "content", "评论" + i);
		StandIn.login(me);
		NoticeReplyListActivity l = Robolectric.setupActivity(NoticeReplyListActivity.class);
		ListView lv = rows(l, R.id.lv_search, 10);
		assertEquals("评论11", ((ReplyNotice) lv.getAdapter().getItem(1)).getContent());
		((AbPullListView) lv).onLoadMore();
		rows(l, R.id.lv_search, 11);
		assertEquals("评论1", ((ReplyNotice) lv.getAdapter().getItem(11)).getContent());
		assertEquals(idea, opened(l, lv, 11, IdeaDetail1Activity.class));
	}

	@Test
	public void rewardListShowsIncomeAndAStaleLoginGetsTheServersMessage() throws Exception {
		Backend.Account me = StandIn.login("13650000041"), f = StandIn.login("13650000042");
		StandIn.fund(f, 10, "123456");
		String a1 = publish(me, Consts.URL_ADDARTICLE, "分享0041"), a2 = publish(me, Consts.URL_ADDARTICLE, "分享0042");
		for (String id : new String[] { a1, a2 })
			call(f, Consts.URL_WalletPay, "pay_to", "" + me.id, "article_id", id, "deal_money", "2", "paypassword", "123456");
		StandIn.login(me);
		// loginElsewhere leaves my saved session stale, so the first list must show the server's
		// auth failure text and hold only header and footer, a count of 2.
		StandIn.loginElsewhere(me);
		NoticeRewardListActivity stale = Robolectric.setupActivity(NoticeRewardListActivity.class);
		StandIn.toast("认证失败");
		assertEquals(2, ((ListView) stale.findViewById(R.id.lv_search)).getAdapter().getCount());
		// Logging in again gives the second list a valid session.
		StandIn.login(me);
		NoticeRewardListActivity l = Robolectric.setupActivity(NoticeRewardListActivity.class);
		ListView lv = rows(l, R.id.lv_search, 2);
		// Tips read as income with two decimals, newest first, so row 1 is the tip on a2.
		assertEquals("打赏了你2.00元", ((ReplyNotice) lv.getAdapter().getItem(1)).getContent());
		assertEquals(a2, opened(l, lv, 1, IdeaDetail1Activity.class));
	}

	@Test
	public void supportListShowsWhoBackedMyProject() throws Exception {
		// f2 backs the project after f1, so row 1 carries f2's message and nickname; both rows
		// open the crowd idea in IdeaDetail3Activity.
		Backend.Account me = StandIn.login("13650000051"), f1 = StandIn.login("13650000052"), f2 = StandIn.login("13650000053");
		String crowd = publish(me, Consts.URL_AddCrowd, "众筹0051");
		call(f1, Consts.URL_AddSupport, "article_id", crowd, "pay_ment", "0", "is_join", "1", "message", "加油1");
		call(f2, Consts.URL_AddSupport, "article_id", crowd, "pay_ment", "0", "is_join", "1", "message", "加油2");
		StandIn.login(me);
		NoticeSupportListActivity l = Robolectric.setupActivity(NoticeSupportListActivity.class);
		ListView lv = rows(l, R.id.lv_search, 2);
		ReplyNotice n = (ReplyNotice) lv.getAdapter().getItem(1);
		assertEquals("加油2", n.getContent());
		assertEquals("13650000053", n.getNickname());
		assertEquals(crowd, opened(l, lv, 2, IdeaDetail3Activity.class));
	}

	/** The chosen-bid notice opens IdeaDetail3Activity both from the poll (type 16) and from the list. */
	@Test
	public void tenderListShowsMyChosenBidsAsThePollDoes() throws Exception {
		// f accepts my bid on both tenders, giving two chosen-bid notices.
		Backend.Account me = StandIn.login("13650000061"), f = StandIn.login("13650000062");
		String[] tenders = { publish(f, Consts.URL_AddTender, "招标0061"), publish(f, Consts.URL_AddTender, "招标0062") };
		for (String t : tenders) {
			call(me, Consts.URL_AddBiding, "article_id", t, "post_content", "方案" + t);
			call(f, Consts.URL_Acceptance, "article_id", t, "user_id", "" + me.id);
		}
		StandIn.login(me);
		Context app = RuntimeEnvironment.getApplication();
		// The openmsgnight preference is set to false before the poll runs; the poll's first
		// notification must point at the first tender.
		SPUtils.put(app, "openmsgnight", false);
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(IdeaDetail3Activity.class.getName(), push.getComponent().getClassName());
		assertEquals(tenders[0], push.getStringExtra("idea_id"));
		// Building the detail screen from the notification's own intent checks that it loads the
		// tender titled 招标0061.
		StandIn.loaded(Robolectric.buildActivity(IdeaDetail3Activity.class, push).setup().get(), "招标0061");
		NoticeTenderListActivity l = Robolectric.setupActivity(NoticeTenderListActivity.class);
		ListView lv = rows(l, R.id.lv_search, 2);
		// The list runs newest first: row 1 is the second tender and row 2 the first, the same
		// idea the poll pointed at.
		assertEquals("您的方案被选中了：方案" + tenders[1], ((ReplyNotice) lv.getAdapter().getItem(1)).getContent());
		assertEquals(tenders[0], opened(l, lv, 2, IdeaDetail3Activity.class));
	}

	/** Each notice list and the system list asks again for a page whose load-more failed; a failed system list says so. */
	@Test
	public void noticeListsAskAgainForAPageThatFailed() {
		// Notices are added straight into the backend under its lock, 11 of each kind addressed to
		// me, so each list fills its first page of 10 and leaves 1 for page 2.
		Backend b = StandIn.backend();
		Backend.Account me = StandIn.login("13650000081");
		synchronized (b) {
			for (String kind : new String[] { "reward", "support", "tender", "system" })
				for (int i = 0; i < 11; i++)
					b.notices.add(Backend.put(new JSONObject(), "id", b.newId(), "to", me.id, "kind", kind, "article", new JSONObject(),
							"content", kind + i));
		}
		// Offline, the system list must report the connection failure text.
		StandIn.offline(() -> {
			Robolectric.setupActivity(MsgSystemListActivity.class);
			StandIn.failed("连接失败");
		});
		List<Class<? extends Activity>> lists = Arrays.asList(NoticeRewardListActivity.class, NoticeSupportListActivity.class,
				NoticeTenderListActivity.class, MsgSystemListActivity.class);
		for (Class<? extends Activity> c : lists) {
			Activity l = Robolectric.setupActivity(c);
			// The system list uses lv_msg and the notice lists lv_search.
			ListView lv = rows(l, c == MsgSystemListActivity.class ? R.id.lv_msg : R.id.lv_search, 10);
			StandIn.edges(l, lv);
			// After the edge checks, the retried load-more must bring the one row left, the
			// eleventh notice.
			StandIn.loadMoreAfterFailure((AbPullListView) lv, 1);
		}
	}

	@Test
	public void systemListShowsWelcomeAndInvitationAndBackOpensMain() throws Exception {
		Backend b = StandIn.backend();
		String[] mobiles = { "13650000071", "13650000072" };
		StandIn.register(mobiles[0], "");
		// The second account registers with the first account's id plus 100000 as its second
		// argument, after which the first account's list must show the invitation notice above the
		// welcome.
		StandIn.register(mobiles[1], "" + (b.byMobile(mobiles[0]).id + 100000));
		StandIn.login(b.byMobile(mobiles[0]));
		MsgSystemListActivity l = Robolectric
				.buildActivity(MsgSystemListActivity.class, new Intent().putExtra("message", "1")).setup().get();
		ListView lv = rows(l, R.id.lv_msg, 2);
		assertTrue(((SystemMsg) lv.getAdapter().getItem(1)).getContent().startsWith("您邀请的用户"));
		assertEquals("欢迎加入妙想成真", ((SystemMsg) lv.getAdapter().getItem(2)).getContent());
		l.findViewById(R.id.iv_title_left).performClick();
		StandIn.next(l, MainActivity.class);
		assertTrue(l.isFinishing());
	}
}
