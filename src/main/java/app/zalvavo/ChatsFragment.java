/*
 * Shows the chats passed in its arguments as a vertical RecyclerView list and can check or uncheck
 * all rows at once. onCreate fills chats before onCreateView builds the adapter from it, so the
 * adapter is never given null. setAllChecked needs the adapter, so it works only after the view
 * exists.
 */
package app.zalvavo;

import adapters.ChatListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.ChatItem;

public class ChatsFragment extends Fragment {
    public ArrayList<ChatItem> chats;
    public RecyclerView recyclerView;
    public ChatListAdapter adapter;

    /**
     * Sets the checked flag on every adapter item, then tells the adapter that every row changed.
     */
    public final void setAllChecked(boolean checked) {
        ChatListAdapter adapter = this.adapter;
        List items = adapter.items;
        for (Object chatItem : items) {
            ((ChatItem) chatItem).checked = checked;
        }
        // items.size() covers every row; an empty list notifies a range of zero.
        adapter.notifyItemRangeChanged(0, items.size());
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        // Missing arguments or a missing chats entry leave an empty list.
        if(args != null) {
            this.chats = (ArrayList)args.getSerializable("chats");
        }
        if(this.chats == null) {
            this.chats = new ArrayList<>();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater li, ViewGroup parent, Bundle savedState) {
        // Each call builds a new list view and adapter over the same chats list, replacing the
        // stored ones.
        RecyclerView rv = new RecyclerView(this.requireContext(), null);
        rv.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        adapter = new ChatListAdapter(this.chats);
        rv.setAdapter(adapter);
        this.recyclerView = rv;

        return rv;
    }
}
