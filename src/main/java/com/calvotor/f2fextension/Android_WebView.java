/*
 * Activity that loads the address passed in the "URL" intent extra into a WebView with JavaScript
 * and built-in zoom turned on, and keeps link navigation inside that view. D-pad up and down
 * scroll by 20 pixels. Back, 2, K and gamepad B close the activity when the key is released.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Android_WebView extends Activity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Intent i = getIntent();
        // Whoever starts this activity must put the address under the "URL" key.
        String url = i.getStringExtra("URL");

        webView = findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // Keep link navigation inside this WebView
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // These four keys finish the activity on release; every other key uses the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_2 ||
                keyCode == KeyEvent.KEYCODE_K || keyCode == KeyEvent.KEYCODE_BUTTON_B)
        {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each d-pad press scrolls 20 px vertically and keeps the horizontal position; other keys
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
