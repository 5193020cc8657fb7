/*
 * Runs the real launch path once under Robolectric as a standalone program that prints and saves
 * results rather than asserting them. main() hands the class to JUnit, prints each failure's stack
 * trace and exits with 0 on success or 1 otherwise. start() resolves the launcher activity from
 * the package manager and builds it through its full lifecycle. It then lets the main looper run
 * past the splash delay, dumps the engine calls recorded in ShadowApi.calls and renders the decor
 * view to a PNG.
 */
package com.velveto.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import ae.ShadowApi;

/**
 * Starts the app as Android does, in Robolectric: the launcher activity named by the manifest, then
 * the splash's 2 s. Prints the calls the engine received and writes target/start.png of the window.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore runs start() with the RobolectricTestRunner named on the class, so the Android
        // environment exists inside it.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 2100 ms covers the 2 s splash with 100 ms to spare, so whatever it starts has run before
        // the calls are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        System.out.println("Launched " + launcher.getName() + "; the engine received:");
        // The toArray snapshot is iterated. Each call is a name followed by its arguments: the
        // copy drops the name and turns byte arrays into strings with the default charset, so
        // paths print readably.
        for (Object[] call : ShadowApi.calls.toArray(new Object[0][])) {
            Object[] args = Arrays.copyOfRange(call, 1, call.length);
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof byte[])
                    args[i] = new String((byte[]) args[i]);
            }
            System.out.println("  " + call[0] + Arrays.toString(args));
        }

        View window = activity.getWindow().getDecorView();
        // Sized from the decor view, which has a real size only because setup() has already laid
        // the window out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Written under the working directory; if target does not exist, FileOutputStream throws
        // FileNotFoundException.
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png);
    }
}
