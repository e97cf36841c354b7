/*
 * Shows a notification settings screen with the same four switches and storage keys as the main
 * settings screen, but without its account rows. initWidget loads each checkbox from SPUtils
 * before attaching listeners, so restoring state writes nothing back. The master message switch
 * cascades into the others, each sub-switch writes only its own key, and the back arrow just
 * closes the screen.
 */
package com.braremex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class SetNoticeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_title_left;
    private TextView tv_title_middle;
    private CheckBox cb_open_msg;
    private CheckBox cb_open_night;
    private CheckBox cb_open_atme;
    private CheckBox cb_open_msg_tome;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_set_notice);
        initWidget();
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same Umeng page name "Set" as the main settings screen, so analytics counts
		// both screens as one page.
		MobclickAgent.onPageStart("Set");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Set");
		MobclickAgent.onPause(this);
	} 
    @Override
    public void initWidget() {
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        tv_title_middle.setText("通知设置");
        cb_open_msg = (CheckBox) findViewById(R.id.cb_open_msg);
		cb_open_night = (CheckBox) findViewById(R.id.cb_open_night);
		cb_open_atme = (CheckBox) findViewById(R.id.cb_open_atme);
		cb_open_msg_tome = (CheckBox) findViewById(R.id.cb_open_msg_tome);

        iv_title_left.setOnClickListener(this);
        // Keys that were never stored default to on for messages, @me and to-me, and to off for
        // night. The casts require the stored values to be Booleans.
        cb_open_msg.setChecked((Boolean) SPUtils.get(this, "openmsg", true));
		cb_open_night.setChecked((Boolean) SPUtils.get(this, "openmsgnight", false));
		cb_open_atme.setChecked((Boolean) SPUtils.get(this, "openmsgatme", true));
		cb_open_msg_tome.setChecked((Boolean) SPUtils.get(this, "openmsgtome", true));
		//消息接收
		cb_open_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enabling messages re-checks the @me and to-me boxes but not night; disabling
				// clears all four keys and boxes. Each setChecked here fires that box's own
				// listener, which writes the key a second time with the same value.
				if (isChecked) {
			        Toast.makeText(SetNoticeActivity.this, "启用消息通知", 1000).show();
			        SPUtils.put(SetNoticeActivity.this, "openmsg", true);
			        SPUtils.put(SetNoticeActivity.this, "openmsgatme", true);
			        SPUtils.put(SetNoticeActivity.this, "openmsgtome", true);
			        cb_open_atme.setChecked(true);
			        cb_open_msg_tome.setChecked(true);
				} else {
					Toast.makeText(SetNoticeActivity.this, "消息通知已关闭", 1000).show();
					 SPUtils.put(SetNoticeActivity.this, "openmsg", false);
					 SPUtils.put(SetNoticeActivity.this, "openmsgnight", false);
					 SPUtils.put(SetNoticeActivity.this, "openmsgatme", false);
				     SPUtils.put(SetNoticeActivity.this, "openmsgtome", false);
					 cb_open_night.setChecked(false);
					 cb_open_atme.setChecked(false);
					 cb_open_msg_tome.setChecked(false);
				}
			}
		});
		
		//夜间模式
		cb_open_night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Night changes only its own key. It is forced off when messages turn off and is
				// not restored when they turn back on.
				if (isChecked) {
					 SPUtils.put(SetNoticeActivity.this, "openmsgnight", true);
				} else {
					 SPUtils.put(SetNoticeActivity.this, "openmsgnight", false);
				}
			}
		});
		
		//转发我的
		cb_open_atme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The sub-switches do not update openmsg, so one can be on while the master is
				// off.
				if (isChecked) {
					 SPUtils.put(SetNoticeActivity.this, "openmsgatme", true);
				} else {
					 SPUtils.put(SetNoticeActivity.this, "openmsgatme", false);
				}
			}
		});
		
		//@ME
		cb_open_msg_tome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					 SPUtils.put(SetNoticeActivity.this, "openmsgtome", true);
				} else {
					 SPUtils.put(SetNoticeActivity.this, "openmsgtome", false);
				}
			}
		});
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }
}
