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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.braremex.activity.PayWayActivity;
import com.braremex.activity.R;
import com.braremex.activity.RechargeActivity;
import com.braremex.activity.SetActivity;
import com.braremex.activity.SetNoticeActivity;
import com.braremex.activity.WalletActivity;
import com.braremex.activity.WalletPSWDActivity;
import com.braremex.activity.WeiXinDYHActivity;
import com.braremex.bean.Wallet;
import com.braremex.service.PollingService;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.WebUtitle;

/** Issue 9: the wallet's paging and payments, and the remaining screens (feedback, invitations, settings, info pages). */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private static Backend.Account user(String mobile) {
		Backend.Account a = StandIn.user(mobile);
		StandIn.login(a);
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static PayWayActivity payWay(Backend.Account to, String money) {
		PayWayActivity p = Robolectric.buildActivity(PayWayActivity.class,
				new Intent().putExtra("uid", "" + to.id).putExtra("pay_to", "" + to.id)).setup().get();
		((TextView) p.findViewById(R.id.tv_money)).setText(money);
		return p;
	}

	@Test
	public void walletLoadsTheNextPageAndOpensRecharge() {
		Backend.Account a = user("13660000001");
		synchronized (StandIn.backend()) {
			a.money = 100;
		}
		for (int i = 1; i <= 12; i++)
			assertTrue(WebUtitle.doGet(Consts.URL_Withdraw + a.token + "&money=" + i + "&account=a@example.com").contains("succeed"));
		WalletActivity w = Robolectric.setupActivity(WalletActivity.class);
		ListView lv = (ListView) w.findViewById(R.id.lv_money);
		StandIn.await(() -> lv.getAdapter().getCount() == 12 && "¥22.00".equals(text(w, R.id.tv_money_count)));
		lv.getAdapter().getView(11, null, lv).performClick();
		StandIn.await(() -> lv.getAdapter().getCount() == 14);
		for (int i = 1; i <= 12; i++)
			assertEquals((13 - i) + ".00", ((Wallet) lv.getAdapter().getItem(i)).getDeal_money());

		w.findViewById(R.id.tv_recharge).performClick();
		RechargeActivity r = next(w, RechargeActivity.class);
		type(r, R.id.et_money, "5.");
		r.findViewById(R.id.bt_ok).performClick();
		toast("输入有误");
	}

	@Test
	public void alipayChoiceEndsUnpaid() {
		Backend.Account to = StandIn.user("13660000011");
		user("13660000012");
		PayWayActivity p = payWay(to, "元");
		p.findViewById(R.id.tv_pay).performClick();
		toast("金额有误");
		((TextView) p.findViewById(R.id.tv_money)).setText("6元");
		p.findViewById(R.id.tv_pay).performClick();
		toast("支付失败");
		assertFalse(p.isFinishing());
		assertEquals(0, to.money, 0.001);
	}

	@Test
	public void walletPasswordIsSetWithTheSmsCode() {
		Backend b = StandIn.backend();
		Backend.Account a = user("13660000021");
		WalletPSWDActivity w = Robolectric.setupActivity(WalletPSWDActivity.class);
		assertEquals(a.mobile, text(w, R.id.tv_tel));
		w.findViewById(R.id.tv_getyzm).performClick();
		StandIn.await(() -> b.lastSms.containsKey(a.mobile));
		type(w, R.id.et_pswd, "246810");
		type(w, R.id.et_yzm, "x");
		w.findViewById(R.id.bt_ok).performClick();
		toast("验证码错误");
		assertFalse(w.isFinishing());
		type(w, R.id.et_yzm, b.lastSms.get(a.mobile));
		w.findViewById(R.id.bt_ok).performClick();
		StandIn.await(w::isFinishing);
		assertEquals("246810", a.payPassword);
	}

	@Test
	public void walletPayWithAWrongPasswordIsRefused() {
		Backend.Account to = StandIn.user("13660000031"), payer = user("13660000032");
		synchronized (StandIn.backend()) {
			payer.money = 50;
			payer.payPassword = "135790";
		}
		PayWayActivity p = payWay(to, "12元");
		p.findViewById(R.id.ll_wallet).performClick();
		p.findViewById(R.id.tv_pay).performClick();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_pswd) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_pswd)).setText("000000");
		d.findViewById(R.id.tv_ok).performClick();
		toast("支付密码错误");
		assertFalse(p.isFinishing());
		assertEquals(50, payer.money, 0.001);
		assertEquals(0, to.money, 0.001);
	}

	@Test
	public void feedbackAndTheAuthorsProjectUpdate() throws Exception {
		Backend.Account a = user("13660000041");
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("title", "意见反馈")).setup().get();
		f.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_text, "希望有夜间模式");
		f.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(f::isFinishing);
		toast("感谢您的反馈");

		String id = new JSONObject(WebUtitle.doGet(Consts.URL_AddCrowd + a.token + "&post_title=p1366&post_content=c&need_money=100"))
				.getJSONObject("items").getString("id");
		ActivityController<IdeaDetail3Activity> c = Robolectric.buildActivity(IdeaDetail3Activity.class,
				new Intent().putExtra("idea_id", id)).setup();
		IdeaDetail3Activity d = c.get();
		StandIn.await(() -> "p1366".equals(text(d, R.id.tv_title)));
		d.findViewById(R.id.tv_add_dynamic).performClick();
		FeedBackActivity u = next(d, FeedBackActivity.class);
		assertEquals("项目动态", text(u, R.id.tv_title_middle));
		type(u, R.id.et_text, "样品做好了");
		u.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(u::isFinishing);
		c.pause().stop().restart().resume();
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.ll_dynamic);
		StandIn.await(() -> rows.getChildCount() == 1);
		assertEquals("样品做好了", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_row_content)).getText().toString());
	}

	@Test
	public void invitationShowsTheCountsAndClaimsTheReward() {
		Backend b = StandIn.backend();
		Backend.Account a = StandIn.user("13660000051");
		String code = "" + (100000 + a.id);
		for (String m : new String[] { "13660000052", "13660000053" }) {
			WebUtitle.doGet(Consts.URL_GETSMSCODE + m + "&verify_type=1");
			assertTrue(WebUtitle.doGet(Consts.URL_REGISTER + "?mobile=" + m + "&password=1&verify_code=" + b.lastSms.get(m)
					+ "&invited_code=" + code).contains("succeed"));
		}
		StandIn.login(a);
		InvitationActivity i = Robolectric.setupActivity(InvitationActivity.class);
		StandIn.await(() -> code.equals(text(i, R.id.tv_introduct_id)));
		assertEquals("2", text(i, R.id.tv_invitation_num));
		assertEquals("0", text(i, R.id.tv_invitation_money));
		assertEquals("10", text(i, R.id.tv_invitation_money_have));
		i.findViewById(R.id.tv_invitation_money_get).performClick();
		StandIn.await(i::isFinishing);
		toast("领取成功");

		InvitationActivity again = Robolectric.setupActivity(InvitationActivity.class);
		StandIn.await(() -> "10".equals(text(again, R.id.tv_invitation_money)));
		assertEquals("0", text(again, R.id.tv_invitation_money_have));
		again.findViewById(R.id.tv_invitation_money_get).performClick();
		toast("暂无可领取的奖励");
		assertFalse(again.isFinishing());
	}

	@Test
	public void noticeSwitchesRuleWhatThePollerShows() throws Exception {
		Backend b = StandIn.backend();
		Backend.Account me = user("13660000061"), friend = StandIn.user("13660000062");
		NewSetActivity set = Robolectric.setupActivity(NewSetActivity.class);
		set.findViewById(R.id.ll_notice).performClick();
		SetNoticeActivity n = next(set, SetNoticeActivity.class);
		CheckBox all = (CheckBox) n.findViewById(R.id.cb_open_msg), tome = (CheckBox) n.findViewById(R.id.cb_open_msg_tome);
		all.performClick();
		assertEquals("消息通知已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(tome.isChecked() || ((CheckBox) n.findViewById(R.id.cb_open_atme)).isChecked());
		all.performClick();
		assertTrue(tome.isChecked());
		tome.performClick();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(false, SPUtils.get(app, "openmsgtome", true));
		assertEquals(true, SPUtils.get(app, "openmsgatme", false));
		assertEquals(false, SPUtils.get(app, "openmsgnight", true));
		SetActivity s = Robolectric.setupActivity(SetActivity.class);
		assertTrue(((CheckBox) s.findViewById(R.id.cb_open_msg)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.cb_open_msg_tome)).isChecked());

		JSONObject chat = new JSONObject().put("id", b.newId()).put("from", friend.id).put("to", me.id).put("content", "在吗")
				.put("create_at", Backend.now()).put("read", false).put("pushed", false);
		synchronized (b) {
			b.chats.add(chat);
		}
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("PollingService$PollingThread"))
				t.join(10000);
		assertTrue(chat.getBoolean("pushed"));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void infoScreensOpenAndShowTheirContent() throws Exception {
		Backend b = StandIn.backend();
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.tv_title_middle));
		about.findViewById(R.id.ll_introduct).performClick();
		Intent page = shadowOf(about).getNextStartedActivity().putExtra("message", "1");
		MyWebView web = Robolectric.buildActivity(MyWebView.class, page).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.myweb);
		StandIn.await(() -> page.getStringExtra("url").equals(shadowOf(wv).getLastLoadedUrl()));
		web.findViewById(R.id.tv_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());

		assertEquals("关于我们", text(Robolectric.setupActivity(IntroductActivity.class), R.id.tv_title_middle));
		WeiXinDYHActivity wx = Robolectric.setupActivity(WeiXinDYHActivity.class);
		assertEquals("微信公众号", text(wx, R.id.tv_title_middle));
		assertNotNull(((ImageView) wx.findViewById(R.id.iv_pic)).getDrawable());

		assertTrue(Robolectric.buildActivity(BigImageActivity.class, new Intent().putExtra("url", "")).setup().get().isFinishing());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		synchronized (b) {
			b.stored.put("big1366.png", png.toByteArray());
		}
		BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class,
				new Intent().putExtra("url", b.url() + "/files/big1366.png")).setup().get();
		ImageView iv = (ImageView) big.findViewById(R.id.iv_bigimage);
		StandIn.await(() -> iv.getDrawable() != null);
		iv.performClick();
		assertTrue(big.isFinishing());
	}
}
