package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.braremex.activity.AddInfoActivity;
import com.braremex.activity.BindingSocialActivity;
import com.braremex.activity.ForgetPswdActivity;
import com.braremex.activity.InterestActivity;
import com.braremex.activity.LoginActivity;
import com.braremex.activity.MainActivity;
import com.braremex.activity.NewMyIdeaActivity;
import com.braremex.activity.R;
import com.braremex.activity.SetAccountActivity;
import com.braremex.utils.SPUtils;

/** Issue 9, account: third-party login, completing an account, interests, password reset, social binding, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * On form f: asks for tel's SMS code, types the password, submits once offline (shows failure), once with a wrong code,
	 * then with the right one.
	 */
	private static void smsForm(Activity f, String tel, String pswd, int submit, String failure) {
		Backend b = StandIn.backend();
		StandIn.type(f, R.id.et_tel, tel);
		StandIn.threadsEnd(() -> {
			f.findViewById(R.id.bt_getyzm).performClick();
			StandIn.await(() -> b.lastSms.containsKey(tel));
		});
		StandIn.type(f, R.id.et_pswd, pswd);
		StandIn.type(f, R.id.et_yzm, "000000".equals(b.lastSms.get(tel)) ? "111111" : "000000");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			f.findViewById(submit).performClick();
			StandIn.failed(failure);
		}));
		f.findViewById(submit).performClick();
		StandIn.toast("验证码错误");
		StandIn.type(f, R.id.et_yzm, b.lastSms.get(tel));
		f.findViewById(submit).performClick();
		StandIn.await(f::isFinishing);
	}

	/** QQ through the sign-in stand-in makes a new account; AddInfoActivity binds a phone (once a wrong code), then interests. */
	@Test
	public void thirdPartyLoginThenCompleteAccount() {
		Backend b = StandIn.backend();
		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		l.findViewById(R.id.iv_otherway).performClick();
		assertEquals(View.VISIBLE, l.findViewById(R.id.ll_otherway).getVisibility());
		l.showRoundProcessDialog(l, R.layout.loading_process_dialog_anim);
		l.onError(new QQ(l), Platform.ACTION_USER_INFOR, new Throwable("stand-in"));
		StandIn.failed("授权失败");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			l.findViewById(R.id.iv_qq).performClick();
			StandIn.failed("登录失败1");
		}));
		l.findViewById(R.id.iv_qq).performClick();
		StandIn.await(l::isFinishing);
		StandIn.next(l, AddInfoActivity.class);
		Backend.Account a = b.byToken.get(SPUtils.getuser(l).getAccess_token());
		assertEquals("QQ user", SPUtils.getuser(l).getQQnum());

		String tel = "13610000001";
		AddInfoActivity f = Robolectric.setupActivity(AddInfoActivity.class);
		assertEquals("QQ user", StandIn.text(f, R.id.et_nickname));
		smsForm(f, tel, "pw1361", R.id.bt_add, "修改失败");
		StandIn.next(f, InterestActivity.class);
		assertEquals(a, b.byMobile(tel));
		assertEquals("pw1361", a.password);
		assertTrue(SPUtils.checkpswd(f, "pw1361"));
		assertFalse(SPUtils.checkpswd(f, "pw1362"));
		assertNotEquals("pw1361", SPUtils.get(f, "pswd", ""));
	}

	/** A first pick of interests: two of the first category, one tapped off again, then on to MainActivity. */
	@Test
	public void pickInterests() {
		Backend.Account a = StandIn.login("13610000002");
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			Robolectric.setupActivity(InterestActivity.class);
			StandIn.failed("连接失败");
		}));
		InterestActivity i = Robolectric.setupActivity(InterestActivity.class);
		LinearLayout left = i.findViewById(R.id.ll_container_items_left), right = i.findViewById(R.id.ll_container_items_right);
		StandIn.await(() -> right.getChildCount() > 0);
		assertEquals("科技", StandIn.text(right.getChildAt(0), R.id.tv_name));
		left.getChildAt(0).performClick();
		right.getChildAt(0).performClick();
		left.getChildAt(1).performClick();
		left.getChildAt(0).performClick();
		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			i.findViewById(R.id.tv_ok).performClick();
			StandIn.failed("添加兴趣失败");
		}));
		i.findViewById(R.id.tv_ok).performClick();
		StandIn.toast("添加兴趣成功");
		StandIn.next(i, MainActivity.class);
		assertEquals("科技,设计", a.info.optString("interest_name"));
		assertEquals("5,6", SPUtils.getuser(i).getInterest());
	}

	/** Reset with an SMS code (once a wrong one). */
	@Test
	public void resetPassword() {
		Backend.Account a = StandIn.user("13610000003");
		ForgetPswdActivity f = Robolectric.setupActivity(ForgetPswdActivity.class);
		smsForm(f, a.mobile, "new1361", R.id.bt_ok, "注册失败");
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals("new1361", a.password);
		assertTrue(SPUtils.checkpswd(f, "new1361"));
		assertFalse(SPUtils.checkpswd(f, "123456"));
	}

	/**
	 * Binding WeChat asks for the login password (once a wrong one); unbinding asks to confirm. A failed authorization, bind
	 * or unbind says so.
	 */
	@Test
	public void bindAndUnbindWechat() {
		Backend.Account a = StandIn.login("13610000004");
		BindingSocialActivity s = Robolectric.setupActivity(BindingSocialActivity.class);
		TextView tv = s.findViewById(R.id.tv_weixin);
		s.showRoundProcessDialog(s, R.layout.loading_process_dialog_anim);
		s.onError(new Wechat(s), Platform.ACTION_USER_INFOR, new Throwable("stand-in"));
		StandIn.failed("授权失败");
		s.findViewById(R.id.ll_weixin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_pswd)).setText("wrong");
		d.findViewById(R.id.tv_ok).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		StandIn.offline(() -> {
			((EditText) d.findViewById(R.id.et_pswd)).setText("123456");
			d.findViewById(R.id.tv_ok).performClick();
			StandIn.failed("连接失败");
		});
		s.findViewById(R.id.ll_weixin).performClick();
		((EditText) d.findViewById(R.id.et_pswd)).setText("123456");
		d.findViewById(R.id.tv_ok).performClick();
		StandIn.await(() -> "Wechat user".equals(tv.getText().toString()));
		assertEquals("Wechat user", a.info.optString("weixinnum"));
		StandIn.toast("绑定成功");

		StandIn.threadsEnd(() -> StandIn.offline(() -> {
			s.findViewById(R.id.ll_weixin).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
			StandIn.failed("连接失败");
		}));
		StandIn.threadsEnd(() -> {
			s.findViewById(R.id.ll_weixin).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
			StandIn.await(() -> "绑定微信".equals(tv.getText().toString()));
		});
		assertEquals("", a.info.optString("weixinnum"));
	}

	/** Logging out clears the saved login and opens LoginActivity; a second time there is nothing to log out. */
	@Test
	public void logOut() {
		StandIn.login("13610000005");
		SetAccountActivity s = Robolectric.setupActivity(SetAccountActivity.class);
		s.findViewById(R.id.ll_out).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.await(s::isFinishing);
		assertEquals("finish", StandIn.next(s, LoginActivity.class).getStringExtra("do"));
		assertEquals("", SPUtils.getuser(s).getAccess_token());
		s = Robolectric.setupActivity(SetAccountActivity.class);
		s.findViewById(R.id.ll_out).performClick();
		assertEquals("已经退出", ShadowToast.getTextOfLatestToast());
	}

	/** A login elsewhere makes the saved token invalid: the next list asks to log in again and drops the saved user. */
	@Test
	public void invalidTokenLogsInAgain() {
		Backend.Account a = StandIn.login("13610000006");
		StandIn.loginElsewhere(a);
		NewMyIdeaActivity n = Robolectric.buildActivity(NewMyIdeaActivity.class, new Intent().putExtra("uid", "" + a.id))
				.setup().get();
		StandIn.await(() -> "账号在其他地方登陆".equals(ShadowToast.getTextOfLatestToast()) && SPUtils.getuser(n).getUid().isEmpty());
		assertTrue(n.isFinishing());
		assertEquals("finish", StandIn.next(n, LoginActivity.class).getStringExtra("do"));
	}
}
