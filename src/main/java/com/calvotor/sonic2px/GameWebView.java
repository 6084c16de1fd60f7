/*
 * Activity that shows one web page, whose address arrives as the "URL" intent extra, with
 * JavaScript and built-in zoom turned on. Links clicked in the page open inside the same view
 * instead of leaving the activity. D-pad keys scroll the page. Releasing Back, 2, K or gamepad B
 * closes the screen.
 */
package com.calvotor.sonic2px;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class GameWebView extends Activity  {

	private WebView webView;
	boolean isloadURL = false;

	void ShowUrl(String URL){

		webView.loadUrl(URL);

	}


	String getLanguageDevice(){
		return 	Locale.getDefault().getDisplayLanguage();
	}



	private static final int TERM_OF_USE		  = 0;
	private static final int PRIVACY_POLICY		  = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamewebview);


		Intent in  =getIntent();

		WebSettings webSettings;
		// webView must be assigned here, before ShowUrl and the key handlers use it.
		webView = (WebView)findViewById(R.id.android_web_view);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return url != null;

			}
		});

		// If the extra is missing, urlStr is null and is passed on to loadUrl unchanged.
		String urlStr = in.getStringExtra("URL");


		// This client is set after the one above, so it is the one in effect: each link is loaded
		// into this same view, and returning true keeps the WebView from handing the URL
		// elsewhere.
		webView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		ShowUrl(urlStr);


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad up and down scroll the page 20 pixels per press. Other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			webView.scrollTo(webView.getScrollX(),
					webView.getScrollY() - 20);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:

			webView.scrollTo(webView.getScrollX(),
					webView.getScrollY() + 20);

			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	} @Override
	  public boolean onKeyUp(int keyCode, KeyEvent event)
	  {

	    switch (keyCode)
	    {
	      // These keys are handled on key up, so the activity finishes once the key is released;
	      // returning true skips the default Back handling.
	      case KeyEvent.KEYCODE_BACK:
	      case KeyEvent.KEYCODE_2:
	      case KeyEvent.KEYCODE_K:
	      case KeyEvent.KEYCODE_BUTTON_B:
	    	  finish();
	        return true;
	    }

	    return super.onKeyUp(keyCode, event);

	  }

}
