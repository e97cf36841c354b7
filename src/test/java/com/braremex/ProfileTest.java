/*
 * Exercises the profile area: the Mine tab's counts and avatar upload, MyInfoActivity with its
 * editor screens, another user's page with follow and unfollow, and the following, fans, search
 * and active-user lists. Backend state such as follows and account info is built through StandIn
 * before any activity starts, and each assertion then compares the screen, SharedPreferences or
 * backend maps against it. Editors are launched by hand from the intent MyInfoActivity started for
 * a result, and their result code and intent are fed back through receiveResult, which is how the
 * edited value returns. The list tests share the rows helper, which keeps only UserOther items so
 * header and footer entries do not shift the indexes.
 */
package com.braremex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Backend;

import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.ActiveUserActivity;
import com.braremex.activity.AllUserActivity;
import com.braremex.activity.AttentionUserActivity;
import com.braremex.activity.FansUserActivity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.MyInfoActivity;
import com.braremex.activity.OccupationActivity;
import com.braremex.activity.OthersActivity;
import com.braremex.activity.R;
import com.braremex.activity.Text2Activity;
import com.braremex.activity.TextActivity;
import com.braremex.bean.UserOther;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;

/** Issue 9, profile: Mine_Fragment, MyInfoActivity and its editors, OthersActivity and the user lists. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void mineShowsServerCountsAndUploadsAnAvatar() throws Exception {
		// f1 and f2 follow me and me follows f1, so the tab should show 2 fans, 1 followed account
		// and 1 idea from the single published article.
		Backend.Account f1 = StandIn.user("13620000102"), f2 = StandIn.user("13620000103"), me = StandIn.login("13620000101");
		StandIn.follow(f1, me);
		StandIn.follow(f2, me);
		StandIn.follow(me, f1);
		StandIn.publish(me, Consts.URL_ADDARTICLE, "t");
		MainActivity main = StandIn.tab(6);
		StandIn.await(() -> "2".equals(StandIn.text(main, R.id.tv_fans_num)));
		assertEquals("1", StandIn.text(main, R.id.tv_attention_num));
		assertEquals("1", StandIn.text(main, R.id.tv_idea_num));

		main.findViewById(R.id.civ_avatar).performClick();
		// Takes the dialog's negative button, which is the one that leads to the gallery pick; the
		// main looper is then idled so the queued start of the pick activity takes place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A cancelled pick must leave the stored avatar empty, so no upload happens without a
		// picture.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", SPUtils.get(main, "avatar", ""));
		Bitmap photo = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Returns a 128 by 128 red bitmap in the data extra; success is judged by the avatar URL
		// saved in preferences matching the backend's account info.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		StandIn.toast("头像修改成功");
		String url = (String) SPUtils.get(main, "avatar", "");
		assertEquals(me.info.getString("avatar"), url);
		// The bytes served at the new avatar URL must be the same as those of the local head image
		// file under the SD card path.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(StringUtils.getSDCard() + "bigideas_headimg.jpg")), in.readAllBytes());
		}
	}

	/** Taps a MyInfoActivity row, types value into the editor it opens, confirms and hands the result back. */
	private static void edit(Activity info, int row, Class<? extends Activity> editor, String value) {
		// Reads the editor's own result code and result intent after its OK tap, so an editor that
		// rejects input passes its result back unchanged.
		info.findViewById(row).performClick();
		IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
		Activity e = Robolectric.buildActivity(editor, r.intent).setup().get();
		StandIn.type(e, R.id.et_text, value);
		e.findViewById(R.id.bt_ok).performClick();
		shadowOf(info).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	@Test
	public void myInfoEditsAreSavedAndShown() throws Exception {
		Backend.Account me = StandIn.login("13620000201");
		MyInfoActivity info = Robolectric.setupActivity(MyInfoActivity.class);
		assertEquals("13620000201", StandIn.text(info, R.id.tv_name));
		// An empty name must be rejected in the editor with the empty-input toast.
		edit(info, R.id.ll_name, TextActivity.class, "");
		assertEquals("输入为空!", ShadowToast.getTextOfLatestToast());
		// Offline, the description edit must report a failed change and the occupation screen a
		// connection failure; both are checked before any online edit.
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			edit(info, R.id.ll_depict, Text2Activity.class, "不在线");
			StandIn.toast("修改失败");
			Robolectric.setupActivity(OccupationActivity.class);
			StandIn.failed("连接失败");
		}));
		// The surrounding spaces are expected to be trimmed, since the backend must later hold
		// exactly 小刘.
		edit(info, R.id.ll_name, TextActivity.class, " 小刘 ");
		edit(info, R.id.ll_depict, Text2Activity.class, "做木工的");
		info.findViewById(R.id.ll_vocation).performClick();
		IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
		OccupationActivity occ = Robolectric.buildActivity(OccupationActivity.class, r.intent).setup().get();
		ViewGroup right = occ.findViewById(R.id.ll_container_items_right);
		StandIn.await(() -> right.getChildCount() > 0);
		// Picks the first occupation on the right-hand column and remembers its label, because the
		// list content comes from the server.
		String job = StandIn.text(right.getChildAt(0), R.id.tv_name);
		right.getChildAt(0).performClick();
		shadowOf(info).receiveResult(r.intent, shadowOf(occ).getResultCode(), shadowOf(occ).getResultIntent());
		info.findViewById(R.id.ll_gender).performClick();
		// The gender choice lives in a popup window, so its female button is found through the
		// application's latest popup rather than the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_female).performClick();
		// Female is stored as sex "0"; all four edits are awaited together because each reaches
		// the backend on its own request.
		StandIn.await(() -> "0".equals(me.info.optString("sex")) && job.equals(me.info.optString("occupation_name"))
				&& "小刘".equals(me.info.optString("nickname")) && "做木工的".equals(me.info.optString("introduction")));

		MyInfoActivity again = Robolectric.setupActivity(MyInfoActivity.class);
		// A new MyInfoActivity must show all four saved values, joined here with spaces into a
		// single string to compare.
		assertEquals("小刘 女 " + job + " 做木工的", StandIn.text(again, R.id.tv_name) + " " + StandIn.text(again, R.id.tv_gender) + " "
				+ StandIn.text(again, R.id.tv_vocation) + " " + StandIn.text(again, R.id.tv_depict));
		// After the account logs in elsewhere, the next edit must end in an authentication failure
		// toast.
		StandIn.loginElsewhere(me);
		StandIn.threadsEnd(() -> {
			edit(again, R.id.ll_city, TextActivity.class, "杭州");
			StandIn.toast("认证失败");
		});
	}

	@Test
	public void othersPageShowsCountsAndFollowsThenUnfollows() throws Exception {
		Backend b = StandIn.backend();
		Backend.Account me = StandIn.user("13620000301"), o = StandIn.user("13620000302"), f = StandIn.user("13620000303");
		StandIn.login(o);
		StandIn.call(o, Consts.URL_ARTICLECOLLECT, "article_id", StandIn.publish(o, Consts.URL_ADDARTICLE, "t"));
		StandIn.follow(o, me, f);
		StandIn.login(me);
		OthersActivity p = Robolectric.buildActivity(OthersActivity.class, new Intent().putExtra("uid", "" + o.id)).setup().get();
		StandIn.await(() -> "13620000302".equals(StandIn.text(p, R.id.tv_name)));
		// o published one article and collected it, and follows me and f, while nobody follows o,
		// giving idea 1, following 2, fans 0 and collected 1 in that order.
		assertEquals("1 2 0 1", StandIn.text(p, R.id.tv_idea_num) + " " + StandIn.text(p, R.id.tv_attention_num) + " "
				+ StandIn.text(p, R.id.tv_fans_num) + " " + StandIn.text(p, R.id.tv_attent));
		assertEquals("关注", StandIn.text(p, R.id.tv_attention));
		p.findViewById(R.id.tv_attention).performClick();
		StandIn.await(() -> "已关注".equals(StandIn.text(p, R.id.tv_attention)));
		// Follows are stored as "follower>followed" strings, so this checks that me now follows o.
		assertTrue(b.follows.contains(me.id + ">" + o.id));
		p.findViewById(R.id.tv_attention).performClick();
		StandIn.await(() -> "关注".equals(StandIn.text(p, R.id.tv_attention)));
		assertFalse(b.follows.contains(me.id + ">" + o.id));

		// On one's own page the follow button must refuse with a toast and keep its label.
		OthersActivity self = Robolectric.buildActivity(OthersActivity.class, new Intent().putExtra("uid", "" + me.id)).setup().get();
		StandIn.await(() -> "13620000301".equals(StandIn.text(self, R.id.tv_name)));
		self.findViewById(R.id.tv_attention).performClick();
		StandIn.toast("不能关注自己");
		assertEquals("关注", StandIn.text(self, R.id.tv_attention));
	}

	/** A profile that failed to load closes its dialog, says so, and its buttons then do nothing. */
	@Test
	public void othersPageThatFailedToLoadSaysSoAndIgnoresTaps() {
		Backend.Account o = StandIn.user("13620000311");
		StandIn.login("13620000312");
		// A one-element array holds the activity because it is assigned inside the lambda, where a
		// local would have to be effectively final.
		OthersActivity[] p = new OthersActivity[1];
		StandIn.offline(() -> {
			p[0] = Robolectric.buildActivity(OthersActivity.class, new Intent().putExtra("uid", "" + o.id)).setup().get();
			StandIn.failed("链接失败");
		});
		// Taps every button and row that would normally open another screen or send a request;
		// none of them may start an activity.
		for (int id : new int[] { R.id.tv_attention, R.id.tv_chat, R.id.ll_idea, R.id.ll_attention, R.id.ll_fans, R.id.ll_join,
				R.id.ll_attent })
			p[0].findViewById(id).performClick();
		assertNull(shadowOf(p[0]).getNextStartedActivity());
	}

	/**
	 * Keeps only UserOther items, so headers, footers and load-more rows are skipped and index 0
	 * is always the first user.
	 */
	private static List<UserOther> rows(ListView lv) {
		List<UserOther> l = new ArrayList<UserOther>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof UserOther)
				l.add((UserOther) lv.getAdapter().getItem(i));
		return l;
	}

	@Test
	public void followingAndFansListsFollowFromARow() {
		Backend b = StandIn.backend();
		Backend.Account me = StandIn.user("13620000401"), u1 = StandIn.user("13620000402"), u2 = StandIn.user("13620000403"),
				u3 = StandIn.user("13620000404");
		// me follows u1 and u2, and u1 and u3 follow me, so both lists hold two users; among the
		// fans only u1 is already followed back.
		StandIn.follow(me, u1, u2);
		StandIn.follow(u1, me);
		StandIn.follow(u3, me);
		StandIn.login(me);
		Intent mine = new Intent().putExtra("uid", "" + me.id);
		ListView att = Robolectric.buildActivity(AttentionUserActivity.class, mine).setup().get().findViewById(R.id.lv_user);
		StandIn.await(() -> rows(att).size() == 2);
		assertEquals("13620000402 13620000403", rows(att).get(0).getNickname() + " " + rows(att).get(1).getNickname());

		FansUserActivity fans = Robolectric.buildActivity(FansUserActivity.class, mine).setup().get();
		ListView lv = fans.findViewById(R.id.lv_user);
		StandIn.await(() -> rows(lv).size() == 2);
		// Adapter position 2 is the second user, u3, because one non-user item comes first;
		// rows(lv).get(1) names the same user.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("已关注", StandIn.text(lv.getAdapter().getView(1, null, lv), R.id.tv_attention));
		assertEquals(u3.id + " 关注", rows(lv).get(1).getUid() + " " + StandIn.text(row, R.id.tv_attention));
		row.findViewById(R.id.tv_attention).performClick();
		// Following from the row must flip that user's is_attention to "1" and add me>u3 to the
		// backend.
		StandIn.await(() -> "1".equals(rows(lv).get(1).getIs_attention()));
		assertTrue(b.follows.contains(me.id + ">" + u3.id));
		// Position 1 is u1, already followed, so this tap unfollows and must set its is_attention
		// to "0".
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_attention).performClick();
		StandIn.await(() -> "0".equals(rows(lv).get(0).getIs_attention()));
		assertFalse(b.follows.contains(me.id + ">" + u1.id));
		lv.performItemClick(row, 2, 0);
		assertEquals("" + u3.id, shadowOf(fans).getNextStartedActivity().getStringExtra("uid"));
	}

	@Test
	public void followingAndFansListsAskAgainForAPageThatFailed() {
		Backend.Account me = StandIn.user("13620000601");
		// Creates eleven users, 10 to 20, each both followed by and following me, so each list has
		// a full first page of 10 and one more row on the next page.
		for (int i = 10; i < 21; i++) {
			Backend.Account u = StandIn.user("136200006" + i);
			StandIn.follow(me, u);
			StandIn.follow(u, me);
		}
		StandIn.login(me);
		Intent mine = new Intent().putExtra("uid", "" + me.id);
		for (Class<? extends Activity> c : Arrays.asList(AttentionUserActivity.class, FansUserActivity.class)) {
			Activity l = Robolectric.buildActivity(c, mine).setup().get();
			AbPullListView lv = l.findViewById(R.id.lv_user);
			StandIn.await(() -> rows(lv).size() == 10);
			StandIn.edges(l, lv);
			StandIn.loadMoreAfterFailure(lv, 1);
		}
	}

	@Test
	public void allUsersSearchPagesAndActiveUsersList() {
		Backend b = StandIn.backend();
		Backend.Account me = StandIn.user("13620000501");
		synchronized (b) {
			// Gives twelve users nicknames 搜友10 to 搜友21 inside the backend lock; a search for 搜友
			// then has a first page of 10 and a second page of 2.
			for (int i = 10; i < 22; i++)
				Backend.put(StandIn.user("136200005" + i).info, "nickname", "搜友" + i);
		}
		StandIn.login(me);
		AllUserActivity all = Robolectric.buildActivity(AllUserActivity.class, new Intent().putExtra("keyword", "搜友")).setup().get();
		AbPullListView lv = all.findViewById(R.id.lv_user);
		StandIn.await(() -> rows(lv).size() == 10);
		StandIn.edges(all, lv);
		StandIn.loadMoreAfterFailure(lv, 2);
		// The first and twelfth rows must be the lowest and highest numbered users, so the pages
		// arrive in order without gaps or duplicates.
		assertEquals("搜友10 搜友21", rows(lv).get(0).getNickname() + " " + rows(lv).get(11).getNickname());

		ActiveUserActivity active = Robolectric.setupActivity(ActiveUserActivity.class);
		AbPullListView act = active.findViewById(R.id.lv_user);
		StandIn.await(() -> rows(act).size() == 10);
		StandIn.edges(active, act);
		// The active-user list must never include the logged-in user.
		for (UserOther u : rows(act))
			assertNotEquals("" + me.id, u.getUid());
		// The second page should hold every account except me and the first ten, capped at a page
		// of 10; with 25 accounts that is min(10, 14) = 10.
		StandIn.loadMoreAfterFailure(act, Math.min(10, b.accounts.size() - 11));
	}
}
