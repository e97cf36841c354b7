/*
 * Displays a web page in an embedded WebView with back, forward, refresh and close controls.
 * onCreate takes the "url" extra, trimmed or replaced by a default when blank, wires the widgets
 * and listeners, configures the WebView and then loads the page. Both the first load and every
 * link the WebViewClient intercepts pass through loadurl, which sends tel: links to the dialer and
 * posts other loads to the main thread through mHandler. The back and forward buttons are shown or
 * hidden after each page finishes, and a "message" extra of "1" makes closing the screen open
 * MainActivity first.
 */
package com.braremex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 显示网络页面activity
 */
public class MyWebView extends BaseActivity implements View.OnClickListener {

	private WebView myweb;
	private ProgressBar progressBar1;
	private TextView tv_back;
	private ImageButton back;
	private ImageButton forward;
	private ImageButton refresh;
	/**
	 * Fallback address, used again in onCreate when the extra is missing or empty.
	 */
	private String url = "http://www.sample-portal.example/";// 打开的网页链接
	private String umeng;
	
	private Handler mHandler=new Handler();//在主线程中执行
	
	/**
	 * 重写返回方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first; only when there is no earlier page does it
		// close the screen, e.g. after following two links it takes three presses to leave.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myweb != null && myweb.canGoBack()) {
			goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A "message" extra of "1" starts MainActivity before finishing, the same rule the
			// close text applies in onClick.
			if ("1".equals(getIntent().getStringExtra("message"))) {
				Intent intent_main = new Intent(MyWebView.this, MainActivity.class);
				startActivity(intent_main);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		url = getIntent().getStringExtra("url");
		// A missing or empty extra falls back to the default address; any other value has
		// surrounding whitespace trimmed.
		if (url != null && !"".equals(url))
			url = url.trim();
		else
			url = "http://www.sample-portal.example/";
		// initWidget must run first, since setListener, initWeb and the load all use the views it
		// looks up.
		initWidget();
		setListener();
		initWeb();
		loadurl(myweb, url);
	}

	private void initWeb() {
		// 隐藏滚动条
		myweb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings mWebSettings = myweb.getSettings();
		mWebSettings.setJavaScriptEnabled(true);// 支持javascript
		// Pages in this WebView cannot read file: URLs.
		mWebSettings.setAllowFileAccess(false);
		mWebSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
		mWebSettings.setSupportZoom(false);// 不支持缩放
		mWebSettings.setUseWideViewPort(true);// 扩大比例的缩放

		myweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果页面中链接，如果希望点击链接继续在当前browser中响应，
				// 而不是新开Android的系统browser中响应该链接，必须覆盖
				// webview的WebViewClient对象
				loadurl(view, url);
				// Returning true tells the WebView the link is handled here, so loadurl loads it
				// itself or hands it to the dialer.
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 开始加载网页时要做的事情
				// 显示ProgressBar
				progressBar1.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 加载完成页面要做的事情
				progressBar1.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				// After each page, the back and forward buttons appear only when there is history
				// in that direction; INVISIBLE keeps their space in the layout.
				if (myweb != null && myweb.canGoBack()) {
					back.setVisibility(View.VISIBLE);
				} else {
					back.setVisibility(View.INVISIBLE);
				}

				if (myweb != null && myweb.canGoForward()) {
					forward.setVisibility(View.VISIBLE);
				} else {
					forward.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 页面加载失败时要做的事情
				Toast.makeText(MyWebView.this,
						description + " " + "错误代码：" + errorCode, 1000).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		myweb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Feeds the 0 to 100 load progress into the bar, which onPageStarted shows and
				// onPageFinished hides.
				progressBar1.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Parses the address on a new thread; a tel scheme, matched in any case, opens the dialer with
	 * that number and the WebView loads nothing, while any other address is loaded through
	 * mHandler, because WebView calls must run on the main thread.
	 */
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				Uri uri = Uri.parse(url);
				if ("tel".equalsIgnoreCase(uri.getScheme())) {
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							view.loadUrl(url);
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void initWidget() {
		myweb = (WebView) findViewById(R.id.myweb);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setText("返回");
		back = (ImageButton) findViewById(R.id.btn_back);
		// Nothing has loaded yet here, so both buttons start hidden until onPageFinished updates
		// them.
		if (myweb != null && myweb.canGoBack()) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.INVISIBLE);
		}
		forward = (ImageButton) findViewById(R.id.btn_go);
		if (myweb != null && myweb.canGoForward()) {
			forward.setVisibility(View.VISIBLE);
		} else {
			forward.setVisibility(View.INVISIBLE);
		}
		refresh = (ImageButton) findViewById(R.id.btn_refresh);
	}

	private void setListener() {
		tv_back.setOnClickListener(this);
		back.setOnClickListener(this);
		forward.setOnClickListener(this);
		refresh.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// 退出时清空WebView
		myweb.setVisibility(View.GONE);
		myweb.removeAllViews();
		myweb.destroy();
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_refresh:
			refresh();
			break;
		case R.id.tv_back:
			// Same close rule as the back key when there is no page history.
			if ("1".equals(getIntent().getStringExtra("message"))) {
				Intent intent_main = new Intent(MyWebView.this, MainActivity.class);
				startActivity(intent_main);
			}
			finish();
			break;
		case R.id.btn_go:
			goForward();
			break;
		case R.id.btn_back:
			goBack();
			break;
		}
	}

	/**
	 * Guarded so the button does nothing when there is no earlier page.
	 */
	private void goBack() {
		if (myweb != null && myweb.canGoBack()) {
			myweb.goBack();
		}
	}

	private void goForward() {
		if (myweb != null && myweb.canGoForward()) {
			myweb.goForward();
		}
	}

	private void refresh() {
		if (myweb != null) {
			myweb.reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWebView");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyWebView");
		MobclickAgent.onResume(this);
	}
}
