/*
 * Shows a video page in a WebView that is created in code and destroyed along with the activity.
 * Without a url extra the view stays blank.
 */
package galreTix.Main.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a video by opening the page in the "url" extra in a full-screen WebView with JavaScript
 * on. The view is built in code, so no layout is needed.
 */
public class VideoWebViewActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with this activity as its context, the view lives and dies with this screen.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay inside this view, and the chrome client lets the embedded player run.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		setContentView(webView);

		String url = getIntent().getStringExtra("url");
		// A missing extra leaves the view on an empty page instead of loading null.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the view stops the video when the screen closes.
		webView.destroy();
	}
}
