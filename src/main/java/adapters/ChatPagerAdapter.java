/*
 * Feeds a ViewPager2 one ChatsFragment per list in pages, with the list passed as the "chats"
 * argument. Example: with 5 pages and baseId 0 the ids are 0 to 4, and after baseId rises by 5
 * they are 5 to 9, so no old fragment matches any id.
 */
package adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.zalvavo.ChatsFragment;

import model.ChatItem;

/**
 * One ChatsFragment a category list. Item ids are baseId + position; advancing baseId makes the
 * pager create every page anew.
 */
public final class ChatPagerAdapter extends FragmentStateAdapter {
    public final List<ArrayList<ChatItem>> pages;
    public long baseId;

    public ChatPagerAdapter(FragmentActivity activity, List<ArrayList<ChatItem>> pages) {
        super(activity);
        this.pages = pages;
    }

    @Override
    public Fragment createFragment(int position) {
        ChatsFragment fragment = new ChatsFragment();
        Bundle args = new Bundle();
        args.putSerializable("chats", pages.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // This must agree with getItemId, accepting exactly baseId to baseId + size - 1, so ids
        // kept from before a baseId change are reported as gone.
        return itemId >= baseId && itemId < baseId + pages.size();
    }
}
