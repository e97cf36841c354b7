package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

	/** Posts to the stand-in as a's client would; returns the reply. */
	static JSONObject call(Backend.Account a, String url, String... kv) throws Exception {
		HttpPost post = new HttpPost(url + a.token);
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		post.setEntity(new UrlEncodedFormEntity(l, "UTF-8"));
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
	}

	static String publish(Backend.Account a, String url, String title, String... kv) throws Exception {
		String[] all = new String[kv.length + 6];
		System.arraycopy(new String[] { "post_title", title, "post_content", title + "的内容", "need_money", "100" }, 0, all, 0, 6);
		System.arraycopy(kv, 0, all, 6, kv.length);
		return call(a, url, all).getJSONObject("items").getString("id");
	}

	static Backend.Account user(String mobile) {
		Backend.Account a = StandIn.user(mobile);
		StandIn.login(a);
		return a;
	}

	static <T extends Activity> T open(Class<T> c, String id) {
		return Robolectric.buildActivity(c, new Intent().putExtra("idea_id", id)).setup().get();
	}

	static void loaded(Activity d, String title) {
		StandIn.await(() -> title.equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString()));
	}

	/** Opens the more menu and taps one of its items. */
	static void more(Activity d, int item) {
		d.findViewById(R.id.iv_title_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void opensEachKindFromAList() throws Exception {
		Backend.Account a = user("13900007001");
		String share = publish(a, Consts.URL_ADDARTICLE, "分享7001");
		String[] ids = { share, publish(a, Consts.URL_AddCrowd, "众筹7001"), publish(a, Consts.URL_AddTender, "招标7001"),
				publish(a, Consts.URL_AddCrowd, "实现7001", "article_id", share) };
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
					Intent next = shadowOf(list).getNextStartedActivity();
					assertEquals(screens[k].getName(), next.getComponent().getClassName());
					d = Robolectric.buildActivity(screens[k].asSubclass(Activity.class), next).setup().get();
					loaded(d, titles[k]);
					opened++;
				}
		assertEquals(4, opened);
		assertEquals("实现", ((TextView) d.findViewById(R.id.tv_title_middle)).getText().toString());
		assertEquals("目标¥100  已筹¥0  0次支持  剩余30天", ((TextView) d.findViewById(R.id.tv_info)).getText().toString());
	}

	@Test
	public void commentShowsUnderTheIdea() throws Exception {
		String id = publish(user("13900007011"), Consts.URL_ADDARTICLE, "评论7011");
		user("13900007012");
		IdeaDetail1Activity d = open(IdeaDetail1Activity.class, id);
		loaded(d, "评论7011");
		((EditText) d.findViewById(R.id.et_comment)).setText("好主意");
		d.findViewById(R.id.tv_send).performClick();
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.ll_comment);
		StandIn.await(() -> rows.getChildCount() == 1);
		assertEquals("好主意", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_row_content)).getText().toString());
		assertEquals("评论(1)", ((TextView) d.findViewById(R.id.tv_comment_num)).getText().toString());
	}

	@Test
	public void collectTogglesAndShows() throws Exception {
		String id = publish(user("13900007021"), Consts.URL_AddTender, "收藏7021");
		user("13900007022");
		IdeaDetail2Activity d = open(IdeaDetail2Activity.class, id);
		loaded(d, "收藏7021");
		TextView collect = (TextView) d.findViewById(R.id.tv_collect);
		collect.performClick();
		StandIn.await(() -> "已收藏".equals(collect.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportFromTheMoreMenu() throws Exception {
		String id = publish(user("13900007031"), Consts.URL_ADDARTICLE, "举报7031");
		user("13900007032");
		IdeaDetail1Activity d = open(IdeaDetail1Activity.class, id);
		loaded(d, "举报7031");
		more(d, R.id.layout_report);
		Intent next = shadowOf(d).getNextStartedActivity();
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
		TextView first = (TextView) r.findViewById(R.id.tv_report1);
		StandIn.await(() -> first.getText().length() > 0);
		first.performClick();
		StandIn.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void authorDeletesAndTheListDropsTheRow() throws Exception {
		Backend.Account a = user("13900007041");
		publish(a, Consts.URL_ADDARTICLE, "留下7041");
		publish(a, Consts.URL_ADDARTICLE, "删除7041");
		NewMyIdeaActivity list = Robolectric
				.buildActivity(NewMyIdeaActivity.class, new Intent().putExtra("uid", "" + a.id)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_1);
		StandIn.await(() -> lv.getAdapter().getCount() == 4);
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		IdeaDetail1Activity d = Robolectric.buildActivity(IdeaDetail1Activity.class, next).setup().get();
		loaded(d, "删除7041");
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
		Backend.Account a = user("13900007051");
		String id = publish(a, Consts.URL_AddCrowd, "众筹7051");
		call(a, Consts.URL_AddRender, "article_id", id, "type", "2", "support_return", "感谢信");
		Backend.Account backer = user("13900007052");
		synchronized (StandIn.backend()) {
			backer.money = 50;
			backer.payPassword = "654321";
		}
		IdeaDetail3Activity d = open(IdeaDetail3Activity.class, id);
		loaded(d, "众筹7051");
		d.findViewById(R.id.tv_back).performClick();
		ReturnListActivity tiers = Robolectric
				.buildActivity(ReturnListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) tiers.findViewById(R.id.lv_return);
		StandIn.await(() -> lv.getAdapter().getCount() == 3);
		lv.performItemClick(null, 1, 0);
		tiers.findViewById(R.id.tv_support).performClick();
		PayWayJoin2Activity pay = Robolectric
				.buildActivity(PayWayJoin2Activity.class, shadowOf(tiers).getNextStartedActivity()).setup().get();
		pay.findViewById(R.id.ll_wallet).performClick();
		pay.findViewById(R.id.tv_pay).performClick();
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_pswd) != null);
		AlertDialog pswd = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pswd.findViewById(R.id.et_pswd)).setText("654321");
		pswd.findViewById(R.id.tv_ok).performClick();
		StandIn.await(pay::isFinishing);
		assertEquals(40, backer.money, 0.001);
		assertEquals(10, a.money, 0.001);
	}
}
