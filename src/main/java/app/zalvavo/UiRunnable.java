package app.zalvavo;

import com.draledor.vkchatmanager.MainActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import states.StateHolder;

/**
 * kind 0 sets progress with animation, kind 1 sets the side sheet's state, and any other kind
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
                ((SideSheetBehavior) target).setState(value);
                break;
            default:
                ((StateHolder) target).setState(value);
                break;
        }
    }
}
