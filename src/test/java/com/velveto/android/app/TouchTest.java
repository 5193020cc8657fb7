/*
 * Tests touch reporting. A plain view sends press, move, release and click callbacks, with moves
 * below a small threshold filtered out. A scroll view reports its offset and whether a finger is
 * dragging it. touch() dispatches a synthetic single-pointer event straight to a view.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ae.ArchScrollView;

public class TouchTest extends EngineTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final argument is meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent instances come from a pool, so each is recycled once dispatched.
        event.recycle();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tapsAndMovesOverOneDpReachTheEngine() {
        launch();
        Object root = engine("CreateView", i(1));
        View button = (View) engine("CreateView", i(2));
        engine("AddViewChild", root, button);
        engine("SetFrame", button, f(0), f(0), f(200), f(200));
        engine("SetViewMainAndActive", root);
        idle(50);

        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        // A move of 1.5 pixels on each axis is dropped, while the later 4-pixel move along x is
        // reported.
        touch(button, MotionEvent.ACTION_MOVE, 51.5f, 51.5f);
        assertTrue(calls("onMove").isEmpty());
        touch(button, MotionEvent.ACTION_MOVE, 54, 50);
        touch(button, MotionEvent.ACTION_UP, 54, 50);
        idle(50);
        // Each callback carries the view ident 2, a 0 and the pixel coordinates exactly as
        // dispatched.
        assertArrayEquals(new Object[] {2, 0, 50f, 50f}, calls("onPress").get(0));
        assertArrayEquals(new Object[] {2, 0, 54f, 50f}, calls("onMove").get(0));
        assertArrayEquals(new Object[] {2, 0, 54f, 50f}, calls("onRelease").get(0));
        assertEquals(2, calls("onClick").get(0)[0]);
    }

    @Test
    public void aScrollViewReportsItsScrollAndWhetherItIsDragged() {
        launch();
        Object root = engine("CreateView", i(1));
        ArchScrollView scroll = (ArchScrollView) engine("CreateScrollView", i(4));
        Object content = engine("CreateView", i(5));
        engine("AddViewChild", root, scroll);
        engine("AddViewChild", scroll, content);
        engine("SetFrame", scroll, f(0), f(0), f(300), f(200));
        engine("SetFrame", content, f(0), f(0), f(300), f(2000));
        engine("SetViewMainAndActive", root);
        idle(50);

        touch(scroll, MotionEvent.ACTION_DOWN, 100, 150);
        // The finger goes from 150 to 70 in four 20-pixel steps. The last onScroll during the drag
        // has x 0, y 60 and the dragged flag true.
        for (int k = 1; k <= 4; k++)
            touch(scroll, MotionEvent.ACTION_MOVE, 100, 150 - 20 * k);
        touch(scroll, MotionEvent.ACTION_UP, 100, 70);
        Object[] last = calls("onScroll").get(calls("onScroll").size() - 1);
        assertArrayEquals(new Object[] {4, 0f, 60f, true}, last);

        // Scrolls set by the engine report the dragged flag as false.
        engine("ScrollToTop", scroll);
        assertEquals(0, scroll.getScrollY());
        engine("SetScroll", scroll, f(30));
        assertEquals(30, scroll.getScrollY());
        assertEquals(false, calls("onScroll").get(calls("onScroll").size() - 1)[3]);
    }
}
