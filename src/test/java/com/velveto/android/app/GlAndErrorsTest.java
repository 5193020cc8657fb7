/*
 * Checks two paths. First, surfaces made for native rendering report creation, size changes and
 * destruction to the engine with their id: the view CreateGLView returns, and ArGLRenderer, whose
 * drawn frame also reaches update. Second, BaseActivity routes failures by exception type and HTTP
 * status code to the matching error display, which the Screen subclass records in order.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velveto.android.app.base.BaseActivity;
import com.velveto.android.app.mainscreen.sights.ar.ArGLRenderer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GlAndErrorsTest extends EngineTest {

    @Test
    public void glSurfacesReportToTheEngine() {
        launch();
        // The id passed in, 8, is what each surface callback later reports as its first argument.
        SurfaceView view = (SurfaceView) engine("CreateGLView", i(8));
        SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // The fake holder's callbacks are driven by hand, since no real surface exists under
        // Robolectric.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 1, 640, 480);
            callback.surfaceDestroyed(holder);
        }
        assertEquals(8, calls("onSurfaceCreated").get(0)[0]);
        // onSurfaceChanged is recorded with the id, the surface, the format, the width and the
        // height, in that order.
        assertArrayEquals(new Object[] {8, holder.getSurface(), 1, 640, 480},
                calls("onSurfaceChanged").get(0));
        assertEquals(8, calls("onSurfaceDestroyed").get(0)[0]);

        ArGLRenderer renderer = new ArGLRenderer();
        // The renderer reports the id of the view in its surface field, 9 here, so that field must
        // be set before the calls below.
        renderer.surface = new GLSurfaceView(activity);
        renderer.surface.setId(9);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 200);
        renderer.onDrawFrame(null);
        assertEquals(9, calls("onSurfaceCreated").get(1)[0]);
        // The surface argument at index 1 is left unchecked; the format is expected to be 0.
        assertEquals(List.of(9, 0, 320, 200), List.of(calls("onSurfaceChanged").get(1)[0],
                calls("onSurfaceChanged").get(1)[2], calls("onSurfaceChanged").get(1)[3],
                calls("onSurfaceChanged").get(1)[4]));
        // One drawn frame is expected to give one update call.
        assertEquals(1, calls("update").size());
    }

    /** A screen built on BaseActivity that notes which error it was asked to show. */
    public static class Screen extends BaseActivity {
        /**
         * Entries are kept in call order, so the test checks the routing and the order together.
         */
        final List<String> shown = new ArrayList<>();
        @Override public void forbidden() { shown.add("forbidden"); }
        @Override public void showErrorMessage() { shown.add("message"); }
        @Override public void showBadRequest() { shown.add("bad request"); }
        @Override public void showInternalError() { shown.add("internal"); }
        @Override public void showNotAcceptable() { shown.add("not acceptable"); }
        @Override public void showErrorNoConnection() { shown.add("no connection"); }
        @Override public void showUnknownError() { shown.add("unknown"); }
    }

    @Test
    public void errorsAreRoutedByKindAndCode() {
        Screen screen = new Screen();
        // An IOException is expected to show "no connection" and any other exception "unknown".
        screen.handleFailureError(new IOException());
        screen.handleFailureError(new IllegalStateException());
        // The codes are expected to map 403 to forbidden, 500 to internal, 400 to bad request and
        // 406 to not acceptable, while 404 falls to the general message.
        for (int code : new int[] {403, 500, 400, 406, 404})
            screen.handleResponseError(code);
        assertEquals(List.of("no connection", "unknown", "forbidden", "internal", "bad request",
                "not acceptable", "message"), screen.shown);
    }
}
