/*
 * Checks that each permission binding requests the right Android permission with its own request
 * code, and that the system's answer is passed back to the engine. It also checks the app-settings
 * and logging bindings. ask() calls a binding and returns the last permission request Robolectric
 * recorded for the activity.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;

import java.util.List;

import ae.ShadowApi;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

public class PermissionsTest extends EngineTest {

    private PermissionsRequest ask(String binding) {
        engine(binding);
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void askedPermissionsComeBackToTheEngine() {
        launch();
        PermissionsRequest camera = ask("AskPermissionCamera");
        assertEquals(11, camera.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, camera.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 11 with grant result 0 (PERMISSION_GRANTED) is reported to the engine as
        // true.
        activity.onRequestPermissionsResult(11, camera.requestedPermissions, new int[] {0});
        assertEquals(true, calls("onGrantCameraPermission").get(0)[0]);

        PermissionsRequest storage = ask("AskPermissionStorage");
        assertEquals(3, storage.requestCode);
        // A result of -1 (PERMISSION_DENIED) makes the newest storage status call carry false.
        activity.onRequestPermissionsResult(3, storage.requestedPermissions, new int[] {-1});
        List<Object[]> answers = calls("onChangeStoragePermissionStatus");
        assertEquals(false, answers.get(answers.size() - 1)[0]);

        PermissionsRequest location = ask("AskLocationPermission");
        assertEquals(0, location.requestCode);
        // For location only the name of the last engine call is checked, not its arguments.
        activity.onRequestPermissionsResult(0, location.requestedPermissions, new int[] {-1});
        List<String> names = ShadowApi.names();
        assertEquals("onChangeLocationPermissionStatus", names.get(names.size() - 1));

        engine("GoToPermissionSettings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package through a package: URI.
        assertEquals("package:com.velveto.android.app", settings.getDataString());
    }

    @Test
    public void logMessageLeavesABreadcrumb() {
        launch();
        // The message is logged under the FirebaseCrashlytics tag, where ShadowLog captures it.
        engine("LogMessage", "opened the map");
        assertEquals("opened the map",
                ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg);
    }
}
