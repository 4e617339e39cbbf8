/*
 * Builds the main screen: on start it reads a stored access token and its expiry from preferences
 * and, if none is usable, opens the auth screen through authLauncher and stops there. With a token
 * it creates the API client, binds five category lists to a tabbed pager, starts a background chat
 * refresh and attaches the button and text listeners. addChatToCategory sorts chats into those
 * lists by keywords in their titles. Menu items and buttons act on the checked chats of the
 * visible tab, found through currentPageFragment, and showActionConfirmation pairs them with
 * selectedChatNames in a confirmation dialog before the action runs. Token expiry and sign-out
 * both clear the preferences and recreate the activity, which sends it back through the token
 * check.
 */
package com.draledor.vkchatmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.zalvavo.ActivityResultHandler;
import app.zalvavo.ChatsFragment;
import app.zalvavo.ConfirmAddListener;
import app.zalvavo.InsetsPaddingListener;
import app.zalvavo.MainActivityTask;
import app.zalvavo.MainMenuClickListener;
import app.zalvavo.SearchTextWatcher;
import app.zalvavo.UserLookupTask;

import adapters.ChatPagerAdapter;

import model.ChatItem;

import api.VkApi;

/**
 * Fields set in onCreate after the token check (api, pager, buttons, progressBar) stay null when
 * onCreate returns early to wait for authorization.
 */
