/*
 * Offers a text editor whose title and initial text come from the launching Intent, and returns
 * the edited text as the "text" extra with RESULT_OK. initWidget fills the views from the extras.
 * onClick either closes without setting a result or checks the input and returns it.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class Text2Activity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_title_left;
    private TextView tv_title_middle;
    private EditText et_text;
    private Button bt_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text2);
        initWidget();
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Text");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Text");
		MobclickAgent.onPause(this);
	} 
	
    @Override
    public void initWidget() {
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        tv_title_middle.setText(getIntent().getStringExtra("title"));
        et_text = (EditText) findViewById(R.id.et_text);
        bt_ok = (Button) findViewById(R.id.bt_ok);

        et_text.setText(getIntent().getStringExtra("value"));
        // Places the cursor at the end of the prefilled text. The "value" extra must be present,
        // because getStringExtra returns null for a missing key and length() would then throw.
        et_text.setSelection(getIntent().getStringExtra("value").length());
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
                // The empty check uses the untrimmed text, so input made only of spaces passes and
                // is returned as an empty string after trim.
                if (!"".equals(et_text.getText().toString())) {
                	
                    Intent intent = new Intent();
                    intent.putExtra("text", et_text.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
				} else {
					 Toast.makeText(this, "输入为空!", 1000).show();
				}
                break;
        }
    }
}
