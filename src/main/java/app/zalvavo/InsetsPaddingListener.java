/*
 * Applies window insets as view padding, where the chosen bar's size replaces one padding side and
 * the other three are kept. Any kind but 24 takes the default branch and pads the bottom.
 */
package app.zalvavo;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * MainActivity draws under the system bars: kind 24 pads the app bar's top by the status bar, kind
 * 25 pads the content's bottom by the navigation bar. Both hand the insets on.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsPaddingListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (kind) {
            case 24:
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                // The value replaces the padding rather than adding to it, so repeated inset
                // passes don't stack up.
                view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
                break;
            default:
                int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
                break;
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