public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public VkApi api;

    /**
     * The five lists are passed to the pager adapter in this order, so a list's position here is
     * its tab index; addChatToCategory fills them.
     */
    public final ArrayList<ChatItem> officeChats    = new ArrayList<>();
    public final ArrayList<ChatItem> retailChats    = new ArrayList<>();
    public final ArrayList<ChatItem> warehouseChats = new ArrayList<>();
    public final ArrayList<ChatItem> coffeeChats    = new ArrayList<>();
    public final ArrayList<ChatItem> otherChats     = new ArrayList<>();

    /**
     * Iteration follows insertion order, which is the order names are listed in the confirmation
     * dialog; an empty map blocks showActionConfirmation.
     */
    public final LinkedHashMap<Integer, String> selectedChatNames = new LinkedHashMap<>();

    public ViewPager2     pager;
    public ChatPagerAdapter   pagerAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public MaterialButton multiLinkButton, addButton, removeButton, showUsersButton;
    public TextInputEditText    singleLinkInput;
    public LinearProgressIndicator   progressBar;
    public UserLookupTask pendingTask;

    /**
     * Registered in a field initializer because registerForActivityResult has to be called before
     * the activity reaches the started state.
     */
    public final ActivityResultLauncher<Intent> authLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultHandler(this));

    /**
     * Bound to the main looper, so Runnables posted through it run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle b){
        super.onCreate(b);

        // Отключаем fitsSystemWindows = false
        // Это предотвратит автоматическое добавление отступов для системных бар
        // и позволит вашему приложению самостоятельно рисовать под ними
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_main);

        // ── Toolbar ────────────────────────────────────────────────────
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Обработка системных отступов
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar), new InsetsPaddingListener(24));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content_container), new InsetsPaddingListener(25));

        // ── Авторизация ─────────────────────────────────────────────
        SharedPreferences prefs = getSharedPreferences("vk_token", MODE_PRIVATE);
        // The stored expiry has three meanings here: -1 (key absent) means no token, 0 means a
        // token with no expiry, and any other value is an expiry time in epoch milliseconds
        // compared with the current clock.
        long expireAt = prefs.getLong("exp", -1);
        String token  = null;
        if (expireAt != -1) {
            if (expireAt == 0 || expireAt > System.currentTimeMillis()) {
                token = prefs.getString("token", null);
            } else {
                // Clearing removes the exp key too, so the next check reads -1 and token stays
                // null, which sends the user to the auth screen below.
                prefs.edit().clear().apply();   // токен истёк — чистим
            }
        }

        if (token == null) {
            authLauncher.launch(new Intent(this, AuthActivity.class));

            // Skipping the rest leaves the views unbound; after clearing, the token is looked up
            // again only when onCreate runs again.
            return;   // дальше не идём, дождёмся результата
        }

        api = new VkApi(token);
        pager = findViewById(R.id.pager);
        swipeRefresh  = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new ActivityResultHandler(this));
        TabLayout tabs = findViewById(R.id.tabs);
        multiLinkButton  = findViewById(R.id.multiLinkBtn);
        addButton     = findViewById(R.id.addBtn);
        removeButton  = findViewById(R.id.removeBtn);
        showUsersButton   = findViewById(R.id.showUsersBtn);
        singleLinkInput = findViewById(R.id.singleLinkInput);
        progressBar  = findViewById(R.id.progressBar);

        // ── Адаптер + Tabs ────────────────────────────────────────────
        pagerAdapter = new ChatPagerAdapter(
                this, List.of(officeChats, retailChats, warehouseChats, coffeeChats, otherChats));
        pager.setAdapter(pagerAdapter);
        // A limit of five keeps every tab's fragment alive once created, so currentPageFragment
        // can still find it by tag after paging away and back.
        pager.setOffscreenPageLimit(5);
        new TabLayoutMediator(
                tabs, pager, new ActivityResultHandler(this)).attach();

        // Must come after progressBar and the buttons are bound, because refreshChats and
        // setControlsEnabled use them directly.
        refreshChats();

        multiLinkButton.setOnClickListener(new MainMenuClickListener(this, 0));
        singleLinkInput.addTextChangedListener(new SearchTextWatcher(this));
        addButton.setOnClickListener(new MainMenuClickListener(this, 1));
        removeButton.setOnClickListener(new MainMenuClickListener(this, 2));
        showUsersButton.setOnClickListener(new MainMenuClickListener(this, 3));
    }

    /** Проверка ссылки/пути и очистка */
    public static String normalizeVkLink(String raw) {
        raw = raw.trim();
        if (raw.startsWith("@")) return raw.substring(1);
        // replace removes the scheme text anywhere in the string, not only at the start.
        raw = raw.replace("https://", "").replace("http://", "");
        if (raw.startsWith("vk.com/"))   return raw.substring(7);
        if (raw.startsWith("m.vk.com/")) return raw.substring(9);
        return raw;
    }

    /** Токен протух — просто выкинем в auth */
    public static void handleTokenExpired(MainActivity a) {
        // Clearing the preferences before recreate makes the new onCreate find no exp key and
        // launch the auth screen.
        Toast.makeText(a, a.getString(R.string.token_expired_message), Toast.LENGTH_SHORT).show();
        a.getSharedPreferences("vk_token", MODE_PRIVATE).edit().clear().apply();
        a.recreate();
    }

    // ═════════════════════════════════════════════════════════════
    //  Toolbar — меню
    // ═════════════════════════════════════════════════════════════
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // May be null when the current tab's fragment has not been created yet; the select-all
        // items then do nothing but still report the event as handled.
        ChatsFragment f = currentPageFragment();
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            refreshChats();
            return true;
        } else if (id == R.id.action_select_all) {
            if (f != null)
                f.setAllChecked(true);
            return true;
        } else if (id == R.id.action_deselect_all) {
            if (f != null)
                f.setAllChecked(false);
            return true;
        } else if (id == R.id.action_set_admin) {
            showActionConfirmation(3);
            return true;
        } else if (id == R.id.action_token_status) {
            SharedPreferences prefs = getSharedPreferences("vk_token", MODE_PRIVATE);
            // Unlike onCreate, this read defaults to 0, so a missing exp key is reported with the
            // same message as a token that does not expire.
            long expAt = prefs.getLong("exp", 0);
            String msg;
            if (expAt == 0) {
                msg = getString(R.string.token_status_perpetual);
            } else {
                long now = System.currentTimeMillis();
                if (expAt > now) {
                    long left = expAt - now;
                    // Integer division splits the remaining time: with 5,430,000 ms left, 5430 s
                    // gives 1 hour and (5430 % 3600) / 60 = 30 minutes.
                    long hours = left / 1000 / 3600;
                    long minutes = (left / 1000 % 3600) / 60;
                    msg = getString(R.string.token_status_expires_in, hours, minutes);
                } else {
                    msg = getString(R.string.token_status_expired);
                }
            }
            new MaterialAlertDialogBuilder(this).setTitle(R.string.token_status_title).setMessage(msg).setPositiveButton(R.string.ok_button, null).create().show();
            return true;
        } else if (id == R.id.action_about) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_about, null);

            TextView tvNameVersion = view.findViewById(R.id.app_name_version);
            TextView tvDescription = view.findViewById(R.id.app_description);
            TextView tvCreator = view.findViewById(R.id.app_creator);

            // Set app name and version
            try {
                // The name lookup can fail with NameNotFoundException, in which case only the app
                // name is shown, without a version.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                tvNameVersion.setText(getString(R.string.app_name_version_format, getString(R.string.app_name), version));
            } catch (PackageManager.NameNotFoundException e) {
                // Fallback if package info is not found
                tvNameVersion.setText(getString(R.string.app_name));
            }

            tvDescription.setText(R.string.about_description);
            tvCreator.setText(R.string.about_creator);

            new MaterialAlertDialogBuilder(this)
                    .setView(view)
                    .setPositiveButton(R.string.ok_button, null)
                    .create().show();
            return true;
        } else if (id == R.id.action_sign_out) {
            // Same effect as an expired token: with the preferences empty, the recreated activity
            // goes straight to authorization.
            getSharedPreferences("vk_token", MODE_PRIVATE).edit().clear().apply();
            recreate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void addChatToCategory(String title, int id) {
        // toLowerCase uses the default locale. Example: "AG Склад Север" lowercases to "ag склад
        // север", the prefix is dropped, and "склад" matches, so the chat goes to warehouseChats.
        String lowerTitle = title.toLowerCase();
        // Удаляем префикс "ag " (если он есть) перед сравнением
        if (lowerTitle.startsWith("ag ")) {
            lowerTitle = lowerTitle.substring(3);
        }

        ChatItem item = new ChatItem(title, id);
        // Keywords are checked in this order and the first match wins, so a title containing both
        // "офис" and "склад" lands only in officeChats; a title with none of them goes to
        // otherChats.
        if (lowerTitle.contains("офис")) {
            officeChats.add(item);
        } else if (lowerTitle.contains("розница")) {
            retailChats.add(item);
        } else if (lowerTitle.contains("склад")) {
            warehouseChats.add(item);
        } else if (lowerTitle.contains("кофейни")) {
            coffeeChats.add(item);
        } else {
            otherChats.add(item);
        }
    }

    /** Возвращает ChatsFragment текущей вкладки */
    public final ChatsFragment currentPageFragment() {
        // The lookup depends on the "f" + item id tag that ViewPager2 gives its fragments; page
        // position plus baseId must equal the adapter's item id.
        long id = pager.getCurrentItem() + pagerAdapter.baseId;
        // Returns null when no fragment carries that tag; the cast assumes every page fragment is
        // a ChatsFragment.
        String tag = "f" + id;
        return (ChatsFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    // ═════════════════════════════════════════════════════════════
    //  Диалог подтверждения
    // ═════════════════════════════════════════════════════════════
    public final void showActionConfirmation(int auth) {
        ChatsFragment f = currentPageFragment();

        // Check if fragment is null (no active page or fragment not created)
        if (f == null) {
            return;
        }

        // Only chats on the visible tab are collected; checked chats on other tabs are not
        // included in the action.
        ArrayList<ChatItem> selectedChats = new ArrayList<>();
        // Iterate through the chats in the current fragment
        for (ChatItem item : f.chats) {
            if (item.checked) {
                selectedChats.add(item);
            }
        }

        // Both a checked chat and at least one entry in selectedChatNames are required before the
        // dialog opens.
        if (selectedChats.isEmpty() || selectedChatNames.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_chats_or_users_selected_message), Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder message = new StringBuilder();

        // auth: 1 — добавить, 2 — удалить, 3 — назначить админом
        switch (auth) {
            case 1:
                message.append(getString(R.string.add_users_dialog_message));
                break;
            case 2:
                message.append(getString(R.string.remove_users_dialog_message));
                break;
            case 3:
                message.append(getString(R.string.set_admin_dialog_message));
                break;
        }

        message.append("\n\n");
        // Each name and each chat title becomes its own bulleted line, with the names first and
        // the chats after the in-chats heading.
        for (String name : selectedChatNames.values()) {
            message.append("• ").append(name).append("\n");
        }
        message.append("\n").append(getString(R.string.in_chats_dialog_message)).append("\n");
        for (ChatItem it : selectedChats) message.append("• ").append(it.title).append("\n");

        // The listener receives the list of chats collected when the dialog was built, so checks
        // changed while the dialog is open do not affect the action; cancel just closes the
        // dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.confirmation_dialog_title))
                .setMessage(message.toString())
                .setPositiveButton(getString(R.string.confirm_button), new ConfirmAddListener(auth, this, selectedChats))
                .setNegativeButton(getString(R.string.cancel_button), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // ═════════════════════════════════════════════════════════════
    //  Задача на фоне
    // ═════════════════════════════════════════════════════════════

    public final void refreshChats() {
        // Controls are disabled and an indeterminate progress bar is shown before the background
        // thread starts, so the same input cannot start another action while the load is in
        // progress.
        setControlsEnabled(false);
        progressBar.setVisibility(android.view.View.VISIBLE);
        progressBar.setIndeterminate(true);

        // MainActivityTask runs on a new plain thread rather than the UI thread; code in it that
        // touches views has to get back to the main thread, for which mainHandler is available.
        new Thread(new MainActivityTask(this, 0)).start();
    }

    /**
     * Also disables swipeRefresh, so a pull-to-refresh cannot start a second load while the
     * controls are off.
     */
    public final void setControlsEnabled(boolean on) {
        multiLinkButton.setEnabled(on);
        addButton.setEnabled(on);
        removeButton.setEnabled(on);
        showUsersButton.setEnabled(on);
        singleLinkInput.setEnabled(on);
        swipeRefresh.setEnabled(on);
    }

}
