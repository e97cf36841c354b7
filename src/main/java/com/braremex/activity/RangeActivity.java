/*
 * Lets the user pick who can see a post and returns the choice to the calling screen as a "range"
 * code. The incoming "range" extra only decides which option is highlighted. Picking everyone
 * ("1") or self only ("3") sets the result and closes the screen at once. Picking part ("2") first
 * opens AtFriendActivity for request 101. Only a non-empty friend list then produces a result,
 * with the chosen uids joined into the "visible" extra.
 */
package com.braremex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.bean.Friends;
import com.braremex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RangeActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_all, ll_self,ll_part;
    private ImageView iv_all, iv_self, iv_part;
    private TextView tv_all, tv_self, tv_part;
    /**
     * Range code: "1" is all, "2" is part and "3" is self, matching the highlight branches in
     * initWidget and the extras set in onClick and onActivityResult.
     */
    private String range = "1";
    /**
     * Comma-separated uids of the chosen friends, rebuilt from scratch on each result for request
     * 101.
     */
    private String choose_id = "";
    private ArrayList<Friends> choose;
    private ImageView iv_title_left;
    private TextView tv_title_middle, tv_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range);
        // A missing or empty extra falls back to "1", so a fresh post highlights the all option.
        if (StringUtils.isEmpty(getIntent().getStringExtra("range"))) {
            range = "1";
        } else {
            range = getIntent().getStringExtra("range");
        }
        initWidget();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Range"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Range");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initWidget() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        iv_all = (ImageView) findViewById(R.id.iv_all);
        tv_all = (TextView) findViewById(R.id.tv_all);

        ll_self = (LinearLayout) findViewById(R.id.ll_self);
        iv_self = (ImageView) findViewById(R.id.iv_self);
        tv_self = (TextView) findViewById(R.id.tv_self);

        ll_part = (LinearLayout) findViewById(R.id.ll_part);
        iv_part = (ImageView) findViewById(R.id.iv_part);
        tv_part = (TextView) findViewById(R.id.tv_part);

        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);

        tv_title_right.setVisibility(View.INVISIBLE);
        tv_title_middle.setText("可见范围");

        iv_title_left.setOnClickListener(this);

        ll_all.setOnClickListener(this);
        ll_self.setOnClickListener(this);
        ll_part.setOnClickListener(this);

        // Only the current option gets the alternate icon and dark text; a code other than "1",
        // "2" or "3" leaves none highlighted.
        if ("1".equals(range)) {
            iv_all.setImageResource(R.drawable.all_alt);
            tv_all.setTextColor(Color.rgb(13, 13, 13));
        } else if ("2".equals(range)) {
            iv_part.setImageResource(R.drawable.part_alt);
            tv_part.setTextColor(Color.rgb(13, 13, 13));
        } else if ("3".equals(range)) {
            iv_self.setImageResource(R.drawable.self_alt);
            tv_self.setTextColor(Color.rgb(13, 13, 13));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.ll_all:
                Intent intent_all = new Intent();
                intent_all.putExtra("range", "1");
                setResult(RESULT_OK, intent_all);
                finish();
                break;
            case R.id.ll_self:
                Intent intent_self = new Intent();
                intent_self.putExtra("range", "3");
                setResult(RESULT_OK, intent_self);
                finish();
                break;
            // Part needs a friend list, so this screen stays open and waits for onActivityResult
            // with request 101.
            case R.id.ll_part:
                Intent intent_at = new Intent(this, AtFriendActivity.class);
                startActivityForResult(intent_at, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // A cancelled friend picker leaves this screen open with nothing returned.
                if (resultCode == RESULT_OK) {
                    choose = (ArrayList<Friends>) data.getSerializableExtra("choose");
                    choose_id = "";
                    // Each uid is followed by a comma, so uids 7 and 9 give "7,9,"; the trailing
                    // comma is trimmed below to "7,9".
                    for(int i=0;i<choose.size();i++){
                        choose_id += choose.get(i).getUid() + ",";
                    }
                    // An empty selection returns nothing and keeps the screen open, so a part
                    // range is never sent without visible uids.
                    if(choose.size()>0) {
                        choose_id = choose_id.substring(0, choose_id.length() - 1);
                        Intent intent_self = new Intent();
                        intent_self.putExtra("range", "2");
                        intent_self.putExtra("visible",choose_id);
                        setResult(RESULT_OK, intent_self);
                        finish();

                    }
                }
                break;
        }
    }
}
