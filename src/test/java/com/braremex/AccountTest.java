package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import com.braremex.activity.LoginActivity;
import com.braremex.activity.R;
import com.braremex.activity.RegistActivity;
import com.braremex.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registerThenLogIn() {
		Backend b = StandIn.backend();
		String tel = "13712345678";
		RegistActivity r = Robolectric.setupActivity(RegistActivity.class);
		((EditText) r.findViewById(R.id.et_tel)).setText(tel);
		StandIn.threadsEnd(() -> {
			r.findViewById(R.id.bt_getyzm).performClick();
			StandIn.await(() -> b.lastSms.containsKey(tel));
		});
		((EditText) r.findViewById(R.id.et_nickname)).setText("小新");
		((EditText) r.findViewById(R.id.et_yzm)).setText(b.lastSms.get(tel));
		((EditText) r.findViewById(R.id.et_pswd)).setText("secret1");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			r.findViewById(R.id.bt_regist).performClick();
			StandIn.failed("注册失败");
		}));
		r.findViewById(R.id.bt_regist).performClick();
		StandIn.await(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		((EditText) l.findViewById(R.id.et_tel)).setText(tel);
		((EditText) l.findViewById(R.id.et_pswd)).setText("wrong");
		l.findViewById(R.id.bt_login).performClick();
		StandIn.toast("密码错误");
		((EditText) l.findViewById(R.id.et_pswd)).setText("secret1");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			l.findViewById(R.id.bt_login).performClick();
			StandIn.failed("登录失败1");
		}));
		l.findViewById(R.id.bt_login).performClick();
		StandIn.await(l::isFinishing);
		assertEquals(b.byMobile(tel).token, SPUtils.getuser(l).getAccess_token());
		assertTrue(SPUtils.checkpswd(l, "secret1"));
	}
}
