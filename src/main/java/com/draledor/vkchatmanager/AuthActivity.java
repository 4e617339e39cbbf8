/*
 * Opens VK's OAuth page in a full-screen WebView and asks for a token with the messages scope. The
 * page redirects to REDIRECT_URI when sign-in ends.
 */
package com.draledor.vkchatmanager;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.zalvavo.AuthWebViewClient;

/**
 * VK's sign-in page (OAuth implicit flow). AuthWebViewClient stores the token from the page's
 * redirect; leaving without one finishes with RESULT_CANCELED.
 */
public class AuthActivity extends Activity {
    public static final String REDIRECT_URI = "https://oauth.vk.com/blank.html";

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient(this));
        setContentView(webView);
        // response_type=token makes the token arrive in the redirect URL's fragment, as
        // access_token and expires_in, which AuthWebViewClient reads.
        webView.loadUrl("https://oauth.vk.com/authorize?client_id=" + getString(R.string.vk_client_id)
                + "&display=mobile&redirect_uri=" + REDIRECT_URI
                + "&scope=messages&response_type=token&v=" + api.VkApi.VERSION);
    }
}
