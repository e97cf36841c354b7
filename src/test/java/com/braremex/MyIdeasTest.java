/*
 * Checks the idea lists reached from the Mine tab, from OthersActivity and from the entry screens
 * against ideas published through StandIn. Most tests publish more than a page so the first page
 * shows 10 and the rest arrive via load-more after a failed attempt. The helpers cover the
 * repeated steps: ids reads the Idea rows of an adapter, detail taps a row and checks the detail
 * screen and idea_id, joined makes ideas another account comments on and may collect, and pagesOn
 * chains refresh, first page and paging. Lists are checked newest first.
 */
package com.braremex;

import static com.braremex.StandIn.call;
import static com.braremex.StandIn.publish;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.*;
import com.braremex.bean.Idea;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

/** Issue 9, ideas (second half): the "my" lists from Mine and OthersActivity, MyJoinTypeIdeaList, the four entry lists. */
@RunWith(RobolectricTestRunner.class)
public class MyIdeasTest {

	/** The ids of the ideas a pull list shows, in order. */
	private static List<String> ids(View v) {
		// Only Idea items are collected, so the header and footer drop out of the result.
		ListView lv = (ListView) v;
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Idea)
				r.add(((Idea) lv.getAdapter().getItem(i)).getId());
		return r;
	}

	/** Clicks row i (after the header) of lv and checks that a opened detail screen c for idea id. */
	private static Intent detail(Activity a, int lv, int i, Class<?> c, String id) {
		((ListView) a.findViewById(lv)).performItemClick(null, i + 1, 0);
		// The click uses i + 1 because the header sits at position 0; the started screen must be c
		// and carry the idea's id.
		Intent d = StandIn.next(a, c);
		assertEquals(id, d.getStringExtra("idea_id"));
		return d;
	}

	/** Publishes n shares of a's that o joins (comments on) and, if collect, collects. */
	private static void joined(Backend.Account a, Backend.Account o, int n, boolean collect) throws Exception {
		// A comment is what makes o count as joined; collecting is an extra call.
		for (int i = 0; i < n; i++) {
			String id = publish(a, Consts.URL_ADDARTICLE, "参与" + i);
			call(o, Consts.URL_ADDCOMMENT, "article_id", id, "content", "好");
			if (collect)
				call(o, Consts.URL_ARTICLECOLLECT, "article_id", id);
		}
	}

	/** Refreshes pull list lv of a (if refresh), waits for its first page of 10, and pages on past a failed load-more to rows more. */
	private static void pagesOn(Activity a, int lv, boolean refresh, int rows) {
		AbPullListView l = (AbPullListView) a.findViewById(lv);
		// Refresh is needed when data changed after the list first loaded; then the first page
		// must hold 10 ideas and the retried load-more must add rows more.
		if (refresh)
			l.onRefresh();
		StandIn.await(() -> ids(l).size() == 10);
		StandIn.edges(a, l);
		StandIn.loadMoreAfterFailure(l, rows);
	}

	private static MainActivity mine() {
		// Tab 6 is Mine, and ll_idea exists once that tab's view has been built.
		MainActivity m = StandIn.tab(6);
		StandIn.await(() -> m.findViewById(R.id.ll_idea) != null);
		return m;
	}

	@Test
	public void entryListsShowTheirKindPageAndOpenItsDetail() throws Exception {
		Backend.Account a = StandIn.login("13640001001");
		String share = publish(a, Consts.URL_ADDARTICLE, "源1001");
		// Index k pairs the publish URL, list screen, detail screen and the URL that reads page 2;
		// the fourth kind publishes crowd projects tied to the share by article_id.
		String[] urls = { Consts.URL_ADDARTICLE, Consts.URL_AddCrowd, Consts.URL_AddTender, Consts.URL_AddCrowd };
		Class<?>[] lists = { IdeaShareListActivity.class, IdeaCrowFundingListActivity.class, IdeaTenderListActivity.class,
				IdeaRealizeListActivity.class };
		Class<?>[] details = { IdeaDetail1Activity.class, IdeaDetail3Activity.class, IdeaDetail2Activity.class,
				IdeaDetail3Activity.class };
		String[] gets = { Consts.URL_ARTICLE, Consts.URL_GetTender, Consts.URL_GetTender, Consts.URL_GetRealize };
		String[][] ids = new String[4][11];
		for (int k = 0; k < 4; k++)
			for (int n = 0; n < 11; n++)
				ids[k][n] = k == 3 ? publish(a, urls[k], "实现" + n, "article_id", share) : publish(a, urls[k], k + "类" + n);
		for (int k = 0; k < 4; k++) {
			// article_type is k + 1, so 1 for shares up to 4 for the realize list.
			String type = "" + (k + 1), newest = ids[k][10], oldest = ids[k][0];
			Activity l = Robolectric.buildActivity(lists[k].asSubclass(Activity.class), new Intent().putExtra("title", "标题" + k))
					.setup().get();
			AbPullListView lv = (AbPullListView) l.findViewById(R.id.lv_search);
			StandIn.await(() -> ids(lv).size() == 10 && ids(lv).get(0).equals(newest));
			assertEquals("标题" + k, StandIn.text(l, R.id.tv_title_middle));
			StandIn.edges(l, lv);
			// The expected page-2 row count comes from the backend's own page-2 reply for that
			// type, not a fixed 1.
			StandIn.loadMoreAfterFailure(lv, call(a, gets[k], "article_type", type, "page", "2").getJSONArray("items").length());
			assertTrue(ids(lv).contains(oldest));
			// Positions 1 to count - 2 skip header and footer, and every row must match the list's
			// type.
			for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
				assertEquals(type, ((Idea) lv.getAdapter().getItem(i)).getArticle_type());
			detail(l, R.id.lv_search, ids(lv).indexOf(oldest), details[k], oldest);
		}
	}

	@Test
	public void othersScreenListsTheirIdeasJoinedAndCollected() throws Exception {
		Backend.Account o = StandIn.login("13640002001"), a = StandIn.login("13640002002");
		// The third login leaves another account signed in while o's lists are viewed.
		StandIn.login("13640002003");
		String[] mine = new String[11];
		// Ten shares and then a tender put the tender first and the oldest share on page 2.
		for (int i = 0; i < 10; i++)
			mine[i] = publish(o, Consts.URL_ADDARTICLE, "Ta的" + i);
		mine[10] = publish(o, Consts.URL_AddTender, "Ta招标");
		String x = publish(a, Consts.URL_ADDARTICLE, "参与2002"), y = publish(a, Consts.URL_AddCrowd, "收藏2002");
		call(o, Consts.URL_ADDCOMMENT, "article_id", x, "content", "好");
		call(o, Consts.URL_ADDCOMMENT, "article_id", y, "content", "好");
		call(o, Consts.URL_ARTICLECOLLECT, "article_id", y);
		// Ten more collected shares plus y make 11 collected ideas, so y, the oldest, lands on
		// page 2 at index 10.
		for (int i = 0; i < 10; i++)
			call(o, Consts.URL_ARTICLECOLLECT, "article_id", publish(a, Consts.URL_ADDARTICLE, "收藏2002-" + i));
		OthersActivity p = Robolectric.buildActivity(OthersActivity.class, new Intent().putExtra("uid", "" + o.id)).setup().get();
		StandIn.await(() -> "13640002001".equals(StandIn.text(p, R.id.tv_name)));

		p.findViewById(R.id.ll_idea).performClick();
		MyIdeaActivity m = StandIn.start(p, MyIdeaActivity.class);
		assertEquals("Ta的项目", StandIn.text(m, R.id.tv_title_middle));
		AbPullListView lv = (AbPullListView) m.findViewById(R.id.lv_search);
		StandIn.await(() -> ids(lv).size() == 10);
		StandIn.edges(m, lv);
		StandIn.loadMoreAfterFailure(lv, 1);
		assertEquals(mine[0], ids(lv).get(10));
		// Row 0 is the tender, which opens IdeaDetail2Activity with is_tender 0.
		assertEquals("0", detail(m, R.id.lv_search, 0, IdeaDetail2Activity.class, mine[10]).getStringExtra("is_tender"));

		p.findViewById(R.id.ll_join).performClick();
		JoinIdeaActivity j = StandIn.start(p, JoinIdeaActivity.class);
		// o joined x and then y, so y comes first.
		StandIn.await(() -> ids(j.findViewById(R.id.lv_search)).equals(asList(y, x)));
		detail(j, R.id.lv_search, 1, IdeaDetail1Activity.class, x);
		// Nine more joins make 11, so after a refresh page 2 brings 1.
		joined(a, o, 9, false);
		pagesOn(j, R.id.lv_search, true, 1);
		p.findViewById(R.id.ll_attent).performClick();
		AttentionIdeaActivity c = StandIn.start(p, AttentionIdeaActivity.class);
		AbPullListView cl = (AbPullListView) c.findViewById(R.id.lv_search);
		StandIn.await(() -> ids(cl).size() == 10);
		StandIn.edges(c, cl);
		StandIn.loadMoreAfterFailure(cl, 1);
		assertEquals(y, ids(cl).get(10));
		detail(c, R.id.lv_search, 10, IdeaDetail3Activity.class, y);
		// Opened with no extras, MyIdeaActivity finishes at once.
		assertTrue(Robolectric.buildActivity(MyIdeaActivity.class).setup().get().isFinishing());
	}

	@Test
	public void mineListsJoinedAndCollectedIdeasByKind() throws Exception {
		// me, signed in last, joins s1, s2, t and c and collects s1, t, c and the realize project
		// r.
		Backend.Account a = StandIn.login("13640003001"), me = StandIn.login("13640003002");
		String s1 = publish(a, Consts.URL_ADDARTICLE, "分享1"), s2 = publish(a, Consts.URL_ADDARTICLE, "分享2"),
				t = publish(a, Consts.URL_AddTender, "招标"), c = publish(a, Consts.URL_AddCrowd, "众筹"),
				r = publish(a, Consts.URL_AddCrowd, "实现", "article_id", s1);
		for (String id : new String[] { s1, s2, t, c })
			call(me, Consts.URL_ADDCOMMENT, "article_id", id, "content", "好");
		for (String id : new String[] { s1, t, c, r })
			call(me, Consts.URL_ARTICLECOLLECT, "article_id", id);
		MainActivity main = mine();
		main.findViewById(R.id.ll_join).performClick();
		NewMyJoinIdeaActivity j = StandIn.start(main, NewMyJoinIdeaActivity.class);
		assertEquals("我参与的项目", StandIn.text(j, R.id.tv_title_middle));
		// The lists lv_1 to lv_3 are switched by tv_1 to tv_3 and the unselected ones are hidden;
		// here lv_1 holds shares, lv_2 tenders and lv_3 crowd projects.
		StandIn.await(() -> ids(j.findViewById(R.id.lv_1)).equals(asList(s2, s1)));
		j.findViewById(R.id.tv_2).performClick();
		assertEquals(View.INVISIBLE, j.findViewById(R.id.lv_1).getVisibility());
		StandIn.await(() -> ids(j.findViewById(R.id.lv_2)).equals(asList(t)));
		j.findViewById(R.id.tv_3).performClick();
		StandIn.await(() -> ids(j.findViewById(R.id.lv_3)).equals(asList(c)));
		((ListView) j.findViewById(R.id.lv_2)).performItemClick(null, 1, 0);
		IntentForResult d = shadowOf(j).getNextStartedActivityForResult();
		assertEquals(IdeaDetail2Activity.class.getName(), d.intent.getComponent().getClassName());
		assertEquals(t, d.intent.getStringExtra("idea_id"));
		// The tender tab starts its detail for a result with request code 102.
		assertEquals(102, d.requestCode);

		main.findViewById(R.id.ll_attent).performClick();
		NewMyAttentionIdeaActivity f = StandIn.start(main, NewMyAttentionIdeaActivity.class);
		StandIn.await(() -> ids(f.findViewById(R.id.lv_1)).equals(asList(s1)));
		f.findViewById(R.id.tv_3).performClick();
		StandIn.await(() -> ids(f.findViewById(R.id.lv_3)).equals(asList(r, c)));
		((ListView) f.findViewById(R.id.lv_3)).performItemClick(null, 2, 0);
		d = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(IdeaDetail3Activity.class.getName(), d.intent.getComponent().getClassName());
		assertEquals(c, d.intent.getStringExtra("idea_id"));
		// posion carries the tapped row's index, 1 for c at position 2.
		assertEquals(1, d.intent.getIntExtra("posion", -1));
		// Ten more joined and collected shares give 12 joined and 11 collected shares, so page 2
		// brings 2 and 1 rows.
		joined(a, me, 10, true);
		j.findViewById(R.id.tv_1).performClick();
		pagesOn(j, R.id.lv_1, true, 2);
		f.findViewById(R.id.tv_1).performClick();
		pagesOn(f, R.id.lv_1, true, 1);
	}

	@Test
	public void mineIdeasSwitchesToTheTabJustPublishedTo() throws Exception {
		Backend.Account me = StandIn.login("13640004001");
		MainActivity main = mine();
		main.findViewById(R.id.ll_idea).performClick();
		ActivityController<NewMyIdeaActivity> c = Robolectric
				.buildActivity(NewMyIdeaActivity.class, StandIn.next(main, NewMyIdeaActivity.class)).setup();
		NewMyIdeaActivity n = c.get();
		assertEquals("我发布的项目", StandIn.text(n, R.id.tv_title_middle));
		// An empty view is set once the first, empty load ends.
		StandIn.await(() -> ((ListView) n.findViewById(R.id.lv_1)).getEmptyView() != null);
		String[] t = new String[11];
		for (int i = 0; i < 11; i++)
			t[i] = publish(me, Consts.URL_AddTender, "找人" + i);
		// Pausing and resuming with EDIT set to 2 must switch the screen to the tender tab, load
		// it, and reset EDIT to 0.
		c.pause();
		SPUtils.put(n, "EDIT", "2");
		c.resume();
		AbPullListView lv = (AbPullListView) n.findViewById(R.id.lv_2);
		StandIn.await(() -> ids(lv).size() == 10 && ids(lv).get(0).equals(t[10]));
		StandIn.loadMoreAfterFailure(lv, 1);
		assertEquals(t[0], ids(lv).get(10));
		assertEquals(View.VISIBLE, n.findViewById(R.id.lv_2).getVisibility());
		assertEquals(View.INVISIBLE, n.findViewById(R.id.lv_1).getVisibility());
		assertEquals("0", SPUtils.get(n, "EDIT", ""));
		for (int i = 0; i < 11; i++)
			publish(me, Consts.URL_ADDARTICLE, "分享" + i);
		n.findViewById(R.id.tv_1).performClick();
		// The shares were published after lv_1 first loaded empty; tapping tv_1 loads them with no
		// refresh.
		pagesOn(n, R.id.lv_1, false, 1);
	}

	@Test
	public void joinTypeListShowsOwnIdeasOfTheTypeItIsOpenedWith() throws Exception {
		Backend.Account me = StandIn.login("13640005001");
		publish(me, Consts.URL_ADDARTICLE, "分享5001");
		String t1 = publish(me, Consts.URL_AddTender, "找人1"), t2 = publish(me, Consts.URL_AddTender, "找人2");
		MyJoinTypeIdeaListActivity l = Robolectric
				.buildActivity(MyJoinTypeIdeaListActivity.class, new Intent().putExtra("article_type", "3")).setup().get();
		assertEquals("我的找人", StandIn.text(l, R.id.tv_title_middle));
		StandIn.await(() -> ids(l.findViewById(R.id.lv_search)).equals(asList(t2, t1)));
		detail(l, R.id.lv_search, 1, IdeaDetail2Activity.class, t1);
		// Nine more make 11 tenders, leaving 1 for page 2 after the refresh.
		for (int i = 3; i < 12; i++)
			publish(me, Consts.URL_AddTender, "找人" + i);
		pagesOn(l, R.id.lv_search, true, 1);
		// Without article_type the screen finishes.
		assertTrue(Robolectric.buildActivity(MyJoinTypeIdeaListActivity.class).setup().get().isFinishing());
	}
}
