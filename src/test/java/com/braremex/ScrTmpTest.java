package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.braremex.activity.*;
import com.braremex.utils.Consts;
import com.braremex.utils.WebUtitle;

@RunWith(RobolectricTestRunner.class)
public class ScrTmpTest {
	@Test
	public void edit() throws Exception {
		Backend.Account a = IdeaDetailTest.user("13900008901");
		String id = IdeaDetailTest.publish(a, Consts.URL_ADDARTICLE, "旧标题");
		IdeaDetail1Activity d = IdeaDetailTest.open(IdeaDetail1Activity.class, id);
		IdeaDetailTest.loaded(d, "旧标题");
		IdeaDetailTest.more(d, R.id.layout_edit);
		Intent next = shadowOf(d).getNextStartedActivity();
		EditShareActivity e = Robolectric.buildActivity(EditShareActivity.class, next).setup().get();
		assertEquals("旧标题", ((EditText) e.findViewById(R.id.et_title)).getText().toString());
		((EditText) e.findViewById(R.id.et_title)).setText("新标题");
		e.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(e::isFinishing);
		System.out.println("DETAIL " + WebUtitle.doGet(Consts.URL_GetIdeaDetail + a.token + "&article_id=" + id));
		IdeaDetailTest.more(d, R.id.layout_do);
		next = shadowOf(d).getNextStartedActivity();
		EditDoActivity p = Robolectric.buildActivity(EditDoActivity.class, next).setup().get();
		p.findViewById(R.id.tv_tender).performClick();
		((EditText) p.findViewById(R.id.et_title)).setText("招标x");
		((EditText) p.findViewById(R.id.et_content)).setText("c");
		((EditText) p.findViewById(R.id.et_money)).setText("50");
		((EditText) p.findViewById(R.id.et_days)).setText("7");
		p.findViewById(R.id.tv_title_right).performClick();
		StandIn.await(p::isFinishing);
		System.out.println("TENDER " + WebUtitle.doGet(Consts.URL_GetTender + a.token + "&article_type=3"));
	}
}
