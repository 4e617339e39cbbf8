/*
 * Runs MainActivity under Robolectric against VkApiStub, a local server loaded from
 * stubs/vk-data.txt, whose address goes into the vk.api.url property that VkApi.callMethod reads.
 * Tests seed the "vk_token" preferences, start the activity, and wait for background work by
 * polling until addButton is enabled again. The stub's chats map exposes members and admins, so UI
 * actions can be checked on the server side. Removing entries from it changes what the next load
 * returns.
 */
package com.draledor.vkchatmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.draledor.vkchatmanager.StartApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.VkApiStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    VkApiStub stub;

    @Before
    public void startStub() throws Exception {
        stub = new VkApiStub(0, Path.of("stubs/vk-data.txt"));
        // This is set before any activity is built, so every VkApi call in the test reaches this
        // stub.
        System.setProperty("vk.api.url", stub.baseUrl());
    }

    @After
    public void stopStub() {
        // Each test gets a new stub read from the file, so data changed by one test doesn't reach
        // the next.
        stub.stop();
    }

    /**
     * Stores the token and expiry before the activity is built, since it reads them at start. An
     * exp of 0 reads as a token without expiry, as the menu test shows.
     */
    MainActivity start(String token, long exp) throws InterruptedException {
        // commit writes synchronously, so the activity built next sees the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("vk_token", Context.MODE_PRIVATE).edit()
                .putString("token", token).putLong("exp", exp).commit();
        MainActivity a;
        // The stand-in answers no call while its lock is held, so the load is seen under way.
        synchronized (stub) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // While the lock is held the load can't finish, so the controls are off and the
            // progress bar is showing.
            assertFalse(a.addButton.isEnabled());
            assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        }
        // Leaving the lock lets the stub answer, and enabled controls mark the end of the load.
        waitFor(() -> a.addButton.isEnabled());
        return a;
    }

    static List<String> titles(MainActivity a, int page) {
        // false skips the smooth scroll, so one looper pass completes the page switch.
        a.pager.setCurrentItem(page, false);
        // Runs pending main-thread work so the page's fragment and rows exist.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) a.currentPageFragment().requireView();
        List<String> titles = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, and the expected lists are short enough
        // to fit.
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
        // The expected titles show that letter case doesn't change a chat's tab, and that a title
        // with words of two categories, the fourth here, is expected on the first tab.
        assertEquals(List.of("Офис Москва", "Офис Санкт-Петербург", "AG Офис Казань", "AG Склад офис"), titles(a, 0));
        assertEquals(List.of("Розница Центр", "РОЗНИЦА восток"), titles(a, 1));
        assertEquals(List.of("Склад Север", "сКлАд Урал"), titles(a, 2));
        assertEquals(List.of("Кофейни Юг", "Кофейни Сибирь"), titles(a, 3));
        assertEquals(List.of("Бухгалтерия", "Общий чат"), titles(a, 4));
        // The load ends with the chats_updated_message toast and a hidden progress bar.
        assertEquals(a.getString(R.string.chats_updated_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    @Test
    public void signInStoresTheTokenAndExpiredOrCancelledSignInsEnd() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vk_token", Context.MODE_PRIVATE);
        // An expiry one second in the past makes start treat the token as expired.
        prefs.edit().putString("token", "old").putLong("exp", System.currentTimeMillis() - 1000).commit();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // The expired token is cleared; the redirect's token and expiry are stored and the chats load.
        assertFalse(prefs.contains("token"));
        long before = System.currentTimeMillis();
        // expires_in is in seconds, so 86400 must be stored as an expiry at least 86,400,000 ms
        // after before.
        AuthActivity auth = StartApp.signIn(app, "https://oauth.vk.com/blank.html#access_token=sample-token&expires_in=86400&user_id=1");
        assertTrue(auth.isFinishing());
        assertEquals("sample-token", prefs.getString("token", null));
        assertTrue(prefs.getLong("exp", 0) >= before + 86400000L);
        MainActivity a = app.get();
        waitFor(() -> a.addButton.isEnabled());
        // Four office chats confirm the load ran with the new token.
        assertEquals(4, a.officeChats.size());
        // Leaving the sign-in page without a token finishes the app.
        prefs.edit().clear().commit();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // Without a token, the activity starts AuthActivity for a result.
        Intent signIn = shadowOf(again.get()).getNextStartedActivityForResult().intent;
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // Delivers RESULT_CANCELED as if the user had left the sign-in page.
        shadowOf(again.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void refusedTokenSignsOut() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vk_token", Context.MODE_PRIVATE);
        // The test expects the stub to refuse this token with error 5, which VkApi turns into
        // TokenExpiredException.
        prefs.edit().putString("token", "unknown").putLong("exp", 0).commit();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // The sign-out follows the background call, so the test polls until the token is gone.
        waitFor(() -> !prefs.contains("token"));
        assertEquals(app.get().getString(R.string.token_expired_message), ShadowToast.getTextOfLatestToast());
        // After signing out, sign-in starts again.
        Intent signIn = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
    }

    static String dialogMessage() {
        // Idles the looper so a dialog just requested is shown, then reads the message view of the
        // latest dialog.
        shadowOf(getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void menuShowsTokenStatusAboutAndSignsOut() throws Exception {
        MainActivity a = start("sample-token", 0);
        SharedPreferences prefs = a.getSharedPreferences("vk_token", Context.MODE_PRIVATE);
        shadowOf(a).clickMenuItem(R.id.action_token_status);
        // An exp of 0 reads as a token that never expires.
        assertEquals(a.getString(R.string.token_status_perpetual), dialogMessage());
        // 5,430,000 ms is 1 h 30 min 30 s, and the expected 1 and 30 are hours and minutes. The
        // spare seconds and the extra 500 ms keep the minutes at 30 when the dialog computes them.
        prefs.edit().putLong("exp", System.currentTimeMillis() + 5_430_000L + 500).commit();
        shadowOf(a).clickMenuItem(R.id.action_token_status);
        assertEquals(a.getString(R.string.token_status_expires_in, 1L, 30L), dialogMessage());
        // An expiry 1 ms after the epoch is long past.
        prefs.edit().putLong("exp", 1).commit();
        shadowOf(a).clickMenuItem(R.id.action_token_status);
        assertEquals(a.getString(R.string.token_status_expired), dialogMessage());

        shadowOf(a).clickMenuItem(R.id.action_about);
        shadowOf(getMainLooper()).idle();
        TextView nameVersion = ShadowDialog.getLatestDialog().findViewById(R.id.app_name_version);
        // The about dialog formats the app name with the version "1.0".
        assertEquals(a.getString(R.string.app_name_version_format, a.getString(R.string.app_name), "1.0"), nameVersion.getText().toString());

        shadowOf(a).clickMenuItem(R.id.action_sign_out);
        assertFalse(prefs.contains("token"));
    }

    @Test
    public void refreshLoadsNewListsAndAFailedLoadKeepsThem() throws Exception {
        MainActivity a = start("sample-token", 0);
        // Remembered so the test can check that a refresh moves baseId by the page count.
        long baseId = a.pagerAdapter.baseId;
        // Removing chat 11 from the stub leaves one chat on the last tab after the reload.
        stub.chats.remove(11);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        waitFor(() -> a.addButton.isEnabled());
        assertEquals(List.of("Общий чат"), titles(a, 4));
        // There are 5 pages, so baseId moves by 5 and every page gets new ids and a new fragment.
        assertEquals(baseId + 5, a.pagerAdapter.baseId);
        // A pull on the list refreshes too.
        stub.chats.remove(12);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        // The refresh listener has no public getter, so reflection reads SwipeRefreshLayout's
        // private field and calls onRefresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> a.addButton.isEnabled());
        // Both chats of that tab are gone now.
        assertEquals(List.of(), titles(a, 4));

        // With the stub stopped the load fails, and the previous lists must survive it.
        stub.stop();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        waitFor(() -> a.addButton.isEnabled());
        assertEquals(4, titles(a, 0).size());
        // Only the prefix is compared, because the exception message after it depends on the
        // failed connection.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.error_message, "")));
    }

    @Test
    public void selectAllAndDeselectAllOnTheCurrentTab() throws Exception {
        MainActivity a = start("sample-token", 0);
        // Opens the second tab, so select all applies there.
        titles(a, 1);
        shadowOf(a).clickMenuItem(R.id.action_select_all);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) a.currentPageFragment().requireView();
        // The item flag and the row's box agree after select all, and items on other tabs are
        // untouched.
        assertTrue(a.retailChats.get(1).checked && ((CheckBox) list.getChildAt(1)).isChecked());
        assertFalse(a.officeChats.get(0).checked);
        shadowOf(a).clickMenuItem(R.id.action_deselect_all);
        shadowOf(getMainLooper()).idle();
        assertFalse(a.retailChats.get(1).checked || ((CheckBox) list.getChildAt(1)).isChecked());
    }

    void typeLink(MainActivity a, String... texts) throws Exception {
        // Sets each text in turn without a pause, then lets a second pass so the watcher's delay
        // runs out, and waits for the lookup to end.
        for (String text : texts) {
            a.singleLinkInput.setText(text);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> a.addButton.isEnabled());
    }

    @Test
    public void searchFieldAddsUsersByTheirLinksAfterAPause() throws Exception {
        MainActivity a = start("sample-token", 0);
        int toasts = ShadowToast.shownToastCount();
        typeLink(a, "   ");
        // Blank text starts no lookup, so no toast appears.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Fast typing makes one lookup, of the last text.
        typeLink(a, "nobody", "https://vk.com/ivan.petrov");
        // One toast comes from the one lookup, and the field is cleared after it succeeds.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("", a.singleLinkInput.getText().toString());
        typeLink(a, "m.vk.com/maria_s");
        typeLink(a, "@olga.ivanova");
        typeLink(a, "vk.com/dmitry_sokolov");
        // A bare number is accepted as a user id.
        typeLink(a, "3");
        // The names come back in the order the users were added.
        assertEquals(List.of("Иван Петров", "Мария Смирнова", "Ольга Иванова", "Дмитрий Соколов", "Алексей Кузнецов"),
                new ArrayList<>(a.selectedChatNames.values()));
        // The toast reports 5, matching the five selected users.
        assertEquals(a.getString(R.string.users_loaded_message, 5), ShadowToast.getTextOfLatestToast());
        // An unknown link shows the error and keeps its text.
        typeLink(a, "vk.com/nobody");
        // The stub's error message reaches the toast through ResultTask kind 1.
        assertEquals(a.getString(R.string.error_message, "Invalid user id"), ShadowToast.getTextOfLatestToast());
        assertEquals("vk.com/nobody", a.singleLinkInput.getText().toString());
    }

    @Test
    public void linksDialogAddsEveryKnownUserAndTheListShowsThem() throws Exception {
        MainActivity a = start("sample-token", 0);
        a.showUsersButton.performClick();
        // With no users selected, the list button only shows a toast.
        assertEquals(a.getString(R.string.user_list_empty), ShadowToast.getTextOfLatestToast());
        a.multiLinkButton.performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog fragment is found by its "links" tag, and its dialog is an AlertDialog.
        AlertDialog links = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("links")).getDialog();
        ((EditText) links.findViewById(R.id.linksInput)).setText("ivan.petrov\nvk.com/maria_s, 3 nobody");
        // Newline, comma and space separate four links here, one of them unknown.
        links.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three users are expected, so the unknown link is dropped without failing the others.
        waitFor(() -> a.selectedChatNames.size() == 3 && a.addButton.isEnabled());
        assertEquals(a.getString(R.string.users_loaded_message, 3), ShadowToast.getTextOfLatestToast());
        a.showUsersButton.performClick();
        // The list dialog shows one bullet line per user, in the order added.
        assertEquals("• Иван Петров\n• Мария Смирнова\n• Алексей Кузнецов\n", dialogMessage());
    }

    /** Opens the confirmation, presses a button and waits until the controls are back. */
    String confirm(MainActivity a, Runnable action, int button) throws Exception {
        action.run();
        // The message is read before the button closes the dialog.
        String message = dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the click's posted work before waiting for the background job.
        shadowOf(getMainLooper()).idle();
        waitFor(() -> a.addButton.isEnabled());
        return message;
    }

    @Test
    public void addRemoveAndSetAdminInTheCheckedChats() throws Exception {
        MainActivity a = start("sample-token", 0);
        // Users go straight into the map, skipping the lookup.
        a.selectedChatNames.put(1, "Иван Петров");
        a.selectedChatNames.put(5, "Дмитрий Соколов");
        a.addButton.performClick();
        // With users but no checked chats, add only shows this toast.
        assertEquals(a.getString(R.string.no_chats_or_users_selected_message), ShadowToast.getTextOfLatestToast());
        titles(a, 0);
        RecyclerView list = (RecyclerView) a.currentPageFragment().requireView();
        // The clicks toggle the boxes, checking the first and third office chats, which the later
        // asserts show as chats 1 and 9.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();

        String message = confirm(a, a.addButton::performClick, DialogInterface.BUTTON_POSITIVE);
        // The confirmation lists the users, then in_chats_dialog_message, then the checked chats.
        assertTrue(message.contains("• Дмитрий Соколов\n\n" + a.getString(R.string.in_chats_dialog_message) + "\n• Офис Москва\n• AG Офис Казань\n"));
        // 2 users × 2 chats = 4 operations, which sets the progress bar's maximum.
        assertEquals(4, a.progressBar.getMax());
        // User 1 was already in chat 1, so that add fails while the other three succeed.
        assertEquals(Set.of(1, 2, 5), stub.chats.get(1).members);
        // Set equality ignores order, so Set.of(2, 1, 5) equals Set.of(1, 2, 5).
        assertEquals(Set.of(2, 1, 5), stub.chats.get(9).members);
        TextView bar = a.findViewById(com.google.android.material.R.id.snackbar_text);
        // The Snackbar counts all four messages, the failure included.
        assertEquals(a.getString(R.string.ops_done_message, 4), bar.getText().toString());
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idle();
        ListAdapter details = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(a.getString(R.string.op_failure_format, "Иван Петров", "Офис Москва", "Access denied: user is already in the chat"), details.getItem(0));
        // Item 0 is the failed first pair, and item 3 is the success of the last pair.
        assertEquals(a.getString(R.string.op_success_add_format, "Дмитрий Соколов", "AG Офис Казань"), details.getItem(3));

        // Set admin works on the same checked chats and selected users.
        confirm(a, () -> shadowOf(a).clickMenuItem(R.id.action_set_admin), DialogInterface.BUTTON_POSITIVE);
        // Both selected users are now admins of chat 9.
        assertEquals(Set.of(1, 5), stub.chats.get(9).admins);
        // Cancel changes nothing; confirming removes each user from each chat.
        confirm(a, a.removeButton::performClick, DialogInterface.BUTTON_NEGATIVE);
        // The members match those right after the add.
        assertEquals(Set.of(2, 1, 5), stub.chats.get(9).members);
        confirm(a, a.removeButton::performClick, DialogInterface.BUTTON_POSITIVE);
        // Member 2 was never a selected user, so it stays in both chats.
        assertEquals(Set.of(2), stub.chats.get(1).members);
        assertEquals(Set.of(2), stub.chats.get(9).members);
    }
}
