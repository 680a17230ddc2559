/*
 * Robolectric tests for two view helpers: the pager fragment's static setCurrentItem, checked by
 * reading the stored field back, and LockedScrollView, whose touch handling is switched off and on
 * again.
 */
package com.weldevo.churchorgan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.weldevo.churchorgan.Common.LockedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric supplies the Android classes, so the views below can be built from the test
 * application context without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void pagerPageOutsideTheRangeFallsBackToRating() {
        // The values cover the one index expected to be kept (1), the lower bound 0 and the
        // out-of-range 2 and -1; the second 1 after 0 and 2 checks that a valid index is stored
        // again after a fallback.
        for (int item : new int[]{1, 0, 2, 1, -1}) {
            ViewPagerFragment.setCurrentItem(item);
            // Only 1 is expected to be stored as given, and every other value expects 0; for
            // example, 2 gives 0 and -1 gives 0.
            int expected = item == 1 ? 1 : 0;
            // The static field is read by name through reflection, so renaming currentItem breaks
            // this test.
            assertEquals(expected, (int) ReflectionHelpers.getStaticField(ViewPagerFragment.class, "currentItem"));
        }
    }

    @Test
    public void lockedScrollViewIgnoresADrag() {
        LockedScrollView view = new LockedScrollView(RuntimeEnvironment.getApplication());
        view.addView(new View(RuntimeEnvironment.getApplication()));
        // A single ACTION_DOWN at (5, 5) with no meta state; the same event is reused for every
        // call below.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        view.setScrollingEnabled(false);
        // With scrolling disabled, both the touch call and the intercept call are expected to
        // return false, so the view does not consume the event.
        assertFalse(view.onTouchEvent(down));
        assertFalse(view.onInterceptTouchEvent(down));
        view.setScrollingEnabled(true);
        // After scrolling is enabled again, the same down event is expected to be consumed.
        assertTrue(view.onTouchEvent(down));
    }
}
