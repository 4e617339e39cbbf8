/*
 * Holds the timing and velocity that AutoScrollRunnable reads and updates each frame. valueAt
 * turns a time into the speed factor.
 */
package app.scroll;

/**
 * Ramp of an EdgeAutoScroller: times in animation milliseconds, velocities in pixels per
 * millisecond.
 */
public final class ScrollRamp {
    public long startTime;
    public long stopTime;
    public long deltaTime;
    public int rampUpMillis;
    public int maxElapsedMillis;
    public int stopElapsed;
    public float stopValue;
    public float velocityX;
    public float velocityY;

    public final float valueAt(long time) {
        // Rises from 0 to 1 over rampUpMillis until a stop is recorded (stopTime -1 means none).
        if (stopTime < 0 || time < stopTime) {
            return EdgeAutoScroller.clamp((time - startTime) / (float) rampUpMillis, 0f, 1f);
        }
        // After the stop it falls from stopValue to 0 over stopElapsed.
        float left = stopElapsed > 0 ? 1f - (time - stopTime) / (float) stopElapsed : 0f;
        // Example: with startTime 0 and rampUpMillis 500, time 250 gives 0.5. After a stop with
        // stopValue 0.8 and stopElapsed 500, 250 ms later gives 0.4.
        return stopValue * EdgeAutoScroller.clamp(left, 0f, 1f);
    }
}
