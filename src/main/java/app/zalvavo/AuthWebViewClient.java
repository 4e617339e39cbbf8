/*
 * Watches WebView navigations for a URL containing access_token. Other URLs load normally. A match
 * stores the token and its absolute expiry time in the private vk_token preferences, sets
 * RESULT_OK and finishes the activity, and the WebView does not load that URL.
 */
package app.zalvavo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draledor.vkchatmanager.AuthActivity;

public final class AuthWebViewClient extends WebViewClient {
    public final AuthActivity activity;

    public AuthWebViewClient(AuthActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String str = webResourceRequest.getUrl().toString();
        if(!str.contains("access_token")) {
            return false;
        }

        // The token arrives in the URL fragment; turn it into a query to parse it.
        Uri parse = Uri.parse(str.replace("#", "?"));
        String token = parse.getQueryParameter("access_token");
        String exp = parse.getQueryParameter("expires_in");
        long expiresAt = 0;
        // A missing expires_in counts as 0 and leaves expiresAt at 0, while a non-numeric one
        // throws NumberFormatException. An expires_in of 86400 gives the current time plus
        // 86,400,000 ms.
        long expiresInSeconds = exp == null ? 0L : Long.parseLong(exp);
        if (expiresInSeconds != 0L) {
            expiresAt = System.currentTimeMillis() + expiresInSeconds * 1000L;
        }

        activity.getSharedPreferences("vk_token", Context.MODE_PRIVATE).edit().putString("token", token).putLong("exp", expiresAt).apply();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        return true;
    }
}
