/*
 * Offers an account settings menu whose rows open social binding, phone binding, password-change
 * and logout flows. Each row first reads the stored uid preference; an empty uid counts as not
 * logged in and shows a toast instead of navigating. Logout asks for confirmation, then clears the
 * stored user, opens LoginActivity with a do=finish extra, returns RESULT_OK to the caller and
 * finishes this screen.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明： 账户设置
 */
public class SetAccountActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private LinearLayout ll_social_binding;//社交账户绑定
	private LinearLayout ll_tel_binding;//手机绑定
	private LinearLayout ll_pswd_login;//登录密码修改
	private LinearLayout ll_pswd_pay;//支付密码修改
	private LinearLayout ll_out;//退出
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_account);
		initWidget();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    //友盟统计
	    MobclickAgent.onPageStart("Set"); 
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    //友盟统计
	    MobclickAgent.onPageEnd("Set");
	    MobclickAgent.onPause(this);
	}
	@Override
	public void initWidget() {
		//控件
		iv_title_left = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView)findViewById(R.id.tv_title_middle);
		// The title is fixed here instead of coming from the intent.
		tv_title_middle.setText("账户设置");
		ll_social_binding = (LinearLayout)findViewById(R.id.ll_social_binding);
		ll_tel_binding = (LinearLayout)findViewById(R.id.ll_tel_binding);
		ll_pswd_login = (LinearLayout)findViewById(R.id.ll_pswd_login);
		ll_pswd_pay = (LinearLayout)findViewById(R.id.ll_pswd_pay);
		ll_out = (LinearLayout)findViewById(R.id.ll_out);
		//监听
		iv_title_left.setOnClickListener(this);
		ll_social_binding.setOnClickListener(this);
		ll_tel_binding.setOnClickListener(this);
		ll_pswd_login.setOnClickListener(this);
		ll_pswd_pay.setOnClickListener(this);
		// The back arrow and every row share this activity's onClick, which dispatches on the view
		// id.
		ll_out.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.ll_social_binding://社交账户
			// The empty-string default is what marks a missing login; the same check guards each
			// of the other rows and the logout row.
			if (!"".equals(SPUtils.get(this, "uid", ""))) {
			    Intent intent_modify = new Intent(SetAccountActivity.this, BindingSocialActivity.class);
			    startActivity(intent_modify);
		    }else{
		    	Toast.makeText(this, "未登录", 1000).show();
		    }
			break;
		case R.id.ll_tel_binding://手机绑定
			if (!"".equals(SPUtils.get(this, "uid", ""))) {
			    Intent intent_modify = new Intent(SetAccountActivity.this, BindingTelActivity.class);
			    startActivity(intent_modify);
		    }else{
		    	Toast.makeText(this, "未登录", 1000).show();
		    }
			break;
		case R.id.ll_pswd_login://登陆密码
			if (!"".equals(SPUtils.get(this, "uid", ""))) {
			    Intent intent_modify = new Intent(SetAccountActivity.this, ModifyActivity.class);
			    startActivity(intent_modify);
		    }else{
		    	Toast.makeText(this, "未登录", 1000).show();
		    }
			break;
		case R.id.ll_pswd_pay://支付密码
			if (!"".equals(SPUtils.get(this, "uid", ""))) {
			    Intent intent_modify = new Intent(SetAccountActivity.this, WalletPSWDActivity.class);
			    startActivity(intent_modify);
		    }else{
		    	Toast.makeText(this, "未登录", 1000).show();
		    }
			break;
		case R.id.ll_out://退出
			if (!"".equals(SPUtils.get(this, "uid", ""))) {
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
				alertbBuilder.setTitle("提示").setMessage("确定要退出？").setPositiveButton("确定" , new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {  
						// Order matters: the stored user is removed first, then the login screen
						// is opened with do set to finish. RESULT_OK is set before finish so that
						// a caller which started this screen for a result receives it.
						SPUtils.removeuser(SetAccountActivity.this);
						Toast.makeText(SetAccountActivity.this, "退出成功", 1000).show();
					    Intent intent_login = new Intent(SetAccountActivity.this, LoginActivity.class);
					    intent_login.putExtra("do", "finish");
					    startActivity(intent_login);
					    Intent intent1 = new Intent();
				        setResult(RESULT_OK,intent1);
				    	finish();
					}  
				}).setNegativeButton("取消" , new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						// Cancelling only closes the dialog; nothing that is stored changes.
						dialog.cancel();  
					}  
				}).create();  
				alertbBuilder.show();
			}else{
				// With no uid stored, the logout row only reports that the user is already signed
				// out.
				Toast.makeText(this, "已经退出", 1000).show();
			}
			break;
		}
	}
}
