package viewsupport;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Shared view state; weak keys let the views be collected.
 */
public final class ViewSupport {
    public static final WeakHashMap<View, Object> animators = new WeakHashMap<>();
}
