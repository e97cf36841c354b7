/*
 * Offers a text editor whose title and initial text come from the launching Intent's "title" and
 * "value" extras, and returns the trimmed input as the "text" extra with RESULT_OK. The title also
 * selects one behaviour: the city title sets an example hint. The back arrow closes without
 * setting a result, so the caller receives the default cancelled result.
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

public class TextActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_title_left;
    private TextView tv_title_middle;
    private EditText et_text;
    private Button bt_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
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

        // The hint shows only while the field is empty, which here means the "value" extra was an
        // empty string.
        if ("修改所在城市".equals(getIntent().getStringExtra("title"))) {
        	et_text.setHint("例:徐州市");
		}

        et_text.setText(getIntent().getStringExtra("value"));
        // Moves the cursor to the end of the prefilled text. "value" must be supplied, since a
        // missing extra is null and length() would throw.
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
                if (!"".equals(et_text.getText().toString())) {
                	 // The nickname title and every other title produce the same result: the
                	 // trimmed text under "text".
                	 if ("修改昵称".equals(getIntent().getStringExtra("title"))) {
                         Intent intent = new Intent();
                         intent.putExtra("text", et_text.getText().toString().trim());
                         setResult(RESULT_OK, intent);
                         finish();
                	} else {
                		Intent intent = new Intent();
                        intent.putExtra("text", et_text.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
					}
				} else {
					// Input made only of spaces is not empty here, so it passes the check and
					// returns an empty string after trim.
					Toast.makeText(this, "输入为空!", 2000).show();
				}
                break;
        }
    }
}
