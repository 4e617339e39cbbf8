package app.zalvavo;

import android.view.View;

import com.draledor.vkchatmanager.MainActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import states.StateHolder;

/**
 * kind 0 sets progress with animation, kind 1 passes the value to behavior.u, and any other kind
 * sets a StateHolder state.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public UiRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((MainActivity) target).progressBar.setProgress(value, true);
                break;
            case 1:
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                View view = (View) behavior.p.get();
                // Does nothing when behavior.p yields null.
                if (view != null) {
                    behavior.u(view, value, false);
                    break;
                }
                break;
            default:
                ((StateHolder) target).setState(value);
                break;
        }
    }
}
