/*
 * Loads the native library and declares the static native entry points through which the Java
 * views and activity hand events, environment settings and results to native code. Input events
 * and surface lifecycle calls carry a view id, so native code can tell views apart. Map calls
 * carry the map view's id plus a marker ident. The loc and locPlural functions work in the other
 * direction, returning strings that the Java side shows to the user.
 */
package ae;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.Surface;

public class api {
  static {
    // Runs in the static initializer, so the library is loaded before any native method of this
    // class can be called. If loading fails, the class cannot be initialized and no call here
    // succeeds.
    System.loadLibrary("velveto");
  }

  public static native void runCallback(int callbackId);
  public static native void update();
  public static native void onScroll(int id, float x, float y, boolean dragging);
  public static native void onMove(int id, int local_id, float x, float y);
  public static native void onClick(int id);
  public static native void onPress(int id, int local_id, float x, float y);
  public static native void onRelease(int id, int local_id, float x, float y);
  public static native String loc(String text);
  public static native String locPlural(String text, int plural);
  public static native void setAssetManager(AssetManager mgr);
  /**
   * Takes the directory path as a byte array with an explicit length rather than a String. The
   * length tells native code how many bytes to read.
   */
  public static native void setCacheDir(byte[] utf8String, int length);
  public static native void setDocumentsDir(byte[] utf8String, int length);
  public static native void setLanguage(String iso);
  public static native void viewportChanged(int new_width, int new_height, int orientation);
  public static native boolean onPressBack();
  public static native void onChangeOrientation(int new_orientation);
  public static native void onSurfaceChanged(int id, Surface surface, int format, int width, int height);
  public static native void onSurfaceCreated(int id, Surface surface);
  public static native void onSurfaceDestroyed(int id);
  public static native void onTextEditChangedText(int id, String text);
  public static native void onStartEndChangingText(int id, boolean started);
  public static native void onOpenLink(String s);
  public static native void setEnvironment(Activity activity, Context context, int displayWidth, int displayHeight);
  public static native void setScreenDensityScale(float densityScale);
  public static native void sizeChanged(int width, int height);
  public static native void onResumeActivity();
  public static native void onGrantCameraPermission(boolean granted);
  public static native void onPickPictureFromGallery(Drawable image);
  public static native void onGetLocation(float latitude, float longitude);
  public static native void onChangeLocationPermissionStatus();
  public static native void onChangeStoragePermissionStatus(boolean has_permission);
  public static native void onScanQR(int id, String result);
  public static native void onMapIsReady(int id);
  public static native void onMapMarkerAppear(int map_id, int ident);
  public static native void onMapMarkerClick(int map_id, int ident);
}
