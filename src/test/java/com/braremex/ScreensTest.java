/*
 * Covers the chat, publishing, password-change, phone-binding and picture-pager screens against
 * the in-process Backend. Each test logs in through StandIn, fills fields with StandIn.type, taps
 * the screen's confirm view and waits for it to finish, then checks the result from another side:
 * a list screen, a second account, SharedPreferences, a direct backend call or a fresh login. The
 * titles helper collects only Idea items from a list so its headers do not count.
 */
package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Backend;

import com.braremex.activity.BindingTelActivity;
import com.braremex.activity.BindingTelDetailActivity;
import com.braremex.activity.ChatActivity;
import com.braremex.activity.EditDoActivity;
import com.braremex.activity.EditShareActivity;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.ImagePagerActivity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.ModifyActivity;
import com.braremex.activity.NewMyIdeaActivity;
import com.braremex.activity.R;
import com.braremex.bean.Chat;
import com.braremex.bean.Idea;
import com.braremex.utils.Consts;
import com.braremex.utils.HttpURLConnectionUtils;
import com.braremex.utils.SPUtils;
import com.braremex.utils.WebUtitle;

/** Issue 8: the screens for chat, publishing, password, phone and pictures (amounts and withdrawal: WalletTest). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Skips any adapter item that is not an Idea, such as header or footer entries.
	 */
	private static List<String> titles(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Idea)
				l.add(((Idea) lv.getAdapter().getItem(i)).getPost_title());
		return l;
	}

	@Test
	public void publishShareAndCrowdfundingShowInMyLists() {
		Backend.Account a = StandIn.login("13900008001");
		EditShareActivity s = Robolectric.setupActivity(EditShareActivity.class);
		StandIn.type(s, R.id.et_title, "分享8001");
		StandIn.type(s, R.id.et_content, "一个点子");
		s.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(s::isFinishing);
		// Publishing a share is expected to set the EDIT preference to "1"; the crowdfunding
		// publish below sets it to "3".
		assertEquals("1", SPUtils.get(s, "EDIT", "0"));

		EditDoActivity d = Robolectric.setupActivity(EditDoActivity.class);
		StandIn.type(d, R.id.et_title, "众筹8001");
		StandIn.type(d, R.id.et_content, "一个项目");
		StandIn.type(d, R.id.et_money, "100");
		StandIn.type(d, R.id.et_days, "30");
		d.findViewById(R.id.tv_title_right).performClick();
		// A crowdfunding post without any reward row is refused, so a reward is added before the
		// second submit.
		assertEquals("请添加回报", ShadowToast.getTextOfLatestToast());
		StandIn.type(d, R.id.et_set_money, "10");
		StandIn.type(d, R.id.et_support_return, "明信片");
		d.findViewById(R.id.tv_add_repay).performClick();
		d.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(d::isFinishing);
		assertEquals("3", SPUtils.get(d, "EDIT", "0"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		NewMyIdeaActivity m = Robolectric.buildActivity(NewMyIdeaActivity.class,
				new Intent().putExtra("uid", "" + a.id).putExtra("title", "我的")).setup().get();
		ListView share = (ListView) m.findViewById(R.id.lv_1), crowd = (ListView) m.findViewById(R.id.lv_3);
		StandIn.await(() -> titles(share).contains("分享8001") && titles(crowd).contains("众筹8001"));
		// Reads the first real item after the header views, which is the post just made because
		// this account has published only one crowdfunding post.
		String id = ((Idea) crowd.getAdapter().getItem(crowd.getHeaderViewsCount())).getId();
		// Asks the server for the post's rewards directly, checking that the reward text was saved
		// along with the post.
		assertTrue(WebUtitle.doGet(Consts.URL_Getrender + a.token + "&article_id=" + id).contains("明信片"));
	}

	@Test
	public void chatShowsInTheOthersChatList() {
		Backend.Account b = StandIn.user("13900008012"), a = StandIn.login("13900008011");
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userid", "" + b.id).putExtra("username", "13900008012")).setup().get();
		StandIn.type(c, R.id.et_content, "你好8011");
		c.findViewById(R.id.bt_send).performClick();
		ListView lv = (ListView) c.findViewById(R.id.lv_chat);
		StandIn.await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("你好8011", ((Chat) lv.getAdapter().getItem(0)).getContent());

		StandIn.login(b);
		// Logs in as the receiver and opens tab 4, where the message list is created lazily, hence
		// the null check inside the wait.
		MainActivity main = StandIn.tab(4);
		StandIn.await(() -> main.findViewById(R.id.lv_message) != null
				&& ((ListView) main.findViewById(R.id.lv_message)).getAdapter().getCount() == 1);
		Chat got = (Chat) ((ListView) main.findViewById(R.id.lv_message)).getAdapter().getItem(0);
		assertEquals("" + a.id, got.getSend_id());
		assertEquals("你好8011", got.getContent());
	}

	@Test
	public void changePasswordThenLogInWithIt() {
		Backend.Account a = StandIn.login("13900008021");
		ModifyActivity m = Robolectric.setupActivity(ModifyActivity.class);
		// A wrong old password must be refused with a toast; the second attempt uses 123456, which
		// the test treats as the account's current password.
		StandIn.type(m, R.id.et_old, "wrong");
		StandIn.type(m, R.id.et_pswd, "654321");
		m.findViewById(R.id.bt_ok).performClick();
		StandIn.toast("原密码错误");
		StandIn.type(m, R.id.et_old, "123456");
		m.findViewById(R.id.bt_ok).performClick();
		StandIn.await(m::isFinishing);
		// The new password must be kept locally and must also work for a full login that ends with
		// the same access token as the account.
		assertTrue(SPUtils.checkpswd(m, "654321"));

		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		StandIn.type(l, R.id.et_tel, a.mobile);
		StandIn.type(l, R.id.et_pswd, "654321");
		l.findViewById(R.id.bt_login).performClick();
		StandIn.await(l::isFinishing);
		assertEquals(a.token, SPUtils.getuser(l).getAccess_token());
	}

	@Test
	public void bindNewPhone() {
		Backend b = StandIn.backend();
		Backend.Account a = StandIn.login("13900008031");
		String tel = "13900008032";
		BindingTelActivity t = Robolectric.setupActivity(BindingTelActivity.class);
		t.findViewById(R.id.bt_ok).performClick();
		// The first screen starts the detail screen for a result, and that intent is reused below
		// so the result reaches the first screen.
		Intent next = StandIn.next(t, BindingTelDetailActivity.class);
		BindingTelDetailActivity d = Robolectric.buildActivity(BindingTelDetailActivity.class, next).setup().get();
		StandIn.type(d, R.id.et_tel, tel);
		d.findViewById(R.id.bt_getyzm).performClick();
		StandIn.await(() -> b.lastSms.containsKey(tel));
		// Types the code the backend recorded as the last SMS sent to the new number.
		StandIn.type(d, R.id.et_yzm, b.lastSms.get(tel));
		d.findViewById(R.id.bt_ok).performClick();
		StandIn.await(d::isFinishing);
		// Hands the detail screen's result back by hand, after which the first screen must show
		// the new number.
		shadowOf(t).receiveResult(next, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals("已绑定的手机号：" + tel, StandIn.text(t, R.id.tv_num));
		// The backend must now find the same account by the new number, and the stored username
		// must follow it.
		assertEquals(a, b.byMobile(tel));
		assertEquals(tel, SPUtils.get(RuntimeEnvironment.getApplication(), "username", ""));
	}

	@Test
	public void detailPicturesOpenThePagerAtTheTappedOne() throws Exception {
		Backend.Account a = StandIn.login("13900008101");
		String id = StandIn.publish(a, Consts.URL_ADDARTICLE, "两图8101");
		java.io.File pic = java.io.File.createTempFile("pic", ".jpg");
		java.nio.file.Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		// Uploads the same three-byte temporary file twice, giving the post two pictures.
		for (int i = 0; i < 2; i++)
			HttpURLConnectionUtils.upload(Consts.URL_UpdateArticle + a.token + "&article_id=" + id, pic);
		Activity d = StandIn.open(IdeaDetail1Activity.class, id, "两图8101");
		ViewGroup pics = (ViewGroup) d.findViewById(R.id.ll_pic);
		StandIn.await(() -> pics.getChildCount() == 2);
		// Tapping the second picture must open the pager on that picture, shown as 2 of 2.
		pics.getChildAt(1).performClick();
		ImagePagerActivity p = StandIn.start(d, ImagePagerActivity.class);
		assertEquals(2, ((ViewPager) p.findViewById(R.id.vp_image)).getAdapter().getCount());
		assertEquals("2/2", StandIn.text(p, R.id.tv_index));
	}
}
