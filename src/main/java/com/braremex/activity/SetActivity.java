/*
 * Shows a settings screen that loads four notification switches from SPUtils, saves the user's
 * changes, and sends taps on text rows to other screens or to logout. initWidget runs once from
 * onCreate and binds every view. It loads each checkbox from its stored key before it attaches any
 * change listener, so restoring the saved state never writes back. The master message switch
 * cascades into the other switches, and each switch's listener writes its own key. Rows tied to an
 * account require a non-empty "uid" value, and the logout row returns RESULT_OK to the caller
 * before closing.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_title_left;
    private ImageView iv_title_right;
    private TextView tv_title_middle;
    private TextView tv_pswd_modify;
    private TextView tv_pswd_wallet;
    private TextView tv_aboutus;
    private TextView tv_tel_binding;
    private TextView tv_social_binding;
    private TextView tv_out;
    /**
     * These four switches each mirror one SPUtils key: openmsg, openmsgnight, openmsgatme and
     * openmsgtome.
     */
    private CheckBox cb_open_msg;
    private CheckBox cb_open_night;
    private CheckBox cb_open_atme;
    private CheckBox cb_open_msg_tome;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_set);
        initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen to Umeng analytics under the page name "Set"; onPause ends the same
		// page name so each start has a matching end.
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
        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        tv_title_middle.setText("设置");
        cb_open_msg = (CheckBox) findViewById(R.id.cb_open_msg);
		cb_open_night = (CheckBox) findViewById(R.id.cb_open_night);
		cb_open_atme = (CheckBox) findViewById(R.id.cb_open_atme);
		cb_open_msg_tome = (CheckBox) findViewById(R.id.cb_open_msg_tome);
        tv_pswd_modify = (TextView) findViewById(R.id.tv_pswd_modify);
        tv_pswd_wallet= (TextView) findViewById(R.id.tv_pswd_wallet);
        tv_aboutus=(TextView) findViewById(R.id.tv_aboutus);
        tv_tel_binding=(TextView) findViewById(R.id.tv_tel_binding);
        tv_social_binding=(TextView) findViewById(R.id.tv_social_binding);
        tv_out=(TextView) findViewById(R.id.tv_out);
        iv_title_left.setOnClickListener(this);
        tv_pswd_modify.setOnClickListener(this);
        tv_pswd_wallet.setOnClickListener(this);
        tv_aboutus.setOnClickListener(this);
        tv_tel_binding.setOnClickListener(this);
        tv_social_binding.setOnClickListener(this);
        tv_out.setOnClickListener(this);
        
        // The defaults apply when a key was never stored: messages, @me and to-me start on, and
        // night starts off. Stored values must be Booleans for these casts to succeed.
        cb_open_msg.setChecked((Boolean) SPUtils.get(this, "openmsg", true));
		cb_open_night.setChecked((Boolean) SPUtils.get(this, "openmsgnight", false));
		cb_open_atme.setChecked((Boolean) SPUtils.get(this, "openmsgatme", true));
		cb_open_msg_tome.setChecked((Boolean) SPUtils.get(this, "openmsgtome", true));
		//消息接收
		cb_open_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning messages on re-checks the two sub-switches but leaves night off; turning
				// them off clears all four keys. Each setChecked on another box fires that box's
				// own listener, which writes the same key again, so the boxes and storage stay in
				// step.
				if (isChecked) {
			        Toast.makeText(SetActivity.this, "启用消息通知", 1000).show();
			        SPUtils.put(SetActivity.this, "openmsg", true);
			        SPUtils.put(SetActivity.this, "openmsgatme", true);
			        SPUtils.put(SetActivity.this, "openmsgtome", true);
			        cb_open_atme.setChecked(true);
			        cb_open_msg_tome.setChecked(true);
				} else {
					Toast.makeText(SetActivity.this, "消息通知已关闭", 1000).show();
					 SPUtils.put(SetActivity.this, "openmsg", false);
					 SPUtils.put(SetActivity.this, "openmsgnight", false);
					 SPUtils.put(SetActivity.this, "openmsgatme", false);
				     SPUtils.put(SetActivity.this, "openmsgtome", false);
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
				// Night is also forced off when the master switch turns off, and it is not
				// restored when the master turns back on.
				if (isChecked) {
					 SPUtils.put(SetActivity.this, "openmsgnight", true);
				} else {
					 SPUtils.put(SetActivity.this, "openmsgnight", false);
				} 
			}
		});
		
		//转发我的
		cb_open_atme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// The sub-switch listeners write only their own key and never touch openmsg, so a
			// sub-switch can be turned on while messages stay off.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					 SPUtils.put(SetActivity.this, "openmsgatme", true);
				} else {
					 SPUtils.put(SetActivity.this, "openmsgatme", false);
				} 
			}
		});	
		
		//@ME
		cb_open_msg_tome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					 SPUtils.put(SetActivity.this, "openmsgtome", true);
				} else {
					 SPUtils.put(SetActivity.this, "openmsgtome", false);
				} 
			}
		});	
        
        
    }

    @Override
    public void onClick(View v) {
        // The checkboxes are not registered with this listener and never reach this switch; they
        // report through their change listeners instead.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_social_binding:
                // An empty "uid" string, which is the default when none is stored, counts as
                // logged out; any other value opens the account screen. The same check guards the
                // phone, password and wallet rows.
                if (!"".equals(SPUtils.get(this, "uid", ""))) {
                    Intent intent_modify = new Intent(this, BindingSocialActivity.class);
                    startActivity(intent_modify);
				} else {
					Toast.makeText(this, "未登录", 1000).show(); 
				}
                break;
            case R.id.tv_tel_binding:
                if (!"".equals(SPUtils.get(this, "uid", ""))) {
                    Intent intent_modify = new Intent(this, BindingTelActivity.class);
                    startActivity(intent_modify);
				} else {
					Toast.makeText(this, "未登录", 1000).show(); 
				}
                break;
            case R.id.tv_pswd_modify:
                if (!"".equals(SPUtils.get(this, "uid", ""))) {
                    Intent intent_modify = new Intent(this, ModifyActivity.class);
                    startActivity(intent_modify);
				} else {
					Toast.makeText(this, "未登录", 1000).show(); 
				}
                break;
            case R.id.tv_pswd_wallet:
                if (!"".equals(SPUtils.get(this, "uid", ""))) {
                    Intent intent_modify = new Intent(this, WalletPSWDActivity.class);
                    startActivity(intent_modify);
				} else {
					Toast.makeText(this, "未登录", 1000).show(); 
				}
                break;
            case R.id.tv_aboutus:
                // About us needs no login, so it opens without the uid check.
                Intent intent_about = new Intent(this, AboutUsActivity.class);
                startActivity(intent_about);
                break;
            case R.id.tv_out:
            	 // SPUtils.removeuser runs only when a uid is present. In both cases the screen
            	 // returns RESULT_OK with an empty Intent, so the caller sees the same result code
            	 // whether or not a logout happened.
            	 if (!"".equals(SPUtils.get(this, "uid", ""))) {
	                 SPUtils.removeuser(this);
	                 Toast.makeText(this, "退出成功", 1000).show(); 
            	 } else {
            		 Toast.makeText(this, "已经退出", 1000).show(); 
            	 }
	            Intent intent = new Intent();
	            setResult(RESULT_OK, intent);
	            finish();
            	
                break;
        }
    }
}
