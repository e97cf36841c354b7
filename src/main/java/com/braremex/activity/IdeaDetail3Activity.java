/*
 * Shows the crowdfunding or realization detail on the shared idea-detail base class. show picks
 * the title and the status array from article_type: "4" uses STEP4, and any other value uses
 * STEP2. It then fills the progress bar and the money line, and shows the add-update button only
 * when mine() is true. more loads the reward tiers into ll_repay through RepayListAdapter, the
 * first page of supporters into ll_supporter through rows(), and the project updates. onClick
 * opens the reward list or starts adding an update.
 */
package com.braremex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braremex.adapter.RepayListAdapter;
import com.braremex.bean.Repay;
import com.braremex.utils.Consts;
import com.braremex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 众筹（article_type 2）和实现（article_type 4）详情：进度、回报档次、支持、支持者、项目动态。
 */
public class IdeaDetail3Activity extends IdeaDetail1Activity {

	/**
	 * Labels for type 2, indexed by the integer comment_status; blank slots 0 and 6 give no text.
	 */
	private static final String[] STEP2 = { "", "众筹中", "项目进行中", "项目完成", "众筹失败", "项目失败", "",
			"项目验收中", "项目审核中", "项目审核失败" };
	/**
	 * Labels for type 4; codes above 4 fall outside the array, so step() returns "".
	 */
	private static final String[] STEP4 = { "", "申请中", "项目进行中", "申请成功", "申请失败" };
	private TextView tv_step, tv_info, tv_back, tv_add_dynamic;
	private ProgressBar pb_rate;
	private LinearLayout ll_repay, ll_supporter, ll_dynamic;
	private ArrayList<Repay> repays = new ArrayList<Repay>();

	@Override
	protected int layout() {
		return R.layout.activity_idea_detail3;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tv_step = (TextView) findViewById(R.id.tv_step);
		tv_info = (TextView) findViewById(R.id.tv_info);
		pb_rate = (ProgressBar) findViewById(R.id.pb_rate);
		ll_repay = (LinearLayout) findViewById(R.id.ll_repay);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ll_supporter = (LinearLayout) findViewById(R.id.ll_supporter);
		ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
		tv_add_dynamic = (TextView) findViewById(R.id.tv_add_dynamic);
		// 首页“实现”列表打开时带 idea_start "1"
		tv_title_middle.setText("1".equals(getIntent().getStringExtra("idea_start")) ? "实现" : "众筹");
		tv_back.setOnClickListener(this);
		tv_add_dynamic.setOnClickListener(this);
	}

	@Override
	protected void show() {
		super.show();
		boolean realize = "4".equals(idea.getArticle_type());
		// Replaces the title chosen from the intent in initWidget now that article_type is known.
		tv_title_middle.setText(realize ? "实现" : "众筹");
		tv_step.setText(IdeaDetail2Activity.step(realize ? STEP4 : STEP2, idea.getComment_status()));
		// The bar is only touched when rate is present, and the value is read as a percentage of
		// 100, e.g. rate "45" fills 45%.
		if (!StringUtils.isEmpty(idea.getRate())) {
			pb_rate.setMax(100);
			pb_rate.setProgress(Integer.valueOf(idea.getRate()));
		}
		// Only a literal ".00" is removed, so "5000.00" shows as 5000 while "5000.50" stays as it
		// is.
		tv_info.setText("目标¥" + idea.getNeed_money().replace(".00", "") + "  已筹¥"
				+ idea.getReceive_money().replace(".00", "") + "  " + idea.getSupportnum() + "次支持  剩余"
				+ idea.getHavetime() + "天");
		tv_add_dynamic.setVisibility(mine() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void more() {
		super.more();
		run(new Task() {
			JSONObject request() {
				return doGet(Consts.URL_Getrender, "");
			}

			void ok(JSONObject r) {
				JSONArray items = r.optJSONArray("items");
				// Cleared per reply so a reload replaces the tiers.
				repays.clear();
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					Repay p = new Repay();
					p.setReturn_id(o.optString("return_id"));
					p.setSet_money(o.optString("set_money"));
					p.setSet_copies(o.optString("set_copies"));
					p.setSupport_return(o.optString("support_return"));
					p.setType(o.optString("type"));
					p.setReturn_at(o.optString("return_at"));
					p.setReturn_file(o.optString("return_file"));
					p.setSupport_copies(o.optString("support_copies"));
					repays.add(p);
				}
				ll_repay.removeAllViews();
				// The adapter also receives the idea's propose value; rows are added straight into
				// ll_repay, so no views are recycled.
				RepayListAdapter adapter = new RepayListAdapter(IdeaDetail3Activity.this, repays, idea.getPropose());
				for (int i = 0; i < repays.size(); i++) {
					ll_repay.addView(adapter.getView(i, null, ll_repay));
				}
			}
		});
		run(new Task() {
			JSONObject request() {
				return doGet(Consts.URL_GetSupport, "&page=1");
			}

			void ok(JSONObject r) {
				rows(ll_supporter, r.optJSONArray("items"), "支持¥", "support_money");
			}
		});
		dynamics(ll_dynamic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Needs the loaded idea for the title and the propose value it passes on.
			if (idea != null) {
				Intent intent = new Intent(this, ReturnListActivity.class);
				intent.putExtra("article_id", idea_id);
				intent.putExtra("title", idea.getPost_title());
				intent.putExtra("propose", idea.getPropose());
				startActivity(intent);
			}
			break;
		case R.id.tv_add_dynamic:
			// Reachable only when mine() was true at show time, since the button is hidden
			// otherwise.
			dynamic();
			break;
		default:
			// Other ids go to the parent's click handling.
			super.onClick(v);
		}
	}
}
