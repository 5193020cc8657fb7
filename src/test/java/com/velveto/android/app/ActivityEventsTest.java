/*
 * Drives MainActivity under Robolectric and checks, through the calls ShadowApi records, which
 * activity events reach native code: deep links, engine start on a recreated splash, back presses,
 * orientation changes, resume and camera permission, and a picture picked from the gallery. Tests
 * that build the activity themselves first clear MainActivity.mainActivity and the recorded calls,
 * as launch does, so nothing carries over from an earlier test.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.OrientationEventListener;

import com.velveto.android.app.mainscreen.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import ae.ShadowApi;

public class ActivityEventsTest extends EngineTest {

    @Test
    public void linksWaitForTheEngineAndOnlyViewIntentsCount() {
        // The activity is built by hand instead of through launch, so the link can arrive before
        // the splash time has passed.
        MainActivity.mainActivity = null;
        ShadowApi.reset();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("velveto://early")));
        // A link that arrives during the splash is expected to be held back and delivered once 2.1
        // s of main-looper time has passed.
        assertTrue(calls("onOpenLink").isEmpty());
        idle(2100);
        assertEquals("velveto://early", calls("onOpenLink").get(0)[0]);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("velveto://later")));
        // A SEND intent and a VIEW intent with no data are expected to be ignored, so only "later"
        // brings the count to 2.
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("velveto://sent")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(2, calls("onOpenLink").size());
        assertEquals("velveto://later", calls("onOpenLink").get(1)[0]);
    }

    @Test
    public void aRecreatedSplashStartsTheEngineOnceAndDestroyReleasesTheListener() {
        MainActivity.mainActivity = null;
        ShadowApi.reset();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer present, the test expects exactly one sensor listener while the
        // activity lives and none after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle(1000);
        // The activity is recreated at 1 s, still inside the first splash; the engine must still
        // start exactly once, with the recreated activity as its environment.
        controller.recreate();
        idle(2100);
        assertEquals(1, calls("setEnvironment").size());
        assertSame(controller.get(), calls("setEnvironment").get(0)[0]);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void backRotationAndResumeReachTheEngine() throws Exception {
        launch();
        // Back is expected to go to the engine rather than finish the activity.
        activity.onBackPressed();
        assertEquals(1, calls("onPressBack").size());
        assertFalse(activity.isFinishing());

        Field field = MainActivity.class.getDeclaredField("mOrientationListener");
        field.setAccessible(true);
        OrientationEventListener listener = (OrientationEventListener) field.get(activity);
        // Of these three reports the test expects just two calls: one at 0, and one after the
        // display turns to rotation 1, carrying 1. The report at 92 degrees, with the rotation
        // unchanged, adds none.
        listener.onOrientationChanged(0);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(1);
        listener.onOrientationChanged(90);
        listener.onOrientationChanged(92);
        assertEquals(2, calls("onChangeOrientation").size());
        assertEquals(1, calls("onChangeOrientation").get(1)[0]);

        // The records are cleared so that only the resume below is counted.
        ShadowApi.reset();
        controller.pause().resume();
        assertEquals(1, calls("onResumeActivity").size());
        // Without camera permission a resume reports nothing about it; once the permission is
        // granted, the next resume reports true.
        assertTrue(calls("onGrantCameraPermission").isEmpty());
        controller.pause();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.resume();
        assertEquals(true, calls("onGrantCameraPermission").get(0)[0]);
    }

    @Test
    public void aPickedPictureReachesTheEngine() throws Exception {
        launch();
        engine("PickPictureFromGallery");
        // The gallery pick is expected to start a chooser for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picture = new File(activity.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A result under the same request code but with no data intent must not reach the engine.
        activity.onActivityResult(15, Activity.RESULT_OK, null);
        assertTrue(calls("onPickPictureFromGallery").isEmpty());
        activity.onActivityResult(15, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture is read back from the file Uri, so the 6x4 bitmap written above arrives 6
        // pixels wide.
        BitmapDrawable picked = (BitmapDrawable) calls("onPickPictureFromGallery").get(0)[0];
        assertEquals(6, picked.getBitmap().getWidth());
    }
}
