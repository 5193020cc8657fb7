/*
 * Common base for the Robolectric tests. launch builds MainActivity from an intent and advances
 * the main looper past the splash. engine invokes a static method of ArchEngineInterface by name,
 * the way native code does. calls reads back what ShadowApi recorded for a callback. The i and f
 * helpers box values as the engine's ObjectInt and ObjectFloat.
 */
package com.velveto.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velveto.android.app.mainscreen.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import ae.ArchEngineInterface;
import ae.ObjectFloat;
import ae.ObjectInt;
import ae.ShadowApi;

/**
 * Starts the app from its launcher activity through the splash, as the tests' common ground.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Launches MainActivity with the given intent and lets the splash's 2 s pass. */
    protected MainActivity launch(Intent intent) {
        // Clearing the static activity and the ShadowApi records first keeps state from earlier
        // tests out of this launch.
        MainActivity.mainActivity = null;
        ShadowApi.reset();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // 2100 ms is just past the 2 s splash, so the engine has started when launch returns.
        idle(2100);
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given span of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Calls the named five-argument method of ArchEngineInterface, as the engine does. */
    protected static Object engine(String name, Object... args) {
        // Pads with nulls to exactly five arguments and drops any beyond five. For example,
        // engine("CreateGLView", i(8)) passes {i(8), null, null, null, null}.
        Object[] five = java.util.Arrays.copyOf(args, 5);
        try {
            java.lang.reflect.Method method = ArchEngineInterface.class.getDeclaredMethod(name,
                    Object.class, Object.class, Object.class, Object.class, Object.class);
            method.setAccessible(true);
            // A null target works here only because the looked-up method is static.
            return method.invoke(null, five);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The reflective wrapper is unwrapped so a test sees the method's own exception. A
            // missing or inaccessible method fails the test as an AssertionError instead.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static List<Object[]> calls(String name) {
        return ShadowApi.callsOf(name);
    }

    protected static ObjectInt i(int value) {
        ObjectInt o = new ObjectInt();
        o.value = value;
        return o;
    }

    protected static ObjectFloat f(float value) {
        ObjectFloat o = new ObjectFloat();
        o.value = value;
        return o;
    }
}
