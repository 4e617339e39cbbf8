/*
 * On each down or move, onTouch turns the touch position into a per-axis velocity and stores it on
 * the shared ScrollRamp. The velocity comes from how deep the touch sits in the edge zone of the
 * touched view, scaled by the list's size and clamped between density-based limits. If the list
 * can still move vertically and no scroll is active, it marks itself active and flinging and
 * starts an AutoScrollRunnable, delayed by the tap timeout only on the first start after a down.
 * Up and cancel call updateScrollState, which records when and at what ramp value the scroll
 * stopped.
 */
package app.scroll;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/**
 * Touch listener that scrolls a ListView while a touch stays near the edges of the touched
 * view. onTouch always returns false, so other handlers still get every event.
 */
public final class EdgeAutoScroller implements View.OnTouchListener {
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public AutoScrollRunnable flingRunnable;
    public boolean flinging;
    /**
     * maxSpeed, maxVelocity, minSpeed, minVelocity and ramp are indexed by axis, 0 for x and 1 for
     * y.
     */
    public final float[] maxSpeed;
    public final float[] maxVelocity;
    public final float[] minSpeed;
    public final float[] minVelocity;
    public final AccelerateInterpolator interpolator;
    public boolean enabled;
    public final int tapDelay;
    public boolean active;
    public final ListView listView;
    public final ScrollRamp state;
    public final ListView scrollTarget;
    public final int edgeType;
    public final float[] ramp;
    public boolean scheduled;
    public boolean touching;

    public EdgeAutoScroller(final ListView list) {
        ScrollRamp scroller = new ScrollRamp();
        scroller.startTime = Long.MIN_VALUE;
        scroller.stopTime = -1L;
        scroller.deltaTime = 0L;
        state = scroller;
        interpolator = new AccelerateInterpolator();
        float[] rampValues = {0.0f, 0.0f};
        ramp = rampValues;
        float[] maxSpeedValues = {Float.MAX_VALUE, Float.MAX_VALUE};
        maxSpeed = maxSpeedValues;
        float[] minSpeedValues = {0.0f, 0.0f};
        minSpeed = minSpeedValues;
        float[] minVelocityValues = {0.0f, 0.0f};
        minVelocity = minVelocityValues;
        float[] maxVelocityValues = {Float.MAX_VALUE, Float.MAX_VALUE};
        maxVelocity = maxVelocityValues;
        listView = list;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Density-scaled pixel counts are rounded to int, then divided by 1000; at density 2 this
        // gives 3150/1000 = 3.15 for the upper limit and 630/1000 = 0.63 for the lower.
        float maxVel = ((float) (((int) (1575f * density + 0.5f)))) / 1000f;
        maxVelocityValues[0] = maxVel;
        maxVelocityValues[1] = maxVel;
        float minVel = ((float) (((int) (density * 315f + 0.5f)))) / 1000f;
        minVelocityValues[0] = minVel;
        minVelocityValues[1] = minVel;
        // Type 1 lets a touch that has moved past the near edge keep full strength while a scroll
        // is active; see computeEdgeEffect.
        edgeType = 1;

        maxSpeedValues[0] = Float.MAX_VALUE;
        maxSpeedValues[1] = Float.MAX_VALUE;
        // The edge zone is 20% of the touched view's size on each axis; with maxSpeed at
        // Float.MAX_VALUE, the clamp against it has no effect.
        rampValues[0] = 0.2f;
        rampValues[1] = 0.2f;
        // Before clamping, the velocity is the interpolated edge strength times 0.001 of the
        // list's size.
        minSpeedValues[0] = 0.001f;
        minSpeedValues[1] = 0.001f;
        tapDelay = EdgeAutoScroller.tapTimeout;
        scroller.rampUpMillis = 500;
        // updateScrollState caps the elapsed time it records at maxElapsedMillis.
        scroller.maxElapsedMillis = 500;
        scrollTarget = list;
    }

