package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.Backend;

import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail2Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.NewMyIdeaActivity;
import com.braremex.activity.PayWayJoin2Activity;
import com.braremex.activity.R;
import com.braremex.activity.ReportActivity;
import com.braremex.activity.ReturnListActivity;
import com.braremex.activity.SearchTypeActivity;
import com.braremex.bean.Idea;
import com.braremex.utils.Consts;

/** Issue 7: the idea detail screens. */
@RunWith(RobolectricTestRunner.class)
public class IdeaDetailTest {

	/** Opens in c, as a fresh reader, the idea a fresh author published under title. */
	private static <T extends Activity> T read(Class<T> c, String url, String title, String author, String reader) throws Exception {
		String id = StandIn.publish(StandIn.login(author), url, title);
		StandIn.login(reader);
		return StandIn.open(c, id, title);
	}

	/** Opens the more menu and taps one of its items. */
	private static void more(Activity d, int item) {
		d.findViewById(R.id.iv_title_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void opensEachKindFromAList() throws Exception {
		Backend.Account a = StandIn.login("13900007001");
		String share = StandIn.publish(a, Consts.URL_ADDARTICLE, "分享7001");
		String[] ids = { share, StandIn.publish(a, Consts.URL_AddCrowd, "众筹7001"), StandIn.publish(a, Consts.URL_AddTender, "招标7001"),
				StandIn.publish(a, Consts.URL_AddCrowd, "实现7001", "article_id", share) };
		Class<?>[] screens = { IdeaDetail1Activity.class, IdeaDetail3Activity.class, IdeaDetail2Activity.class,
				IdeaDetail3Activity.class };
		String[] titles = { "分享7001", "众筹7001", "招标7001", "实现7001" };
		SearchTypeActivity list = Robolectric.buildActivity(SearchTypeActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_search);
		StandIn.await(() -> lv.getAdapter().getCount() > 5);
		Activity d = null;
		int opened = 0;
		for (int k = 0; k < 4; k++)
			for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
				if (ids[k].equals(((Idea) lv.getAdapter().getItem(i)).getId())) {
					lv.performItemClick(null, i, 0);
					d = StandIn.loaded(StandIn.start(list, screens[k].asSubclass(Activity.class)), titles[k]);
					opened++;
				}
		assertEquals(4, opened);
		assertEquals("实现", StandIn.text(d, R.id.tv_title_middle));
		assertEquals("目标¥100  已筹¥0  0次支持  剩余30天", StandIn.text(d, R.id.tv_info));
	}

	@Test
	public void commentShowsUnderTheIdea() throws Exception {
		IdeaDetail1Activity d = read(IdeaDetail1Activity.class, Consts.URL_ADDARTICLE, "评论7011", "13900007011", "13900007012");
		StandIn.type(d, R.id.et_comment, "好主意");
		d.findViewById(R.id.tv_send).performClick();
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.ll_comment);
		StandIn.await(() -> rows.getChildCount() == 1);
		assertEquals("好主意", StandIn.text(rows.getChildAt(0), R.id.tv_row_content));
		assertEquals("评论(1)", StandIn.text(d, R.id.tv_comment_num));
	}

	@Test
	public void collectTogglesAndShows() throws Exception {
		IdeaDetail2Activity d = read(IdeaDetail2Activity.class, Consts.URL_AddTender, "收藏7021", "13900007021", "13900007022");
		d.findViewById(R.id.tv_collect).performClick();
		StandIn.await(() -> "已收藏".equals(StandIn.text(d, R.id.tv_collect)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportFromTheMoreMenu() throws Exception {
		IdeaDetail1Activity d = read(IdeaDetail1Activity.class, Consts.URL_ADDARTICLE, "举报7031", "13900007031", "13900007032");
		more(d, R.id.layout_report);
		ReportActivity r = StandIn.start(d, ReportActivity.class);
		StandIn.await(() -> !StandIn.text(r, R.id.tv_report1).isEmpty());
		StandIn.threadsEnd(() -> {
			r.findViewById(R.id.tv_report1).performClick();
			StandIn.toast("举报成功");
		});
	}

	@Test
	public void authorDeletesAndTheListDropsTheRow() throws Exception {
		Backend.Account a = StandIn.login("13900007041");
		StandIn.publish(a, Consts.URL_ADDARTICLE, "留下7041");
		StandIn.publish(a, Consts.URL_ADDARTICLE, "删除7041");
		NewMyIdeaActivity list = Robolectric
				.buildActivity(NewMyIdeaActivity.class, new Intent().putExtra("uid", "" + a.id)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_1);
		StandIn.await(() -> lv.getAdapter().getCount() == 4);
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		IdeaDetail1Activity d = StandIn.loaded(Robolectric.buildActivity(IdeaDetail1Activity.class, next).setup().get(), "删除7041");
		more(d, R.id.layout_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("留下7041", ((Idea) lv.getAdapter().getItem(1)).getPost_title());
	}

	@Test
	public void backsACrowdfundingProjectFromTheWallet() throws Exception {
		Backend.Account a = StandIn.login("13900007051");
		String id = StandIn.publish(a, Consts.URL_AddCrowd, "众筹7051");
		StandIn.call(a, Consts.URL_AddRender, "article_id", id, "type", "2", "support_return", "感谢信");
		Backend.Account backer = StandIn.login("13900007052");
		StandIn.fund(backer, 50, "654321");
		IdeaDetail3Activity d = StandIn.open(IdeaDetail3Activity.class, id, "众筹7051");
		d.findViewById(R.id.tv_back).performClick();
		StandIn.offline(() -> {
			StandIn.start(d, ReturnListActivity.class);
			StandIn.failed("链接失败");
		});
		d.findViewById(R.id.tv_back).performClick();
		ReturnListActivity tiers = StandIn.start(d, ReturnListActivity.class);
		ListView lv = (ListView) tiers.findViewById(R.id.lv_return);
		StandIn.await(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 1, 0);
		tiers.findViewById(R.id.tv_support).performClick();
		PayWayJoin2Activity pay = StandIn.start(tiers, PayWayJoin2Activity.class);
		pay.findViewById(R.id.ll_wallet).performClick();
		pay.findViewById(R.id.tv_pay).performClick();
		StandIn.payPassword("");
		StandIn.failed("请输入支付密码");
		pay.findViewById(R.id.tv_pay).performClick();
		WalletTest.requestEndsFirst(() -> StandIn.payPassword("654321"), "支持成功");
		StandIn.await(pay::isFinishing);
		assertEquals(40, backer.money, 0.001);
		assertEquals(10, a.money, 0.001);
	}
}
