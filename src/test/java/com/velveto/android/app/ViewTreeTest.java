/*
 * Drives the engine's view calls by name and checks the Android view tree that results: each
 * created view kind with its id, adding and removing children, installing a root as the main view,
 * frames, styling and interaction flags. A second test checks that engine calls made on another
 * thread leave the views untouched until PropagateTasks is run, and that RunOnMainAndWait blocks
 * its caller until the main looper runs the task. Both tests call launch() before any engine call
 * and read recorded callback arguments back through calls(...).
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ae.ArchMainViewGroup;
import ae.ArchScrollView;
import ae.ArchViewGroup;

public class ViewTreeTest extends EngineTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void theEngineBuildsAndArrangesTheTree() {
        launch();
        ViewGroup root = (ViewGroup) engine("CreateView", i(1));
        View[] views = {
                (View) engine("CreateTextView", i(2)), (View) engine("CreateImageView", i(3)),
                (View) engine("CreateScrollView", i(4)), (View) engine("CreateLoaderView", i(5)),
                (View) engine("CreateInputView", i(6)), (View) engine("CreateInputMultilineView", i(7)),
                (View) engine("CreateGLView", i(8))};
        Class<?>[] kinds = {TextView.class, ImageView.class, ArchScrollView.class, ProgressBar.class,
                EditText.class, EditText.class, SurfaceView.class};
        assertTrue(root instanceof ArchViewGroup);
        for (int k = 0; k < views.length; k++) {
            assertEquals(k + 2, views[k].getId());
            assertTrue(kinds[k].isInstance(views[k]));
            engine("AddViewChild", root, views[k]);
        }
        // Removing the last added view, the GL surface, leaves the other six children, which the
        // next assertion counts.
        engine("RemoveViewChild", root, views[6]);
        assertEquals(6, root.getChildCount());
        engine("SetViewMainAndActive", root);
        // Idling lets the main looper run pending work before the content view and the first
        // recorded sizeChanged call are read; that call's first argument must equal the decor
        // view's width.
        idle(50);
        View content = activity.findViewById(android.R.id.content);
        ArchMainViewGroup main = (ArchMainViewGroup) ((ViewGroup) content).getChildAt(0);
        assertSame(root, main.getChildAt(0));
        assertEquals(activity.getWindow().getDecorView().getWidth(), calls("sizeChanged").get(0)[0]);

        View text = views[0], image = views[1];
        // The x of 10.7 is expected as leftMargin 10 below, so SetFrame truncates fractional
        // values and applies no density scaling.
        engine("SetFrame", text, f(10.7f), f(20), f(100), f(50));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        assertEquals(List.of(10, 20, 100, 50),
                List.of(params.leftMargin, params.topMargin, params.width, params.height));
        // The array holds four values per view: the null entry's four are skipped, and the image's
        // 5, 6, 30, 40 come out as 10, 12, 60, 80, twice the given numbers, matching the density
        // of 2 that the xhdpi qualifier sets.
        engine("SetFrameArray", new View[] {null, image}, new float[] {1, 1, 1, 1, 5, 6, 30, 40});
        params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        assertEquals(List.of(10, 12, 60, 80),
                List.of(params.leftMargin, params.topMargin, params.width, params.height));

        // A visibility of 0 maps to GONE, not INVISIBLE.
        engine("SetViewVisible", text, i(0));
        assertEquals(View.GONE, text.getVisibility());
        engine("SetViewAlpha", text, f(0.5f));
        assertEquals(0.5f, text.getAlpha(), 0f);
        engine("SetViewBackground", text, i(Color.BLUE));
        GradientDrawable shape = (GradientDrawable) text.getBackground();
        // SetBorder must reuse the GradientDrawable made by SetViewBackground, keeping its blue
        // fill while taking the corner radius from its third argument.
        engine("SetBorder", text, i(Color.RED), f(2), f(8));
        assertSame(shape, text.getBackground());
        assertEquals(8f, shape.getCornerRadius(), 0f);
        assertEquals(Color.BLUE, shape.getColor().getDefaultColor());
        engine("SetClipsToBounds", text, i(1));
        assertTrue(text.getClipToOutline());
        engine("SetViewId", text, i(42));
        assertEquals(42, text.getId());
        engine("SetUserInteractionEnabled", text, i(0));
        // Disabling interaction must clear both enabled and clickable; the assertion fails if
        // either stays true.
        assertFalse(text.isEnabled() || text.isClickable());

        engine("RemoveAllChildren", root);
        assertEquals(0, root.getChildCount());
        engine("RunOnMain", i(77));
        assertEquals(77, calls("runCallback").get(0)[0]);
    }

    @Test
    public void workFromOtherThreadsWaitsForPropagateTasks() throws Exception {
        launch();
        View view = (View) engine("CreateView", i(1));
        List<Object> order = new ArrayList<>();
        // Work from this thread is queued, not applied: after join and idling, the alpha is still
        // the default 1 and no runCallback has been recorded.
        Thread engineThread = new Thread(() -> {
            engine("SetViewAlpha", view, f(0.25f));
            engine("RunOnMain", i(9));
            // The alpha this queued task reads shows it runs after the queued SetViewAlpha.
            ae.ArchEngineInterface.RunOnMain(() -> order.add(view.getAlpha()));
        });
        engineThread.start();
        engineThread.join();
        idle(50);
        assertEquals(1f, view.getAlpha(), 0f);
        assertTrue(calls("runCallback").isEmpty());

        // PropagateTasks hands the queued work to the main thread; after idling, the task saw
        // alpha 0.25 and callback 9 has arrived.
        engine("PropagateTasks");
        idle(50);
        assertEquals(List.of(0.25f), order);
        assertEquals(9, calls("runCallback").get(0)[0]);

        // The caller must stay blocked until the main looper runs the task: after 500 ms the
        // thread is still alive, and it ends only once the loop below idles the looper.
        Thread waiting = new Thread(() -> ae.ArchEngineInterface.RunOnMainAndWait(() -> order.add(2f)));
        waiting.start();
        waiting.join(500);
        assertTrue(waiting.isAlive());
        while (waiting.isAlive())
            idle(10);
        assertEquals(List.of(0.25f, 2f), order);
    }
}
