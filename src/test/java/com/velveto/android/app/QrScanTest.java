/*
 * Tests the QR scanner binding with a shadowed legacy camera. With the camera permission, it opens
 * a camera behind a CameraSourcePreview and reports decoded codes to the engine; without it, it
 * asks for the permission and opens no camera. showScanner() creates the preview with ident 200 as
 * a child of a main root view. frame() builds a preview frame containing a real QR code, so the
 * decoder has something to find. field() reads private fields reflectively to reach the camera.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.mlkit.md.camera.CameraSourcePreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class QrScanTest extends EngineTest {

    /**
     * getDeclaredField looks only in the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private CameraSourcePreview showScanner() {
        CameraSourcePreview preview = (CameraSourcePreview) engine("CreateQRScanView", i(200));
        Object root = engine("CreateView", i(1));
        engine("AddViewChild", root, preview);
        engine("SetViewMainAndActive", root);
        idle(100);
        return preview;
    }

    /** An NV21 frame whose luminance plane holds a QR code of the text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // A 200×200 code is copied into the top-left of the luminance plane, with dark modules as
        // 0 and everything else as 255.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 is a full-size Y plane followed by a half-size interleaved VU plane, so a 640×480
        // frame needs 640*480*3/2 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the VU plane adds no colour; the Y plane is overwritten by the
        // loop.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels beyond the 200×200 code stay white and form a blank margin; a frame
                // smaller than the code simply crops it.
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                data[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void aQrCodeInThePreviewReachesTheEngineOnce() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers camera 0 with orientation 90, so the camera source has a camera to open.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraSourcePreview preview = showScanner();
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
        // The fake holder does not create the surface by itself, so each callback is fired by hand
        // to start the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // left+right equals the width only when both side margins are equal, so these two checks
        // confirm the surface is centred in the preview.
        assertEquals(preview.getWidth(), surfaceView.getLeft() + surfaceView.getRight());
        assertEquals(preview.getHeight(), surfaceView.getTop() + surfaceView.getBottom());

        Camera camera = (Camera) field(field(preview, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] code = frame("velveto://sight/7", size.width, size.height);
        // An all-zero frame of the right size holds no code and reports nothing. The two identical
        // code frames then give a single onScanQR, so a repeated code is reported once.
        shadowOf(camera).invokePreviewCallback(new byte[code.length]);
        shadowOf(camera).invokePreviewCallback(code);
        shadowOf(camera).invokePreviewCallback(code);
        idle(100);
        assertEquals(1, calls("onScanQR").size());
        assertArrayEquals(new Object[] {200, "velveto://sight/7"}, calls("onScanQR").get(0));

        // While paused, frames are ignored. After resuming, the same code is reported again and
        // the count reaches 2.
        engine("QRScannerPause", preview);
        shadowOf(camera).invokePreviewCallback(code);
        idle(100);
        assertEquals(1, calls("onScanQR").size());
        engine("QRScannerResume", preview);
        shadowOf(camera).invokePreviewCallback(code);
        idle(100);
        assertEquals(2, calls("onScanQR").size());
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndOpensNoCamera() throws Exception {
        launch();
        CameraSourcePreview preview = showScanner();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // No camera source is built while the permission is missing.
        assertNull(field(preview, "cameraSource"));
    }
}
