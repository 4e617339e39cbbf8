/*
 * Robolectric tests for the scroll helpers and a few others. EdgeAutoScroller runs on a real
 * ListView with the Choreographer paused and the main looper stepped by hand. HorizontalSavedState
 * makes a round trip through a Parcel, ContentReceiver receives a two-item clip through
 * ViewCompat, and UiRunnable kind 1 is run on a SideSheetBehavior. The helpers send single
 * touches, step the clock and measure the scroll offset.
 */
package app.scroll;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import app.zalvavo.UiRunnable;
import com.google.android.material.sidesheet.SideSheetBehavior;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ScrollHelpersTest {

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, and x is the view's horizontal middle. recycle
        // returns the event to the pool once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle(long millis) {
        // One frame (15 ms) at a time, so each frame runs in its turn.
        for (long t = 0; t < millis; t += 15) {
            // Example: idle(100) runs the steps at 0, 15 and so on up to 90, 7 in all, so 105 ms
            // pass. Totals round up to a multiple of 15.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    // Pixels scrolled from the top; the rows are all of one height.
    private static int offset(ListView list) {
        View first = list.getChildAt(0);
        // Example: first visible row 3, row height 48 and top -10 give 3 × 48 + 10 = 154.
        return list.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Test
    public void edgeScrollerScrollsWhileTouchIsNearAnEdge() {
        // Frames then come as the clock is advanced, instead of each advancing it.
        ShadowChoreographer.setPaused(true);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(a);
        String[] rows = new String[100];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows));
        EdgeAutoScroller scroller = new EdgeAutoScroller(list);
        scroller.enabled = true;
        list.setOnTouchListener(scroller);
        a.setContentView(list);
        // Lets layout run so the list has a height before positions are computed from it.
        idle(100);
        // Two pixels above the bottom edge, close enough to start the scroll.
        int bottom = list.getHeight() - 2;
        // A press in the middle, away from both edges, must leave the list at the top.
        touch(list, MotionEvent.ACTION_DOWN, list.getHeight() / 2f);
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, list.getHeight() / 2f);
        assertEquals(0, offset(list));

        touch(list, MotionEvent.ACTION_DOWN, bottom);
        idle(500);
        // Offsets are sampled halfway through the hold and at its end, so the asserts check both
        // that scrolling started and that it went on.
        int half = offset(list);
        idle(500);
        int held = offset(list);
        assertTrue(half > 0 && held > half);
        // Lifting lets the ramp run down, then the scroll stops.
        touch(list, MotionEvent.ACTION_UP, bottom);
        idle(1000);
        int stopped = offset(list);
        // After lifting, the list still moves while the ramp runs down, and active is false by the
        // end.
        assertTrue(stopped > held);
        assertFalse(scroller.active);
        idle(1000);
        // With active false the runnable stops reposting, so another second leaves the offset
        // unchanged.
        assertEquals(stopped, offset(list));

        // A touch at y 2 is near the top edge, so the list scrolls back up.
        touch(list, MotionEvent.ACTION_DOWN, 2);
        idle(1000);
        assertTrue(offset(list) < stopped);
    }

    @Test
    public void savedStateKeepsScrollPositionThroughParcel() {
        Bundle superState = new Bundle();
        superState.putString("k", "v");
        // A Bundle serves as the super state, so its round trip can be checked too.
        HorizontalSavedState state = new HorizontalSavedState(superState);
        state.scrollPosition = 42;
        Parcel p = Parcel.obtain();
        state.writeToParcel(p, 0);
        // Rewinds the parcel, since reading from the write position would find no data.
        p.setDataPosition(0);
        HorizontalSavedState back = HorizontalSavedState.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(42, back.scrollPosition);
        // The super state comes back as a Bundle with its entry intact.
        assertEquals("v", ((Bundle) back.getSuperState()).getString("k"));
    }

    @Test
    public void contentReceiverInsertsClipItemsAsText() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("abcdef");
        // Selects "cd" (indexes 2 to 4), which the received content replaces.
        edit.setSelection(2, 4);
        ViewCompat.setOnReceiveContentListener(edit, new String[] {"text/*"}, new ContentReceiver());
        SpannableString bold = new SpannableString("X");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        ClipData clip = ClipData.newPlainText("l", bold);
        // A second clip item. The expected text shows the items joined by a newline.
        clip.addItem(new ClipData.Item("Y"));
        ContentInfoCompat.Builder payload =
                new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_CLIPBOARD);
        payload.setFlags(ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT);
        // null means the listener took all the content, leaving nothing for the default handling.
        assertNull(ViewCompat.performReceiveContent(edit, payload.build()));
        assertEquals("abX\nYef", edit.getText().toString());
        // FLAG_CONVERT_TO_PLAIN_TEXT has dropped the bold span.
        assertEquals(0, edit.getText().getSpans(0, 7, StyleSpan.class).length);
        // Without the flag the styling stays.
        payload.setClip(ClipData.newPlainText("l", bold)).setFlags(0);
        ViewCompat.performReceiveContent(edit, payload.build());
        // One more character makes the text 8 long, and finding the one bold span shows the
        // styling was kept.
        assertEquals(1, edit.getText().getSpans(0, 8, StyleSpan.class).length);
    }

    @Test
    public void uiRunnableKind1SetsSideSheetState() {
        SideSheetBehavior<View> behavior = new SideSheetBehavior<>();
        // Runs directly on the test thread, with no view attached to the behavior.
        new UiRunnable(behavior, SideSheetBehavior.STATE_HIDDEN, 1).run();
        assertEquals(SideSheetBehavior.STATE_HIDDEN, behavior.getState());
    }
}
