/*
 * Builds a WebView in code with JavaScript on and loads the sign-in page. Every address the page
 * moves to passes through storeUser from two client callbacks, and the first one that carries the
 * user's details ends the screen.
 */
package cn.m15.connectme.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m15.connectme.R;

/**
 * Shows the sign-in service's page (string signin_url). When the page's final redirect carries
 * user_id, user_name and token, they are stored in the "GoWeb" preferences and the screen closes.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the address once the details are
				// taken.
				return storeUser(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also checked here because loads that do not pass through
				// shouldOverrideUrlLoading, such as the first loadUrl, still reach onPageStarted.
				storeUser(url);
			}
		});
		setContentView(webView);
		webView.loadUrl(getString(R.string.signin_url));
	}

	/**
	 * Returns true, after storing the user and finishing, when the address carries user_id and
	 * token; other addresses load as usual.
	 */
	final boolean storeUser(String url) {
		Uri uri = Uri.parse(url);
		// getQueryParameter throws on opaque forms such as a mailto: address, so those are let
		// through to load.
		if (uri.isOpaque())
			return false;
		String userId = uri.getQueryParameter("user_id");
		String token = uri.getQueryParameter("token");
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token))
			return false;
		getSharedPreferences("GoWeb", MODE_PRIVATE).edit().putString("user_id", userId)
				.putString("user_name", uri.getQueryParameter("user_name"))
				.putString("connectme_token", token).commit();
		finish();
		return true;
	}
}
