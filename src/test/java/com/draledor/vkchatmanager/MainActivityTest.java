package com.draledor.vkchatmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.ChatItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.zalvavo.ChatsFragment;
import stubs.VkApiStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    VkApiStub stub;

    @Before
    public void startStub() throws Exception {
        stub = new VkApiStub(0, Path.of("stubs/vk-data.txt"));
        System.setProperty("vk.api.url", stub.baseUrl());
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    MainActivity start(String token, long exp) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("vk_token", Context.MODE_PRIVATE).edit()
                .putString("token", token).putLong("exp", exp).commit();
        MainActivity a;
        // The stand-in answers no call while its lock is held, so the load is seen under way.
        synchronized (stub) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertFalse(a.addButton.isEnabled());
            assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        }
        waitFor(() -> a.addButton.isEnabled());
        return a;
    }

    static List<String> titles(MainActivity a, int page) {
        a.pager.setCurrentItem(page, false);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) a.currentPageFragment().requireView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((CheckBox) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void startLoadsGroupChatsIntoFiveTabs() throws Exception {
        MainActivity a = start("sample-token", 0);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Кофейни", tabs.getTabAt(3).getText().toString());
        assertEquals(List.of("Офис Москва", "Офис Санкт-Петербург", "AG Офис Казань", "AG Склад офис"), titles(a, 0));
        assertEquals(List.of("Розница Центр", "РОЗНИЦА восток"), titles(a, 1));
        assertEquals(List.of("Склад Север", "сКлАд Урал"), titles(a, 2));
        assertEquals(List.of("Кофейни Юг", "Кофейни Сибирь"), titles(a, 3));
        assertEquals(List.of("Бухгалтерия", "Общий чат"), titles(a, 4));
        assertEquals(a.getString(R.string.chats_updated_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }
}
