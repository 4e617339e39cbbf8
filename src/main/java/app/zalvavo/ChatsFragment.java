package app.zalvavo;

import adapters.ChatListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.v_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.ChatItem;

public class ChatsFragment extends v_2 {
    public ArrayList chats;
    public RecyclerView recyclerView;
    public ChatListAdapter adapter;

    /**
     * Sets the checked flag on every adapter item, then passes the item count to adapter.a.c.
     */
    public final void setAllChecked(boolean checked) {
        ChatListAdapter adapter = this.adapter;
        List items = adapter.items;
        for (Object chatItem : items) {
            ((ChatItem) chatItem).checked = checked;
        }
        adapter.a.c(items.size());
    }

    @Override
    public final void s(Bundle savedState) {
        super.s(savedState);
        Bundle args = k;
        if(args != null) {
            this.chats = (ArrayList)args.getSerializable("chats");
        }
        if(this.chats == null) {
            this.chats = new ArrayList<Object>();
        }
    }

    @Override
    public final View t(LayoutInflater li, ViewGroup parent) {
        RecyclerView rv = new RecyclerView(this.C(), null);
        this.C();
        rv.setLayoutManager(new LinearLayoutManager(1));
        adapter = new ChatListAdapter(this.chats);
        rv.setAdapter(adapter);
        this.recyclerView = rv;

        return rv;
    }
}
