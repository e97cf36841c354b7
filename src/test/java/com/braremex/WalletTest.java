package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.PayWayActivity;
import com.braremex.activity.PayWayJoinActivity;
import com.braremex.activity.R;
import com.braremex.activity.RechargeActivity;
import com.braremex.activity.TakeActivity;
import com.braremex.activity.TextMoneyActivity;
import com.braremex.activity.WalletActivity;
import com.braremex.activity.WalletPSWDActivity;
import com.braremex.bean.Wallet;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;

/** The wallet: balance and records, recharge and Alipay (the billing stand-in answers unpaid), payment password, paying, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private static PayWayActivity payWay(Backend.Account to) {
		return Robolectric.buildActivity(PayWayActivity.class,
				new Intent().putExtra("uid", "" + to.id).putExtra("pay_to", "" + to.id)).setup().get();
	}

	/**
	 * Runs step, which starts a request under the waiting dialog, and lets the threads it started end before the main looper runs
	 * again (the request ends before the screen has made that dialog); then waits for the toast and for the dialog to have gone.
	 */
	static void requestEndsFirst(Runnable step, String toast) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		step.run();
		StandIn.workersEnd(before);
		StandIn.failed(toast);
	}

	/** WalletActivity pages its records; RechargeActivity refuses a bad amount and takes Alipay's answer (not 9000) as unpaid. */
	@Test
	public void walletPagesAndRechargeEndsUnpaid() throws Exception {
		Backend.Account a = StandIn.login("13660000001");
		StandIn.fund(a, 100, null);
		for (int i = 1; i <= 12; i++)
			StandIn.call(a, Consts.URL_Withdraw, "money", "" + i, "account", "a@example.com");
		StandIn.offline(() -> {
			Robolectric.setupActivity(WalletActivity.class);
			StandIn.failed("连接失败");
		});
		WalletActivity w = Robolectric.setupActivity(WalletActivity.class);
		ListView lv = (ListView) w.findViewById(R.id.lv_money);
		StandIn.await(() -> lv.getAdapter().getCount() == 12 && "¥22.00".equals(StandIn.text(w, R.id.tv_money_count)));
		StandIn.loadMoreAfterFailure((AbPullListView) lv, 2);
		for (int i = 1; i <= 12; i++)
			assertEquals((13 - i) + ".00", ((Wallet) lv.getAdapter().getItem(i)).getDeal_money());

		w.findViewById(R.id.tv_recharge).performClick();
		RechargeActivity r = StandIn.start(w, RechargeActivity.class);
		StandIn.type(r, R.id.et_money, "5.");
		r.findViewById(R.id.bt_ok).performClick();
		StandIn.toast("输入有误");
		StandIn.type(r, R.id.et_money, "10");
		r.findViewById(R.id.bt_ok).performClick();
		StandIn.toast("支付失败");
		assertFalse(r.isFinishing());
	}

	/** A reward amount entered through TextMoneyActivity (0 refused), then PayWayActivity's Alipay path ends unpaid. */
	@Test
	public void rewardAmountThenAlipayEndsUnpaid() {
		Backend.Account to = StandIn.user("13660000011");
		StandIn.login("13660000012");
		PayWayActivity p = payWay(to);
		((TextView) p.findViewById(R.id.tv_money)).setText("元");
		p.findViewById(R.id.tv_pay).performClick();
		StandIn.toast("金额有误");
		p.findViewById(R.id.tv_money).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		TextMoneyActivity m = Robolectric.buildActivity(TextMoneyActivity.class, next).setup().get();
		StandIn.type(m, R.id.et_text, "0");
		m.findViewById(R.id.bt_ok).performClick();
		assertFalse(m.isFinishing());
		StandIn.type(m, R.id.et_text, "8.5");
		m.findViewById(R.id.bt_ok).performClick();
		assertTrue(m.isFinishing());
		shadowOf(p).receiveResult(next, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("8.5元", StandIn.text(p, R.id.tv_money));
		requestEndsFirst(() -> p.findViewById(R.id.tv_pay).performClick(), "支付失败");
		assertFalse(p.isFinishing());
		assertEquals(0, to.money, 0.001);
	}

	/** WalletPSWDActivity closes for a username that is no mobile number; otherwise it sets the password with the SMS code. */
	@Test
	public void walletPasswordIsSetWithTheSmsCode() {
		SPUtils.put(RuntimeEnvironment.getApplication(), "username", "alice");
		assertTrue(Robolectric.setupActivity(WalletPSWDActivity.class).isFinishing());
		Backend b = StandIn.backend();
		Backend.Account a = StandIn.login("13660000021");
		WalletPSWDActivity w = Robolectric.setupActivity(WalletPSWDActivity.class);
		assertEquals(a.mobile, StandIn.text(w, R.id.tv_tel));
		StandIn.threadsEnd(() -> {
			w.findViewById(R.id.tv_getyzm).performClick();
			StandIn.await(() -> b.lastSms.containsKey(a.mobile));
		});
		StandIn.type(w, R.id.et_pswd, "246810");
		StandIn.type(w, R.id.et_yzm, "x");
		StandIn.offline(() -> {
			w.findViewById(R.id.bt_ok).performClick();
			StandIn.failed("链接失败");
		});
		StandIn.threadsEnd(() -> {
			w.findViewById(R.id.bt_ok).performClick();
			StandIn.toast("验证码错误");
		});
		assertFalse(w.isFinishing());
		StandIn.type(w, R.id.et_yzm, b.lastSms.get(a.mobile));
		w.findViewById(R.id.bt_ok).performClick();
		StandIn.await(w::isFinishing);
		assertEquals("246810", a.payPassword);
	}

	/** A wallet payment with a wrong payment password is refused; with the right one it moves the money. */
	@Test
	public void walletPayWithThePaymentPassword() {
		Backend.Account to = StandIn.user("13660000031"), payer = StandIn.login("13660000032");
		StandIn.fund(payer, 50, "135790");
		PayWayActivity p = payWay(to);
		((TextView) p.findViewById(R.id.tv_money)).setText("12元");
		p.findViewById(R.id.ll_wallet).performClick();
		p.findViewById(R.id.tv_pay).performClick();
		StandIn.payPassword("");
		StandIn.failed("请输入支付密码");
		p.findViewById(R.id.tv_pay).performClick();
		requestEndsFirst(() -> StandIn.payPassword("000000"), "支付密码错误");
		assertFalse(p.isFinishing());
		assertEquals(0, to.money, 0.001);
		p.findViewById(R.id.tv_pay).performClick();
		StandIn.payPassword("135790");
		StandIn.toast("支付成功");
		assertTrue(p.isFinishing());
		assertEquals(38, payer.money, 0.001);
		assertEquals(12, to.money, 0.001);
	}

	/** PayWayJoinActivity's wallet payment: an empty password sends nothing and leaves no waiting dialog; the right one backs the idea. */
	@Test
	public void joinFromTheWalletTakesThePaymentPassword() throws Exception {
		String id = StandIn.publish(StandIn.login("13660000071"), Consts.URL_AddTender, "招标0071");
		Backend.Account payer = StandIn.login("13660000072");
		StandIn.fund(payer, 10, "112233");
		PayWayJoinActivity p = Robolectric.buildActivity(PayWayJoinActivity.class,
				new Intent().putExtra("idea_id", id).putExtra("return_id", "")).setup().get();
		p.findViewById(R.id.ll_wallet).performClick();
		p.findViewById(R.id.tv_pay).performClick();
		StandIn.payPassword("");
		StandIn.failed("请输入支付密码");
		p.findViewById(R.id.tv_pay).performClick();
		requestEndsFirst(() -> StandIn.payPassword("112233"), "支持成功");
		assertTrue(p.isFinishing());
		assertEquals(9, payer.money, 0.001);
	}

	@Test
	public void withdrawIsRefusedPastTheBalance() {
		Backend.Account a = StandIn.login("13900008051");
		StandIn.fund(a, 20, null);
		WalletActivity w = Robolectric.setupActivity(WalletActivity.class);
		StandIn.await(() -> "¥20.00".equals(StandIn.text(w, R.id.tv_money_count)));
		w.findViewById(R.id.tv_take).performClick();
		TakeActivity t = StandIn.start(w, TakeActivity.class);
		StandIn.type(t, R.id.et_money, "30");
		StandIn.type(t, R.id.et_account, "a@example.com");
		t.findViewById(R.id.bt_ok).performClick();
		StandIn.toast("余额不足");
		assertFalse(t.isFinishing());
		StandIn.type(t, R.id.et_money, "5");
		t.findViewById(R.id.bt_ok).performClick();
		StandIn.await(t::isFinishing);
		assertEquals(15.0, a.money, 0.001);
	}
}