    /**
     * max is tested first, so if min exceeds max the result is max.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }

        if (value < min) {
            return min;
        }

        return value;
    }

    // Scroll velocity along one axis (0 = x, 1 = y) for a touch near the edges.
    public final float computeAxisDelta(int axis, float position, float size, float targetSize) {
        // Worked example: a size of 1000 gives an edge zone of 200. A touch at 50 yields 0.75 from
        // the start edge and 0 from the far edge, so value is -0.75. The default
        // AccelerateInterpolator squares it to -0.5625. With a list size of 1000 the scale is 1,
        // and the magnitude is raised to the 0.63 lower limit at density 2, giving -0.63. A
        // negative result points toward the start edge.
        float edge = EdgeAutoScroller.clamp(size * this.ramp[axis], 0f, this.maxSpeed[axis]);
        float startEffect = computeEdgeEffect(position, edge);
        float value = computeEdgeEffect(size - position, edge) - startEffect;
        if (value < 0f) {
            value = -interpolator.getInterpolation(-value);
            value = EdgeAutoScroller.clamp(value, -1f, 1f);
        } else if (value > 0f) {
            value = interpolator.getInterpolation(value);
            value = EdgeAutoScroller.clamp(value, -1f, 1f);
        } else {
            value = 0f;
        }
        // A touch outside both edge zones, or equally deep in both, gives 0, and the lower limit
        // is not applied.
        if (value == 0f) {
            return 0f;
        }
        float speed = this.minSpeed[axis];
        float lower = this.minVelocity[axis];
        float upper = this.maxVelocity[axis];
        float scale = speed * targetSize;
        if (value > 0f) {
            value = clamp(value * scale, lower, upper);
        } else {
            value = -clamp(-value * scale, lower, upper);
        }
        return value;
    }

    /**
     * Edge strength is 1 at the edge and falls linearly to 0 at the zone's inner border, so
     * distance 50 in a zone of 200 gives 0.75. A negative distance means the touch is past the
     * edge: with type 1 this gives 1 only while active, otherwise 0. A zero-width zone always
     * gives 0.
     */
    public final float computeEdgeEffect(float distance, float edge) {
        if (edge != 0f) {
            int i = edgeType;
            if (i != 0 && i != 1) {
                if (i == 2 && distance < 0f) {
                    return distance / (-edge);
                }
            } else if (distance < edge) {
                if (distance >= 0f) {
                    return 1f - distance / edge;
                }
                if (active && i == 1) {
                    return 1f;
                }
            }
        }
        return 0f;
    }

    /**
     * While flinging, this only clears active. Otherwise the time since startTime is clamped to
     * 0..maxElapsedMillis (800 ms becomes 500) and saved, together with the ramp value and the
     * current time, as the stop point.
     */
    public final void updateScrollState() {
        boolean flinging = this.flinging;
        if (flinging) {
            active = false;
            return;
        }
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        ScrollRamp scroller = state;
        int elapsed = (int) (currentAnimationTimeMillis - scroller.startTime);
        int limit = scroller.maxElapsedMillis;
        if (elapsed > limit) {
            elapsed = limit;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scroller.stopElapsed = elapsed;
        scroller.stopValue = scroller.valueAt(currentAnimationTimeMillis);
        scroller.stopTime = currentAnimationTimeMillis;
    }

    /**
     * Only vertical velocity is checked, and its sign gives the direction. Velocity 0 yields NaN,
     * which casts to 0, so a touch outside the edge zones never starts scrolling. Scrolling down
     * is possible while items lie past the last visible row or the last child overhangs the
     * bottom. Scrolling up is possible while the first visible position is above 0 or the first
     * child's top is above the list.
     */
    public final boolean canScrollFurther() {
        ScrollRamp scroller = this.state;
        float velocityY = scroller.velocityY;
        int direction = (int) (velocityY / Math.abs(velocityY));
        if (direction != 0) {
            ListView target = this.scrollTarget;
            int count = target.getCount();
            if (count != 0) {
                int childCount = target.getChildCount();
                int firstVisiblePosition = target.getFirstVisiblePosition();
                if (direction > 0) {
                    if (firstVisiblePosition + childCount < count || target.getChildAt(childCount - 1).getBottom() > target.getHeight()) {
                        return true;
                    }
                } else {
                    if (direction < 0 && (firstVisiblePosition > 0 || target.getChildAt(0).getTop() < 0)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Nothing runs unless enabled is set.
        if (enabled) {
            int actionMasked = motionEvent.getActionMasked();
            // Masked actions 0, 1, 2 and 3 are DOWN, UP, MOVE and CANCEL. DOWN resets the flags,
            // then falls through to the same velocity update as MOVE; other actions are ignored.
            if (actionMasked != 0) {
                if (actionMasked != 1) {
                    if (actionMasked != 2) {
                        if (actionMasked != 3) {
                            return false;
                        }
                        // UP and CANCEL only record the stop point and leave the velocities as
                        // they are.
                        updateScrollState();
                        return false;
                    }
                } else {
                    updateScrollState();
                    return false;
                }
            } else {
                touching = true;
                scheduled = false;
            }
            scrollTargetBy(view, motionEvent);
            // Once active, further moves only refresh the stored velocities.
            if (active || !canScrollFurther()) {
                return false;
            }
            if (flingRunnable == null) {
                // Created once, then reused for later starts.
                flingRunnable = new AutoScrollRunnable(11, this);
            }
            active = true;
            flinging = true;
            // scheduled is cleared only on DOWN, so the first start after a touch-down waits one
            // tap timeout, and later starts run immediately until the next DOWN.
            if (!scheduled && tapDelay > 0) {
                listView.postOnAnimationDelayed(flingRunnable, tapDelay);
            } else {
                flingRunnable.run();
            }
            scheduled = true;
        }
        return false;
    }

    private void scrollTargetBy(View view, MotionEvent event) {
        // The edge zone follows the touched view's size, while the speed scale follows listView's
        // size.
        float velocityX = computeAxisDelta(0, event.getX(), view.getWidth(), listView.getWidth());
        float velocityY = computeAxisDelta(1, event.getY(), view.getHeight(), listView.getHeight());
        ScrollRamp scroller = this.state;
        scroller.velocityX = velocityX;
        scroller.velocityY = velocityY;
    }
}
