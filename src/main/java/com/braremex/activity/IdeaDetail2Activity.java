/*
 * Shows the find-someone detail screen on top of the shared idea-detail base class. initWidget
 * binds the extra widgets. show fills the status label, the bid count and days-left line, and the
 * bid box once the idea is loaded. more fetches the first page of bids and inflates each row into
 * ll_bid through ReplyList2Adapter; when mine() is true, tapping a row asks for confirmation and
 * posts that bidder's user id to the acceptance endpoint. onClick handles the submit and join
 * buttons and passes all other ids to the parent.
 */
package com.braremex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.adapter.ReplyList2Adapter;
import com.braremex.bean.Bid;
import com.braremex.utils.Consts;
import com.braremex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找人实现详情（article_type 3）：申请方案（投标）、作者选定方案、参与。
 */
public class IdeaDetail2Activity extends IdeaDetail1Activity {

	/**
	 * Indexed by the integer value of comment_status through step(); slots 0 and 5 are blank, so
	 * those codes show no text.
	 */
	private static final String[] STEP = { "", "找人实现", "项目进行中", "找人完成", "找人失败", "", "评选中" };
	private TextView tv_step, tv_info, tv_bid, tv_join;
	private EditText et_bid;
	private LinearLayout ll_bid, ll_add_bid, ll_dynamic;
	/**
	 * Holds the bids parsed from the latest reply and is refilled on every load.
	 */
	private ArrayList<Bid> bids = new ArrayList<Bid>();

	@Override
	protected int layout() {
		return R.layout.activity_idea_detail2;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tv_step = (TextView) findViewById(R.id.tv_step);
		tv_info = (TextView) findViewById(R.id.tv_info);
		ll_bid = (LinearLayout) findViewById(R.id.ll_bid);
		ll_add_bid = (LinearLayout) findViewById(R.id.ll_add_bid);
		ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
		et_bid = (EditText) findViewById(R.id.et_bid);
		tv_bid = (TextView) findViewById(R.id.tv_bid);
		tv_join = (TextView) findViewById(R.id.tv_join);
		tv_title_middle.setText("找人实现");
		// 投过标（is_tender 为 "1"）就不再显示投标框
		ll_add_bid.setVisibility("1".equals(getIntent().getStringExtra("is_tender")) ? View.GONE : View.VISIBLE);
		tv_bid.setOnClickListener(this);
		tv_join.setOnClickListener(this);
	}

	/**
	 * Maps a numeric status string to its label. A null, non-numeric or out-of-range status (e.g.
	 * "9" against the 7 entries of STEP) throws inside the try and falls back to "". It is
	 * package-private and static so IdeaDetail3Activity can reuse it with its own arrays.
	 */
	static String step(String[] steps, String status) {
		try {
			return steps[Integer.valueOf(status)];
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void show() {
		// Parent work runs first; the lines below then read fields from idea.
		super.show();
		tv_step.setText(step(STEP, idea.getComment_status()));
		tv_info.setText(idea.getSupportnum() + "个申请方案  申请剩余" + idea.getHavetime() + "天");
		// Recomputed from the loaded idea, replacing the intent-based choice made in initWidget;
		// the box is also hidden when mine() is true.
		ll_add_bid.setVisibility("1".equals(idea.getIs_tender()) || mine() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void more() {
		super.more();
		run(new Task() {
			JSONObject request() {
				return doGet(Consts.URL_GetBidding, "&page=1");
			}

			void ok(JSONObject r) {
				JSONArray items = r.optJSONArray("items");
				// Cleared on each reply so a second load replaces the bids instead of appending to
				// them.
				bids.clear();
				// A missing items array yields an empty list and an emptied ll_bid.
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					Bid b = new Bid();
					b.setCreate_by(o.optString("create_by"));
					b.setNickname(o.optString("nickname"));
					b.setAvatar(o.optString("avatar"));
					b.setCreate_at(o.optString("create_at"));
					b.setPost_content(o.optString("post_content"));
					b.setSupport_count(o.optString("support_count"));
					b.setRanking(o.optString("ranking"));
					bids.add(b);
				}
				// Rows are built directly into a LinearLayout with a null convertView, so the old
				// children must be removed first and no views are recycled.
				ll_bid.removeAllViews();
				ReplyList2Adapter adapter = new ReplyList2Adapter(IdeaDetail2Activity.this, bids);
				for (int i = 0; i < bids.size(); i++) {
					View v = adapter.getView(i, null, ll_bid);
					// Captured per row so each click posts the bidder of that row, not the last
					// one in the loop.
					final String uid = bids.get(i).getCreate_by();
					// 作者点一个方案即选定它
					if (mine()) {
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								// This Task defines only request(), so the reply goes through the
								// base Task's ok handling.
								confirm("选定这个方案？", new Task() {
									JSONObject request() {
										return doPost(Consts.URL_Acceptance, "user_id", uid);
									}
								});
							}
						});
					}
					ll_bid.addView(v);
				}
			}
		});
		dynamics(ll_dynamic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bid:
			// Trimmed first, so whitespace-only input counts as empty.
			final String content = et_bid.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入方案内容", 1000).show();
			} else if (idea != null) {
				run(new Task() {
					JSONObject request() {
						return doPost(Consts.URL_AddBiding, "post_content", content);
					}

					void ok(JSONObject r) {
						// The input is cleared only when ok runs, then the base ok handling
						// follows.
						et_bid.setText("");
						super.ok(r);
					}
				});
			}
			break;
		case R.id.tv_join:
			if (idea != null) {
				// Both uid and pay_to carry the author's id, and return_id is passed as an empty
				// string.
				Intent intent_join = new Intent(this, PayWayJoinActivity.class);
				intent_join.putExtra("uid", idea.getCreate_by());
				intent_join.putExtra("idea_title", idea.getPost_title());
				intent_join.putExtra("idea_content", idea.getPost_content());
				intent_join.putExtra("idea_avatar", idea.getAvatar());
				intent_join.putExtra("pay_to", idea.getCreate_by());
				intent_join.putExtra("idea_id", idea_id);
				intent_join.putExtra("return_id", "");
				startActivity(intent_join);
			}
			break;
		default:
			// Ids not handled here fall through to the parent's click handling.
			super.onClick(v);
		}
	}
}
