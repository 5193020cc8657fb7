/*
 * Stand-in for the native engine, libvelveto, which ae.api binds through JNI and which cannot be
 * had: the app's whole UI engine. A Robolectric shadow of ae.api: it records every call the engine
 * receives, the binding's name and its arguments in order, for runs and tests to read; loc and
 * locPlural answer the key they are given, onPressBack answers false.
 */
package ae;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(api.class)
public class ShadowApi {

  /** Each call as its binding's name followed by its arguments. */
  public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

  /** The arguments of each call of the named binding, in order. */
  public static List<Object[]> callsOf(String name) {
    List<Object[]> result = new ArrayList<>();
    synchronized (calls) {
      for (Object[] call : calls) {
        if (call[0].equals(name))
          result.add(java.util.Arrays.copyOfRange(call, 1, call.length));
      }
    }
    return result;
  }

  /** The names of the calls received, in order. */
  public static List<String> names() {
    List<String> result = new ArrayList<>();
    synchronized (calls) {
      for (Object[] call : calls)
        result.add((String) call[0]);
    }
    return result;
  }

  private static void record(String name, Object... args) {
    Object[] call = new Object[args.length + 1];
    call[0] = name;
    System.arraycopy(args, 0, call, 1, args.length);
    calls.add(call);
  }

  @Resetter
  public static void reset() {
    calls.clear();
  }

  /**
   * Under Robolectric this replaces api's own static initializer, so nothing in that initializer
   * runs when the class loads.
   */
  @Implementation
  protected static void __staticInitializer__() {
  }

  @Implementation
  protected static void runCallback(int callbackId) {
    record("runCallback", callbackId);
  }

  @Implementation
  protected static void update() {
    record("update");
  }

  @Implementation
  protected static void onScroll(int id, float x, float y, boolean dragging) {
    record("onScroll", id, x, y, dragging);
  }

  @Implementation
  protected static void onMove(int id, int local_id, float x, float y) {
    record("onMove", id, local_id, x, y);
  }

  @Implementation
  protected static void onClick(int id) {
    record("onClick", id);
  }

  @Implementation
  protected static void onPress(int id, int local_id, float x, float y) {
    record("onPress", id, local_id, x, y);
  }

  @Implementation
  protected static void onRelease(int id, int local_id, float x, float y) {
    record("onRelease", id, local_id, x, y);
  }

  @Implementation
  protected static String loc(String text) {
    record("loc", text);
    return text;
  }

  @Implementation
  protected static String locPlural(String text, int plural) {
    record("locPlural", text, plural);
    return text;
  }

  @Implementation
  protected static void setAssetManager(AssetManager mgr) {
    record("setAssetManager", mgr);
  }

  @Implementation
  protected static void setCacheDir(byte[] utf8String, int length) {
    record("setCacheDir", utf8String, length);
  }

  @Implementation
  protected static void setDocumentsDir(byte[] utf8String, int length) {
    record("setDocumentsDir", utf8String, length);
  }

  @Implementation
  protected static void setLanguage(String iso) {
    record("setLanguage", iso);
  }

  @Implementation
  protected static void viewportChanged(int new_width, int new_height, int orientation) {
    record("viewportChanged", new_width, new_height, orientation);
  }

  @Implementation
  protected static boolean onPressBack() {
    record("onPressBack");
    return false;
  }

  @Implementation
  protected static void onChangeOrientation(int new_orientation) {
    record("onChangeOrientation", new_orientation);
  }

  @Implementation
  protected static void onSurfaceChanged(int id, Surface surface, int format, int width, int height) {
    record("onSurfaceChanged", id, surface, format, width, height);
  }

  @Implementation
  protected static void onSurfaceCreated(int id, Surface surface) {
    record("onSurfaceCreated", id, surface);
  }

  @Implementation
  protected static void onSurfaceDestroyed(int id) {
    record("onSurfaceDestroyed", id);
  }

  @Implementation
  protected static void onTextEditChangedText(int id, String text) {
    record("onTextEditChangedText", id, text);
  }

  @Implementation
  protected static void onStartEndChangingText(int id, boolean started) {
    record("onStartEndChangingText", id, started);
  }

  @Implementation
  protected static void onOpenLink(String s) {
    record("onOpenLink", s);
  }

  @Implementation
  protected static void setEnvironment(Activity activity, Context context, int displayWidth, int displayHeight) {
    record("setEnvironment", activity, context, displayWidth, displayHeight);
  }

  @Implementation
  protected static void setScreenDensityScale(float densityScale) {
    record("setScreenDensityScale", densityScale);
  }

  @Implementation
  protected static void sizeChanged(int width, int height) {
    record("sizeChanged", width, height);
  }

  @Implementation
  protected static void onResumeActivity() {
    record("onResumeActivity");
  }

  @Implementation
  protected static void onGrantCameraPermission(boolean granted) {
    record("onGrantCameraPermission", granted);
  }

  @Implementation
  protected static void onPickPictureFromGallery(Drawable image) {
    record("onPickPictureFromGallery", image);
  }

  @Implementation
  protected static void onGetLocation(float latitude, float longitude) {
    record("onGetLocation", latitude, longitude);
  }

  @Implementation
  protected static void onChangeLocationPermissionStatus() {
    record("onChangeLocationPermissionStatus");
  }

  @Implementation
  protected static void onChangeStoragePermissionStatus(boolean has_permission) {
    record("onChangeStoragePermissionStatus", has_permission);
  }

  @Implementation
  protected static void onScanQR(int id, String result) {
    record("onScanQR", id, result);
  }

  @Implementation
  protected static void onMapIsReady(int id) {
    record("onMapIsReady", id);
  }

  @Implementation
  protected static void onMapMarkerAppear(int map_id, int ident) {
    record("onMapMarkerAppear", map_id, ident);
  }

  @Implementation
  protected static void onMapMarkerClick(int map_id, int ident) {
    record("onMapMarkerClick", map_id, ident);
  }
}
