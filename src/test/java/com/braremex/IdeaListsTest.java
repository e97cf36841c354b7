package com.braremex;

import static com.braremex.StandIn.call;
import static com.braremex.StandIn.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;

import backend.Backend;

import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.*;
import com.braremex.bean.Idea;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

/** Issue 9, ideas (first half): the home tabs, the feed, search and the idea lists, support from a row, paging. */
@RunWith(RobolectricTestRunner.class)
public class IdeaListsTest {

	/** The list position of the idea with this id, or -1. */
	private static int row(ListView lv, String id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Idea && id.equals(((Idea) lv.getAdapter().getItem(i)).getId()))
				return i;
		return -1;
	}

	private static String title(ListView lv, int i) {
		return ((Idea) lv.getAdapter().getItem(i)).getPost_title();
	}

	/** A load-more on lv that fails, then one that adds the next page of route url as a sees it (checked by its first idea). */
	private static void nextPageAfterFailure(AbPullListView lv, Backend.Account a, String url) throws Exception {
		int first = lv.getAdapter().getCount() - lv.getFooterViewsCount();
		JSONArray page = call(a, url, "page", "" + ((first - lv.getHeaderViewsCount()) / 10 + 1)).getJSONArray("items");
		StandIn.loadMoreAfterFailure(lv, page.length());
		assertEquals(page.getJSONObject(0).getString("id"), ((Idea) lv.getAdapter().getItem(first)).getId());
	}

	private static View find(View v, Class<?> c) {
		for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null)
				return f;
		}
		return c.isInstance(v) ? v : null;
	}

	@Test
	public void homeShowsBannerEntryListsCategoriesAndHotList() throws Exception {
		Backend.Account a = StandIn.login("13630001001");
		for (int i = 0; i < 9; i++)
			publish(a, Consts.URL_ADDARTICLE, "热门1001-" + i);
		String share = publish(a, Consts.URL_ADDARTICLE, "热门1001", "interest_type", "5");
		for (int i = 0; i < 5; i++)
			call(a, Consts.URL_ADDCOMMENT, "article_id", share, "content", "顶");
		String newest = publish(a, Consts.URL_ADDARTICLE, "横幅1001");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AbPullListView hot = (AbPullListView) main.findViewById(R.id.lv_hot);
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.layout_bannerFrame);
		StandIn.await(() -> row(hot, share) > 1 && banner.getChildCount() > 0);
		TextView pull = (TextView) hot.getAdapter().getView(0, null, hot);
		hot.onRefresh();
		StandIn.await(() -> "下拉刷新".equals(pull.getText().toString()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, banner.getChildCount());
		hot.performItemClick(null, 1, 0);
		hot.performItemClick(null, hot.getAdapter().getCount() - 1, 0);
		assertNull(shadowOf(main).peekNextStartedActivity());
		nextPageAfterFailure(hot, a, Consts.URL_ARTICLEHOT);
		hot.performItemClick(null, row(hot, share), 0);
		assertEquals(share, StandIn.next(main, IdeaDetail1Activity.class).getStringExtra("idea_id"));
		((ViewPager) find(banner, ViewPager.class)).getChildAt(0).performClick();
		assertEquals(newest, StandIn.next(main, IdeaDetail1Activity.class).getStringExtra("idea_id"));

		View header = hot.getAdapter().getView(1, null, hot);
		int[] entries = { R.id.iv_discussion, R.id.iv_invite, R.id.iv_crowfunding, R.id.iv_achieve };
		Class<?>[] lists = { IdeaShareListActivity.class, IdeaTenderListActivity.class, IdeaCrowFundingListActivity.class,
				IdeaRealizeListActivity.class };
		for (int k = 0; k < 4; k++) {
			header.findViewById(entries[k]).performClick();
			StandIn.next(main, lists[k]);
		}
		((GridView) header.findViewById(R.id.gv_home)).performItemClick(null, 0, 0);
		SearchTypeActivity type = StandIn.start(main, SearchTypeActivity.class);
		ListView lv = (ListView) type.findViewById(R.id.lv_search);
		StandIn.await(() -> row(lv, share) > 0);
		assertEquals("科技", StandIn.text(type, R.id.tv_title_middle));
		assertEquals(-1, row(lv, newest));
	}

	@Test
	public void feedShowsTheIdeasOfFollowedUsers() throws Exception {
		Backend.Account star = StandIn.login("13630003002"), stranger = StandIn.login("13630003003");
		for (int i = 0; i < 9; i++)
			publish(star, Consts.URL_ADDARTICLE, "关注3002-" + i);
		String share = publish(star, Consts.URL_ADDARTICLE, "关注3002"), tender = publish(star, Consts.URL_AddTender, "招标3002");
		String realize = publish(star, Consts.URL_AddCrowd, "实现3002", "article_id", share);
		String other = publish(stranger, Consts.URL_ADDARTICLE, "陌生3003");
		Backend.Account me = StandIn.login("13630003001");
		StandIn.follow(me, star);
		MainActivity main = StandIn.tab(3);
		ListView lv = (ListView) main.findViewById(R.id.lv_dynamic);
		StandIn.await(() -> row(lv, share) > 0 && row(lv, tender) > 0);
		assertEquals(-1, row(lv, other));
		View r = lv.getAdapter().getView(row(lv, tender), null, lv);
		assertEquals("0个申请方案", StandIn.text(r, R.id.tv_1));
		View recycled = lv.getAdapter().getView(row(lv, realize), r, lv);
		assertEquals("¥0/100", StandIn.text(recycled, R.id.tv_1));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_3).getVisibility());
		lv.performItemClick(null, row(lv, tender), 0);
		assertEquals("0", StandIn.next(main, IdeaDetail2Activity.class).getStringExtra("is_tender"));
		StandIn.edges(main, lv);
		nextPageAfterFailure((AbPullListView) lv, me, Consts.URL_Dynamic);
	}

	@Test
	public void aLoginElsewhereSendsTheHomeTabToTheLoginScreen() {
		Backend.Account a = StandIn.login("13630009001");
		StandIn.loginElsewhere(a);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		StandIn.await(main::isFinishing);
		assertEquals("finish", StandIn.next(main, LoginActivity.class).getStringExtra("do"));
		StandIn.toast("账号在其他地方登陆");
		assertEquals("", SPUtils.getuser(main).getAccess_token());
	}

	@Test
	public void secondHomeTabsListEachKindAndShowTheNewTenderAfterPublishing() throws Exception {
		Backend.Account a = StandIn.login("13630002001");
		for (int i = 0; i < 10; i++)
			publish(a, Consts.URL_ADDARTICLE, "分享2001-" + i);
		String share = publish(a, Consts.URL_ADDARTICLE, "分享2001");
		String[] ids = { share, publish(a, Consts.URL_AddTender, "招标2001"), publish(a, Consts.URL_AddCrowd, "众筹2001"),
				publish(a, Consts.URL_AddCrowd, "实现2001", "article_id", share) };
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] tabs = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4 }, lists = { R.id.lv_1, R.id.lv_2, R.id.lv_3, R.id.lv_4 };
		ListView[] lv = new ListView[4];
		for (int k = 0; k < 4; k++) {
			if (k > 0)
				main.findViewById(tabs[k]).performClick();
			ListView l = lv[k] = (ListView) main.findViewById(lists[k]);
			String id = ids[k];
			StandIn.await(() -> row(l, id) > 0);
			StandIn.edges(main, l);
		}
		nextPageAfterFailure((AbPullListView) lv[0], a, Consts.URL_ARTICLE);
		View tender = lv[1].getAdapter().getView(row(lv[1], ids[1]), null, lv[1]);
		View crowd = lv[2].getAdapter().getView(row(lv[2], ids[2]), tender, lv[2]);
		assertEquals("¥100 ¥0", StandIn.text(crowd, R.id.tv_1) + " " + StandIn.text(crowd, R.id.tv_3));
		assertEquals(View.VISIBLE, crowd.findViewById(R.id.tv_5).getVisibility());
		lv[3].performItemClick(null, row(lv[3], ids[3]), 0);
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("1", detail.getStringExtra("idea_start"));
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("data", detail.getIntExtra("posion", -1)));
		assertEquals(-1, row(lv[3], ids[3]));

		main.findViewById(R.id.tv_1).performClick();
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(7).performClick();
		EditActivity e = StandIn.start(main, EditActivity.class);
		e.findViewById(R.id.tv_do).performClick();
		EditDoActivity d = StandIn.start(e, EditDoActivity.class);
		d.findViewById(R.id.tv_tender).performClick();
		int[] fields = { R.id.et_title, R.id.et_content, R.id.et_money, R.id.et_days };
		for (int i = 0; i < 4; i++)
			((EditText) d.findViewById(fields[i])).setText(new String[] { "新招标2001", "内容", "50", "7" }[i]);
		d.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(d::isFinishing);
		c.pause().resume();
		StandIn.await(() -> lv[1].getVisibility() == View.VISIBLE && "新招标2001".equals(title(lv[1], 1)));
	}

	@Test
	public void allIdeasTabPagesOnRefreshesAndOpensItsEntries() throws Exception {
		Backend.Account a = StandIn.login("13630004001");
		for (int i = 0; i < 12; i++)
			publish(a, Consts.URL_ADDARTICLE, "全部4001-" + i);
		MainActivity main = StandIn.tab(2);
		AbPullListView lv = (AbPullListView) main.findViewById(R.id.lv_search);
		StandIn.await(() -> lv.getAdapter().getCount() == 13 && "全部4001-11".equals(title(lv, 2)));
		lv.performItemClick(null, 1, 0);
		assertNull(shadowOf(main).peekNextStartedActivity());
		nextPageAfterFailure(lv, a, Consts.URL_ALLARTICLE);
		assertEquals("全部4001-1 全部4001-0", title(lv, 12) + " " + title(lv, 13));
		String fresh = publish(a, Consts.URL_ADDARTICLE, "全部4001-新");
		lv.onRefresh();
		StandIn.await(() -> lv.getAdapter().getCount() == 13 && row(lv, fresh) == 2);

		main.findViewById(R.id.ll_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.et_search)).setText(" 全部 ");
		main.findViewById(R.id.ll_search).performClick();
		assertEquals("全部", StandIn.next(main, SearchResultActivity.class).getStringExtra("keyword"));
		View header = lv.getAdapter().getView(1, null, lv);
		header.findViewById(R.id.ll_hot).performClick();
		StandIn.next(main, SearchHotIdeaActivity.class);
		header.findViewById(R.id.ll_active).performClick();
		StandIn.next(main, ActiveUserActivity.class);
		header.findViewById(R.id.ll_type).performClick();
		assertEquals("分类浏览", StandIn.next(main, InterestOneActivity.class).getStringExtra("from"));
	}

	@Test
	public void searchShowsUsersAndIdeasAndMoreIdeasPageOn() throws Exception {
		Backend.Account a = StandIn.login("13630005001");
		synchronized (StandIn.backend()) {
			Backend.put(a.info, "nickname", "妙想 5001甲");
			Backend.put(StandIn.user("13630005002").info, "nickname", "妙想 5001乙");
		}
		for (int i = 0; i < 11; i++)
			publish(a, Consts.URL_ADDARTICLE, "妙想 5001-" + i);
		publish(a, Consts.URL_ADDARTICLE, "无关5001");
		StandIn.offline(() -> {
			Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "妙想 5001")).setup();
			StandIn.failed("网络异常");
		});
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "妙想 5001"))
				.setup().get();
		ListView lv = (ListView) r.findViewById(R.id.lv_search);
		View header = lv.getAdapter().getView(0, null, lv);
		ViewGroup users = (ViewGroup) header.findViewById(R.id.ll_user_content);
		StandIn.await(() -> users.getChildCount() == 2 && lv.getAdapter().getCount() == 12);
		assertEquals("妙想 5001乙", StandIn.text(users.getChildAt(1), R.id.tv_name));
		users.getChildAt(0).performClick();
		StandIn.await(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals("" + a.id, StandIn.next(r, OthersActivity.class).getStringExtra("uid"));
		header.findViewById(R.id.tv_idea_more).performClick();
		AllIdeaActivity all = StandIn.start(r, AllIdeaActivity.class);
		AbPullListView more = (AbPullListView) all.findViewById(R.id.lv_search);
		StandIn.await(() -> more.getAdapter().getCount() == 12);
		StandIn.edges(all, more);
		StandIn.loadMoreAfterFailure(more, 1);
		assertEquals("妙想 5001-0", title(more, 11));
	}

	@Test
	public void hotIdeasComeBeforeNewerCoolerOnes() throws Exception {
		Backend.Account a = StandIn.login("13630006001");
		String hot = publish(a, Consts.URL_ADDARTICLE, "热6001"), warm = publish(a, Consts.URL_AddTender, "温6001");
		for (int i = 0; i < 11; i++)
			call(a, Consts.URL_ADDCOMMENT, "article_id", i < 6 ? hot : warm, "content", "好");
		SearchHotIdeaActivity s = Robolectric.setupActivity(SearchHotIdeaActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.lv_search);
		StandIn.await(() -> row(lv, hot) > 0 && row(lv, warm) > 0);
		assertTrue(row(lv, hot) < row(lv, warm));
		for (int i = 0; i < 11; i++)
			publish(a, Consts.URL_ADDARTICLE, "热榜6001-" + i);
		SearchHotIdeaActivity k = Robolectric.buildActivity(SearchHotIdeaActivity.class, new Intent().putExtra("keyword", "热榜6001"))
				.setup().get();
		AbPullListView more = (AbPullListView) k.findViewById(R.id.lv_search);
		StandIn.await(() -> more.getAdapter().getCount() == 12);
		StandIn.edges(k, more);
		StandIn.loadMoreAfterFailure(more, 1);
		assertEquals("热榜6001-0", title(more, 11));
	}

	@Test
	public void aCategoryPickOpensItsList() throws Exception {
		StandIn.backend();
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			Robolectric.buildActivity(InterestOneActivity.class, new Intent().putExtra("from", "分类浏览")).setup();
			StandIn.failed("连接失败");
		}));
		InterestOneActivity i = Robolectric.buildActivity(InterestOneActivity.class, new Intent().putExtra("from", "分类浏览"))
				.setup().get();
		ViewGroup right = (ViewGroup) i.findViewById(R.id.ll_container_items_right);
		StandIn.await(() -> right.getChildCount() > 0);
		right.getChildAt(0).performClick();
		assertTrue(i.isFinishing());
		Intent t = StandIn.next(i, SearchTypeActivity.class);
		assertEquals("科技 5", t.getStringExtra("title") + " " + t.getStringExtra("interest_type"));
		Backend.Account a = StandIn.login("13630007001");
		for (int n = 0; n < 11; n++)
			publish(a, Consts.URL_ADDARTICLE, "科技7001-" + n, "interest_type", "5");
		int rows = call(a, Consts.URL_ARTICLESORT, "page", "2", "interest_type", "5").getJSONArray("items").length();
		SearchTypeActivity type = Robolectric.buildActivity(SearchTypeActivity.class, t).setup().get();
		AbPullListView lv = (AbPullListView) type.findViewById(R.id.lv_search);
		StandIn.await(() -> lv.getAdapter().getCount() == 12);
		StandIn.edges(type, lv);
		StandIn.loadMoreAfterFailure(lv, rows);
	}

	@Test
	public void supportFromARowCountsAndASecondVoteGoesAsTheServerSays() throws Exception {
		String id = publish(StandIn.login("13630008001"), Consts.URL_ADDARTICLE, "赞8001");
		IdeaShareListActivity s = Robolectric.buildActivity(IdeaShareListActivity.class, new Intent().putExtra("title", "妙想"))
				.setup().get();
		ListView lv = (ListView) s.findViewById(R.id.lv_search);
		StandIn.await(() -> row(lv, id) > 0);
		Idea idea = (Idea) lv.getAdapter().getItem(row(lv, id));
		View r = lv.getAdapter().getView(row(lv, id), null, lv);
		StandIn.threadsEnd(() -> {
			r.findViewById(R.id.ll_support).performClick();
			StandIn.await(() -> "1".equals(idea.getSupport_count()) && "1".equals(idea.getIs_support()));
		});
		View shown = lv.getAdapter().getView(row(lv, id), null, lv);
		assertEquals("1", StandIn.text(shown, R.id.tv_support_num));
		StandIn.threadsEnd(() -> {
			r.findViewById(R.id.ll_oppose).performClick();
			StandIn.toast("您已经赞过了");
		});
		assertEquals("0", idea.getUnsupport_count());
		r.findViewById(R.id.ll_support).performClick();
		StandIn.await(() -> "0".equals(idea.getSupport_count()) && "0".equals(idea.getIs_support()));
	}
}
