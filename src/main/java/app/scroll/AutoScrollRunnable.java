/*
 * Drives an EdgeAutoScroller frame by frame. Each run reads the scroller's active and flinging
 * flags and its shared ScrollRamp, scrolls the list by elapsed time × ramp value × velocity, and
 * reposts itself on the list's animation queue. Clearing active stops the chain at its next run.
 */
package app.scroll;

import android.view.animation.AnimationUtils;

/**
 * kind 11 (the only kind so far) runs one frame of an EdgeAutoScroller's scroll and posts itself
 * for the next frame until the scroll ends.
 */
public final class AutoScrollRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public AutoScrollRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                EdgeAutoScroller scroller = (EdgeAutoScroller) target;
                // A stop before the first run already cleared active.
                if (!scroller.active) {
                    return;
                }
                ScrollRamp ramp = scroller.state;
                long now = AnimationUtils.currentAnimationTimeMillis();
                // flinging asks for a new ramp; clearing it lets updateScrollState record stops.
                if (scroller.flinging) {
                    scroller.flinging = false;
                    ramp.startTime = now;
                    ramp.stopTime = -1L;
                    ramp.deltaTime = now;
                }
                // Ends once the ramp has run down after a stop, or the list can't move that way.
                if ((ramp.stopTime >= 0 && now > ramp.stopTime + ramp.stopElapsed)
                        || !scroller.canScrollFurther()) {
                    scroller.active = false;
                    return;
                }
                // Example: 16 ms since the last frame, a ramp value of 0.5 and velocityY of 2
                // px/ms give 16 pixels. The int cast drops the fraction, so very small products
                // scroll 0.
                int dy = (int) ((now - ramp.deltaTime) * ramp.valueAt(now) * ramp.velocityY);
                // This is updated after the step, so the next frame measures only its own time.
                ramp.deltaTime = now;
                scroller.scrollTarget.scrollListBy(dy);
                scroller.listView.postOnAnimation(this);
                break;
        }
    }
}
