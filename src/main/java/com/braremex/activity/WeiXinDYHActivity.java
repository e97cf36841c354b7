/*
 * Shows a screen titled 微信公众号 with one picture sized to the screen width; tapping the title's left
 * image closes it.
 */
package com.braremex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class WeiXinDYHActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_title_left,iv_pic;
	private TextView tv_title_middle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixindyh);
		initWidget();
		
	}
	
	
	/**
	 * 初始化控件
	 */
	public void initWidget() {
		
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("微信公众号");

		iv_title_left.setOnClickListener(this);
		
		//屏幕宽度
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = iv_pic.getLayoutParams();
        lp.width = screenWidth;//设置ImageView宽度, 单位是像素
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置ImageView高度
        iv_pic.setLayoutParams(lp);
        
        //设置最大宽高
        iv_pic.setMaxWidth(screenWidth);
        iv_pic.setMaxHeight(screenWidth*5);
	}

	/**
	 * 控件单击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

}
