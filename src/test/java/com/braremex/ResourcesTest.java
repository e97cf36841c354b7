package com.braremex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braremex.activity.LoginActivity;
import com.braremex.activity.R;

/** Issue 3: a screen inflates its layout from res/ and finds its views. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void loginFindsItsViews() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText tel = (EditText) login.findViewById(R.id.et_tel);
		LinearLayout other = (LinearLayout) login.findViewById(R.id.ll_otherway);
		assertEquals("登录", ((Button) login.findViewById(R.id.bt_login)).getText().toString());
		assertEquals(View.GONE, other.getVisibility());
		login.findViewById(R.id.iv_otherway).performClick();
		assertEquals(View.VISIBLE, other.getVisibility());
		assertEquals(View.GONE, tel.getVisibility());
	}
}
