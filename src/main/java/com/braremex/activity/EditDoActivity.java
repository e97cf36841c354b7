/*
 * Publishes a project from a form, either as crowdfunding, which needs at least one reward tier,
 * or as a tender. Tiers are collected locally in repays, and each one is shown as a line of text.
 * On submit, publish() posts the project; for crowdfunding it then posts every tier against the id
 * returned in items.id and stops at the first failure. All requests share the result and message
 * fields through post(). The update callback shows message and, on success, stores the EDIT
 * marker, sets RESULT_OK and closes the screen.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.braremex.bean.Repay;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发布项目：众筹（URL_AddCrowd，再逐个 URL_AddRender 添加回报档次）或招标（URL_AddTender）。
 * 从分享详情带 "idea_id" 进来时，该分享作为项目的来源（article_id）。成功后 EDIT 置 "3"（众筹）或 "2"（招标）。
 */
public class EditDoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle, tv_title_right, tv_crowd, tv_tender, tv_tag, tv_add_repay;
	private EditText et_title, et_content, et_money, et_days, et_set_money, et_set_copies, et_support_return,
			et_return_at;
	private CheckBox cb_mail;
	private LinearLayout ll_repay, ll_repay_list;
	private User user;
	private String idea_id;
	/**
	 * True selects crowdfunding. It also decides which URL publish() posts to and whether tiers
	 * are sent.
	 */
	private boolean crowd = true;
	/**
	 * Stays empty until a tag is chosen in InterestOneActivity; it is sent as-is either way.
	 */
	private String interest_type = "";
	/**
	 * Filled by the add button and never shrunk; tenders ignore it when publishing.
	 */
	private ArrayList<Repay> repays = new ArrayList<Repay>();
	private String result = "", message = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_do);
		user = SPUtils.getuser(this);
		idea_id = getIntent().getStringExtra("idea_id");
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditDo");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditDo");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("发布项目");
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_crowd = (TextView) findViewById(R.id.tv_crowd);
		tv_tender = (TextView) findViewById(R.id.tv_tender);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_add_repay = (TextView) findViewById(R.id.tv_add_repay);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_money = (EditText) findViewById(R.id.et_money);
		et_days = (EditText) findViewById(R.id.et_days);
		et_set_money = (EditText) findViewById(R.id.et_set_money);
		et_set_copies = (EditText) findViewById(R.id.et_set_copies);
		et_support_return = (EditText) findViewById(R.id.et_support_return);
		et_return_at = (EditText) findViewById(R.id.et_return_at);
		cb_mail = (CheckBox) findViewById(R.id.cb_mail);
		ll_repay = (LinearLayout) findViewById(R.id.ll_repay);
		ll_repay_list = (LinearLayout) findViewById(R.id.ll_repay_list);
		iv_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_crowd.setOnClickListener(this);
		tv_tender.setOnClickListener(this);
		tv_tag.setOnClickListener(this);
		tv_add_repay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_crowd:
		case R.id.tv_tender:
			// Both tabs share this branch, and the clicked id decides the mode. Switching to
			// tender hides the tier section, but tiers already added stay in repays.
			crowd = v.getId() == R.id.tv_crowd;
			tv_crowd.setTextColor(getResources().getColor(crowd ? R.color.bg_title : R.color.ccc));
			tv_tender.setTextColor(getResources().getColor(crowd ? R.color.ccc : R.color.bg_title));
			et_money.setHint(crowd ? "目标金额(元)" : "预算(元)");
			ll_repay.setVisibility(crowd ? View.VISIBLE : View.GONE);
			break;
		case R.id.tv_tag:
			Intent intent_tag = new Intent(this, InterestOneActivity.class);
			intent_tag.putExtra("from", "选择标签");
			startActivityForResult(intent_tag, 100);
			break;
		case R.id.tv_add_repay:
			// Only the reward text is required. Amount, copies and return date may be empty and
			// are sent exactly as typed.
			if (StringUtils.isEmpty(et_support_return.getText().toString().trim())) {
				Toast.makeText(this, "回报内容为空！", 1000).show();
				break;
			}
			Repay p = new Repay();
			p.setSet_money(et_set_money.getText().toString().trim());
			p.setSet_copies(et_set_copies.getText().toString().trim());
			p.setSupport_return(et_support_return.getText().toString().trim());
			p.setReturn_at(et_return_at.getText().toString().trim());
			// 1：快递寄送（支持时填收件信息）；2：随意金额支持
			p.setType(cb_mail.isChecked() ? "1" : "2");
			repays.add(p);
			TextView tv = new TextView(this);
			tv.setText("¥" + p.getSet_money() + "  " + p.getSupport_return());
			ll_repay_list.addView(tv);
			// The inputs are cleared after a tier is stored so the next tier starts blank.
			et_set_money.setText("");
			et_set_copies.setText("");
			et_support_return.setText("");
			et_return_at.setText("");
			break;
		case R.id.tv_title_right:
			final String title = et_title.getText().toString().trim();
			final String content = et_content.getText().toString().trim();
			final String money = et_money.getText().toString().trim();
			final String days = et_days.getText().toString().trim();
			if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content) || StringUtils.isEmpty(money)
					|| StringUtils.isEmpty(days)) {
				Toast.makeText(this, "输入为空！", 1000).show();
				break;
			}
			// Crowdfunding is refused without a tier; a tender skips this check.
			if (crowd && repays.isEmpty()) {
				Toast.makeText(this, "请添加回报", 1000).show();
				break;
			}
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				public void get() {
					publish(title, content, money, days);
				}

				public void update() {
					Toast.makeText(EditDoActivity.this, message, 1000).show();
					if ("succeed".equals(result)) {
						SPUtils.put(EditDoActivity.this, "EDIT", crowd ? "3" : "2");
						setResult(RESULT_OK);
						finish();
					}
				}
			};
			AbTaskQueue.getInstance().execute(item);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// "choose" is what gets sent to the server; "choose2" is the label shown in tv_tag.
			interest_type = data.getStringExtra("choose");
			tv_tag.setText(data.getStringExtra("choose2"));
		}
	}

	private void publish(String title, String content, String money, String days) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (idea_id != null)
			params.add(new BasicNameValuePair("article_id", idea_id));
		params.add(new BasicNameValuePair("post_title", title));
		params.add(new BasicNameValuePair("post_content", content));
		params.add(new BasicNameValuePair("need_money", money));
		params.add(new BasicNameValuePair("need_time", days));
		params.add(new BasicNameValuePair("interest_type", interest_type));
		// post() returns null on any failure, but that case never reaches r.optJSONObject, because
		// result is then not "succeed" and the next check returns first.
		JSONObject r = post(crowd ? Consts.URL_AddCrowd : Consts.URL_AddTender, params);
		// For a tender or a failed project post, the result and message from this first post are
		// final.
		if (!crowd || !"succeed".equals(result))
			return;
		JSONObject items = r.optJSONObject("items");
		// If items is missing, the tiers are posted with an empty article_id.
		String id = items == null ? "" : items.optString("id");
		// Saved because every tier post overwrites message. For example, with two tiers where the
		// second fails, result is not "succeed" and message holds that tier's error, so update
		// shows the error and the screen stays open.
		String published = message;
		for (Repay p : repays) {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("article_id", id));
			params.add(new BasicNameValuePair("set_money", p.getSet_money()));
			params.add(new BasicNameValuePair("set_copies", p.getSet_copies()));
			params.add(new BasicNameValuePair("support_return", p.getSupport_return()));
			params.add(new BasicNameValuePair("type", p.getType()));
			params.add(new BasicNameValuePair("return_at", p.getReturn_at()));
			post(Consts.URL_AddRender, params);
			if (!"succeed".equals(result))
				return;
		}
		// Reached only when every tier succeeded; the user then sees the project's own reply
		// instead of the last tier's.
		message = published;
	}

	/** 发送表单，result、message 记下回复 */
	private JSONObject post(String url, List<NameValuePair> params) {
		result = "";
		message = "连接失败";
		try {
			// If fetching, parsing or reading result fails, result stays empty and null is
			// returned; message keeps the server text only when message alone was read.
			JSONObject jsonObj = new JSONObject(WebUtitle.doPost(url + user.getAccess_token(), params));
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
			return jsonObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
