package widget;

import android.content.Context;
import android.widget.ListView;

/**
 * The list that EdgeAutoScroller scrolls.
 */
public final class PopupListView extends ListView {
    public PopupListView(Context context) {
        super(context);
    }
}
