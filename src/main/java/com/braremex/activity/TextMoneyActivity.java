/*
 * Collects one positive number and returns it to the caller. initWidget reads the "title" and
 * "value" extras. A given value is prefilled without "¥", with the cursor placed at the end. On
 * confirm, the trimmed text must parse as an integer above 0 in copies mode, or as a double above
 * 0 otherwise. Only then is it sent back under "text" with RESULT_OK.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 金额或份数输入，由 "title"、"value" 驱动（打赏时两者都没有）。以 "text" 返回不带 "¥" 的数字。
 */
public class TextMoneyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private EditText et_text;
	private Button bt_ok;
	/** 份数须为整数 */
	private boolean copies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_money);
		initWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TextMoney");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TextMoney");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		String title = getIntent().getStringExtra("title");
		String value = getIntent().getStringExtra("value");
		// Copies mode depends on this exact title string; any other title, or none, allows decimal
		// amounts.
		copies = "支持份数".equals(title);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText(StringUtils.isEmpty(title) ? "打赏金额" : title);
		et_text = (EditText) findViewById(R.id.et_text);
		if (copies) {
			// The number input type limits the keyboard to digits, and the parse in onClick still
			// rejects anything invalid.
			et_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_text.setHint("请输入份数");
		}
		if (!StringUtils.isEmpty(value)) {
			et_text.setText(value.replace("¥", ""));
			et_text.setSelection(et_text.getText().length());
		}
		bt_ok = (Button) findViewById(R.id.bt_ok);
		iv_title_left.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_ok:
			String text = et_text.getText().toString().trim();
			boolean ok = false;
			try {
				// For example, "3" passes in copies mode, "2.5" fails there but passes as an
				// amount, and "0" or "" fails both; a parse error leaves ok false.
				ok = copies ? Integer.parseInt(text) > 0 : Double.parseDouble(text) > 0;
			} catch (NumberFormatException e) {
			}
			if (ok) {
				Intent intent = new Intent();
				// Returned as typed, e.g. "12.50" keeps its trailing zero.
				intent.putExtra("text", text);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, copies ? "请输入正确的份数" : "请输入正确的金额", 1000).show();
			}
			break;
		}
	}
}
