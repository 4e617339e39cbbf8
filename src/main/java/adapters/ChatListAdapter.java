/*
 * Shows each ChatItem of a list as one check box row and keeps the box and the item's flag in step
 * in both directions. Binding copies the title and flag into the box, and the Holder's listener
 * copies later clicks back into whichever item the holder is bound to at that moment.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.draledor.vkchatmanager.R;

import java.util.List;

import model.ChatItem;

/** A check box a chat; the box and the item's checked flag follow each other. */
public final class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.Holder> {
    /**
     * Items are changed in place through this list, so any code holding the same list sees the
     * checked flags the rows write.
     */
    public final List<ChatItem> items;

    public ChatListAdapter(List<ChatItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs item_chat's root view to be a CheckBox, and attachToRoot false leaves
        // adding the row to the RecyclerView.
        return new Holder((CheckBox) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChatItem item = items.get(position);
        // Unbound while the box is set, so the old row's item is not changed.
        holder.item = null;
        holder.box.setText(item.title);
        holder.box.setChecked(item.checked);
        holder.item = item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        public final CheckBox box;
        public ChatItem item;

        public Holder(CheckBox box) {
            super(box);
            this.box = box;
            // The listener is set once per holder, and binding only swaps holder.item, so a
            // recycled row never needs a new listener.
            box.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (item != null) {
                item.checked = checked;
            }
        }
    }
}
