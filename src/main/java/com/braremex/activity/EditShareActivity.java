/*
 * Creates a new share, or edits one when the activity is opened with "idea_id", by posting title,
 * content, tag and visibility to the add or update URL. The tag comes back from
 * InterestOneActivity (request 100) and the visibility from RangeActivity (request 101), both
 * through onActivityResult. The request runs on AbTaskQueue and reports through result and
 * message. On success the EDIT marker is set to "1", RESULT_OK is set and the screen closes.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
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
 * 发布分享（URL_ADDARTICLE）；详情页带 "idea_id" 和标题、内容、标签进来时编辑该分享（URL_UpdateArticle）。
 * 标签来自 InterestOneActivity（"选择标签"），可见范围来自 RangeActivity。成功后 EDIT 置 "1"（分享页签）。
 */
public class EditShareActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle, tv_title_right, tv_tag, tv_range;
	private EditText et_title, et_content;
	private User user;
	private String idea_id;
	/** 编辑时不知原可见范围：未重新选择就不发送 */
	private String interest_type = "", range, visible = "";
	private String result = "", message = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_share);
		user = SPUtils.getuser(this);
		idea_id = getIntent().getStringExtra("idea_id");
		// New shares default to public ("1"). When editing, range stays null, so publish() leaves
		// out both range and visible.
		if (idea_id == null)
			range = "1";
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditShare");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditShare");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_range = (TextView) findViewById(R.id.tv_range);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_title_middle.setText(idea_id == null ? "发布分享" : "编辑分享");
		if (idea_id != null) {
			et_title.setText(getIntent().getStringExtra("post_title"));
			et_content.setText(getIntent().getStringExtra("post_content"));
			// A missing tag extra becomes "", so the post always carries interest_type.
			interest_type = getIntent().getStringExtra("interest_type") == null ? "" : getIntent().getStringExtra("interest_type");
			tv_tag.setText(getIntent().getStringExtra("interest_name"));
			tv_range.setText("可见范围");
		}
		iv_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_tag.setOnClickListener(this);
		tv_range.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_tag:
			Intent intent_tag = new Intent(this, InterestOneActivity.class);
			intent_tag.putExtra("from", "选择标签");
			startActivityForResult(intent_tag, 100);
			break;
		case R.id.tv_range:
			Intent intent_range = new Intent(this, RangeActivity.class);
			// Passes the current choice, which is null when editing and nothing has been chosen
			// yet.
			intent_range.putExtra("range", range);
			startActivityForResult(intent_range, 101);
			break;
		case R.id.tv_title_right:
			final String title = et_title.getText().toString().trim();
			final String content = et_content.getText().toString().trim();
			if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) {
				Toast.makeText(this, "输入为空！", 1000).show();
				break;
			}
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				public void get() {
					publish(title, content);
				}

				public void update() {
					Toast.makeText(EditShareActivity.this, message, 1000).show();
					if ("succeed".equals(result)) {
						SPUtils.put(EditShareActivity.this, "EDIT", "1");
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
		// A cancelled picker changes nothing, whichever request it answers.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 100) {
			interest_type = data.getStringExtra("choose");
			tv_tag.setText(data.getStringExtra("choose2"));
		} else if (requestCode == 101) {
			range = data.getStringExtra("range");
			// Any range other than "2" clears visible, so switching away from partial visibility
			// leaves no stale friend list.
			visible = "2".equals(range) ? data.getStringExtra("visible") : "";
			// Any value other than "1" or "2" is shown as visible only to the author.
			tv_range.setText("1".equals(range) ? "公开" : "2".equals(range) ? "部分好友可见" : "仅自己可见");
		}
	}

	private void publish(String title, String content) {
		result = "";
		message = "连接失败";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (idea_id != null)
			params.add(new BasicNameValuePair("article_id", idea_id));
		params.add(new BasicNameValuePair("post_title", title));
		params.add(new BasicNameValuePair("post_content", content));
		params.add(new BasicNameValuePair("interest_type", interest_type));
		// range and visible are always sent together or not at all.
		if (range != null) {
			params.add(new BasicNameValuePair("range", range));
			params.add(new BasicNameValuePair("visible", visible));
		}
		try {
			JSONObject jsonObj = new JSONObject(WebUtitle.doPost(
					(idea_id == null ? Consts.URL_ADDARTICLE : Consts.URL_UpdateArticle) + user.getAccess_token(), params));
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
