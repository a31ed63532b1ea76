/*
 * Shows the page named by the launching intent's "url" extra in a WebView, with a bottom bar
 * holding back and close buttons. Links that contain opennative= or use a scheme other than
 * http/https go to other apps through ACTION_VIEW instead of loading in the view. The back button
 * and the back key step through the WebView history first, and they leave the activity only when
 * there is no earlier page. The launching intent is returned as the result with this process id
 * added.
 */
package jp.zalvilio.tokioni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.purchase.InAppPurchaseActivitya;

public class WebViewActivity extends Activity implements View.OnClickListener {
	// Native-side class initialisation
	static {
		InAppPurchaseActivitya.a();
	}

	private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;

	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	private LinearLayout.LayoutParams createParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * A weight of 1 makes the view take the space that its siblings leave free.
	 */
	private LinearLayout.LayoutParams createParam(int width, int height, int weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	@Override
	public void onClick(View v) {
		// Applies the same fullscreen immersive flags as the close button before finishing.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		finish();
	}

	private WebView mWebView = null;

	// 内部WebViewクライアント
	private class CustomWebView extends WebViewClient {
		Activity mainActivity;

		static {
			InAppPurchaseActivitya.a();
		}

		public CustomWebView(Activity mainActivity) {
			this.mainActivity = mainActivity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("opennative=") != -1 || !url.startsWith("http:") && !url.startsWith("https:")) {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					// 受け取るアプリがない
				}
				// Returning true cancels loading in the WebView, even when no app took the link.
				return true;
			}
			return false;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FULLSCREEN is left out here; only the close paths add it.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout, createParam(MP, MP));

		LinearLayout bbs_bar = new LinearLayout(this);
		bbs_bar.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams bbs_param = createParam(MP, WC);
		bbs_bar.setGravity(Gravity.CENTER);

		Button button1 = new Button(this);
		LinearLayout.LayoutParams param = createParam(WC, WC);
		button1.setText("戻る");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mWebView is set later in onCreate, so it is always ready by the time a click
				// arrives.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					finish();
				}
			}
		});
		bbs_bar.addView(button1,param);

		// This spacer has weight 1 and pushes the close button to the right end of the bar.
		View space = new View(this);
		space.setLayoutParams(createParam(MP, MP, 1));
		bbs_bar.addView(space);

		Button button2 = new Button(this);
		button2.setText("閉じる");
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				finish();
			}
		});
		bbs_bar.addView(button2,param);

		mWebView = new WebView(this);
		// With weight 1, the WebView fills the height that the bar below it leaves.
		LinearLayout.LayoutParams bbs_board_param = createParam(MP, WC, 1);
		layout.addView(mWebView, bbs_board_param);
		// The bar is added after the WebView, so it sits at the bottom.
		layout.addView(bbs_bar, bbs_param);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new CustomWebView(this));
		// The cache is cleared and then turned off, so each load is fetched again.
		mWebView.clearCache(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(url);
		mWebView.setLayoutParams(bbs_board_param);
		mWebView.setVerticalScrollbarOverlay(true);

		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);

		// This changes the activity's own intent and returns it as RESULT_OK, which is already set
		// before the user leaves.
		intent.putExtra("PID", android.os.Process.myPid());
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is no earlier page, the key falls through to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // 前ページに戻る
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
