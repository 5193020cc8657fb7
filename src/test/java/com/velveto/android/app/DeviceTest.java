/*
 * Checks the device and app facts that native code reads through ArchEngineInterface under a
 * Russian, large, landscape configuration. It also covers the thread-naming and short-vibration
 * helpers, and the permission queries before and after Robolectric grants the permissions.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ae.ObjectInt;

public class DeviceTest extends EngineTest {

    /**
     * Integer answers come back boxed in ObjectInt.
     */
    private static int value(String binding) {
        return ((ObjectInt) engine(binding)).value;
    }

    @Test
    @Config(qualifiers = "ru-large-land")
    public void theEngineLearnsTheDeviceAndTheApp() throws Exception {
        launch();
        // Under the "large" qualifier IsTablet is expected to answer 1, and the "ru" locale sets
        // the language.
        assertEquals(1, value("IsTablet"));
        assertEquals("ru", engine("GetLanguage"));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(1);
        assertEquals(1, value("GetInterfaceOrientation"));
        // An empty Rect is expected, meaning no safe margins in this environment.
        assertEquals(new Rect(), engine("GetSafeMargins"));
        Settings.Global.putString(activity.getContentResolver(), Settings.Global.DEVICE_NAME, "Tab");
        assertEquals("Tab", engine("GetDeviceName"));
        assertEquals("com.velveto.android.app", engine("GetAppBundleID"));
        assertEquals("1.11.5 (99)", engine("GetAppVersion"));

        // The name applies to the calling thread, so the call is made on a worker thread and the
        // name is read after join.
        Thread worker = new Thread(() -> engine("SetCurrentThreadName", "engine-render"));
        worker.start();
        worker.join();
        assertEquals("engine-render", worker.getName());

        engine("ShortHapticFeedback");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // ShortHapticFeedback is expected to vibrate for 20 ms.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deniedPermissionsAreReported() {
        launch();
        // Before any grant, camera and storage count as denied (1) and location as not granted
        // (0); granting all three flips each answer.
        assertEquals(1, value("HasDeniedPermissionToCamera"));
        assertEquals(1, value("HasDeniedPermissionToStorage"));
        assertEquals(0, value("GetLocationPermission"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(0, value("HasDeniedPermissionToCamera"));
        assertEquals(0, value("HasDeniedPermissionToStorage"));
        assertTrue(value("GetLocationPermission") == 1);
    }
}
