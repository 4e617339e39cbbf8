package com.draledor.vkchatmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import model.ChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.VkApiStub;

/**
 * The start (README): hosts MainActivity as Android would, against the VK API stand-in, and prints
 * each tab with its chats. Run with `mvn -B test -Dtest=StartApp`; not a *Test, so the suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        VkApiStub stub = new VkApiStub(0, Path.of("stubs/vk-data.txt"));
        System.setProperty("vk.api.url", stub.baseUrl());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        signIn(app, "https://oauth.vk.com/blank.html#access_token=sample-token&expires_in=86400&user_id=1");
        MainActivity a = app.get();
        waitFor(() -> a.addButton != null && a.addButton.isEnabled());
        TabLayout tabs = a.findViewById(R.id.tabs);
        for (int page = 0; page < tabs.getTabCount(); page++) {
            System.out.println(tabs.getTabAt(page).getText() + ":");
            for (ChatItem chat : a.pagerAdapter.pages.get(page)) {
                System.out.println("  " + chat.title + " (" + chat.chatId + ")");
            }
        }
        stub.stop();
    }

    /**
     * The sign-in stand-in: VK's page is not rebuilt; its redirect is handed to the real
     * AuthWebViewClient, and AuthActivity's result goes back to MainActivity, which restarts.
     */
    static AuthActivity signIn(ActivityController<MainActivity> app, String redirect) {
        Intent intent = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new Redirect(Uri.parse(redirect)));
        shadowOf(app.get()).receiveResult(intent, shadowOf(auth).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        return auth;
    }

    /** Work that the app starts on a thread: waits for it, bounded, running what it posts back. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static final class Redirect implements WebResourceRequest {
        final Uri url;

        Redirect(Uri url) {
            this.url = url;
        }

        public Uri getUrl() { return url; }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return true; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Map.of(); }
    }
}
