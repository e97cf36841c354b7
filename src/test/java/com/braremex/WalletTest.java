package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.braremex.activity.PayWayActivity;
import com.braremex.activity.R;
import com.braremex.activity.WalletActivity;
import com.braremex.bean.Wallet;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/** A wallet payment with the payment password moves the money; WalletActivity shows the balance and the record. */
	@Test
	public void walletPaymentShowsInBalanceAndRecords() {
		Backend.Account payer = StandIn.user("13900005501"), payee = StandIn.user("13900005502");
		synchronized (StandIn.backend()) {
			payer.money = 50;
			payer.payPassword = "135790";
		}
		StandIn.login(payer);
		PayWayActivity p = Robolectric.buildActivity(PayWayActivity.class,
				new Intent().putExtra("uid", "" + payee.id).putExtra("pay_to", "" + payee.id)).setup().get();
		((TextView) p.findViewById(R.id.tv_money)).setText("12元");
		p.findViewById(R.id.ll_wallet).performClick();
		p.findViewById(R.id.tv_pay).performClick();
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_pswd) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_pswd)).setText("135790");
		d.findViewById(R.id.tv_ok).performClick();
		StandIn.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(p.isFinishing());
		assertEquals(12.0, payee.money, 0.001);

		WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TextView money = w.findViewById(R.id.tv_money_count);
		ListAdapter rows = ((ListView) w.findViewById(R.id.lv_money)).getAdapter();
		StandIn.await(() -> "¥38.00".equals(money.getText().toString()) && row(rows) != null);
		Wallet r = row(rows);
		assertEquals("-12.00", r.getSymbol() + r.getDeal_money());
		assertEquals("13900005502", r.getNickname());
	}

	private static Wallet row(ListAdapter a) {
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Wallet)
				return (Wallet) a.getItem(i);
		return null;
	}
}
