/*
 * Exposes Android UI and device operations as static entry points, most taking five untyped Object
 * arguments, returning an Object and passing numbers in ObjectInt and ObjectFloat holders. They
 * create and lay out views, set text, images and colours, keep preferences, share files, check
 * permissions, read location and drive a map. Most UI work goes through RunOnMain, which runs it
 * at once on the main thread and otherwise queues it until PropagateTasks posts the queue as one
 * batch. Listeners on created views report clicks, touches, scrolls, focus, edits and surface
 * changes to api by view id. Init must run first to set mActivity and secureData.
 */
package ae;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velveto.android.app.R;
import com.velveto.android.app.di.App;
import com.velveto.android.app.mainscreen.MainActivity;
import com.velveto.android.app.utils.Constants;
import com.velveto.android.app.utils.MiscUtils;
import com.velveto.android.app.utils.PrefUtils;
import com.velveto.android.app.utils.SecurePreferences;
import com.velveto.android.app.utils.permisson.PermissionsUtils;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.caverock.androidsvg.utils.SVGBase;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.md.camera.CameraSourcePreview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.FutureTask;

import moxy.MvpAppCompatActivity;

/**
 * All members are static, so the class acts as one process-wide bridge whose caches and queue live
 * as long as the class stays loaded.
 */
public class ArchEngineInterface {

    /**
     * Set by Init and used for resources, system services, starting activities and hosting the
     * content view, so the calls that use it need Init to have run.
     */
    public static MvpAppCompatActivity mActivity;

    /**
     * Encrypted key-value store built by Init; SetSecureData and GetSecureData read and write it,
     * so they also need Init to have run.
     */
    private static SecurePreferences secureData;




    /**
     * Created when the class loads, with no explicit looper, so it posts to the looper of the
     * thread that first loads the class; PropagateTasks and RunOnMainAndWait rely on that being
     * the main thread.
     */
    private static final Handler mHandler = new Handler();

    /**
     * Work queued by RunOnMain from other threads; it stays here unrun until PropagateTasks swaps
     * the list out and posts it.
     */
    static ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
    /**
     * Set by PropagateTasks to the current time in milliseconds whenever it finds the queue empty;
     * no other code in this class reads or writes it.
     */
    static Long mTimestamp = 0L;

    /**
     * Typefaces keyed by the bare font name given to SetTextFont; GetTextWidth and GetTextHeight
     * look fonts up here, so a name never loaded through SetTextFont yields null and the paint
     * falls back to the default typeface.
     */
    static Hashtable<String, Typeface> mFontCache =
            new Hashtable<String, Typeface>();
    /**
     * Drawables keyed by image path plus tint colour in hex, filled by SetImage; a failed load is
     * stored as emptyDrawable so the asset is not read again.
     */
    static Hashtable<String, Drawable> mDrawableCache =
            new Hashtable<String, Drawable>();
    /**
     * Drawable that paints nothing and ignores alpha and colour filters; SetImage caches it for
     * names that failed to load, so repeated requests reuse it instead of retrying the asset.
     */
    static Drawable emptyDrawable = new Drawable(){
        @Override
        public void draw(@NonNull Canvas canvas) {

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Zero is PixelFormat.UNKNOWN, leaving opacity unspecified for a drawable that paints
            // nothing.
            return 0;
        }
    };

    /**
     * Run runnable on Main Thread.
     *
     * @param runnable Callable to run.
     */
    public static void RunOnMain(Runnable runnable) {
        // On the main thread the runnable runs synchronously inside this call; from any other
        // thread it only joins the queue, stays pending until PropagateTasks next runs, and keeps
        // its order relative to other queued runnables.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mRunnables.add(runnable);
        }
    }

    // Posts all queued runnables to the main thread in one batch.
    private static Object PropagateTasks(Object v1, Object v2, Object v3, Object v4, Object v5) {
        // An empty queue only records the time; nothing is posted, so an idle call costs no
        // handler message.
        if (mRunnables.isEmpty()) {
            mTimestamp = System.currentTimeMillis();
            return null;
        }
        // The local name shadows the field: the current list is captured for this batch and the
        // field gets a fresh list, so runnables queued while the batch runs go into the next batch
        // rather than into the list being iterated.
        final ArrayList<Runnable> mRunnables = ArchEngineInterface.mRunnables;
        ArchEngineInterface.mRunnables = new ArrayList<Runnable>();
        // All captured runnables run in order inside one posted message; if one throws, the rest
        // of that batch does not run.
        Runnable list_to_run = new Runnable() {
            @Override
            public void run() {
                for (Runnable r : mRunnables) {
                    r.run();
                }
            }
        };
        mHandler.post(list_to_run);
        return null;
    }

    /**
     * Run runnable on Main Thread.
     *
     * @param runnable Callable to run.
     */
    public static void RunOnMainAndWait(Runnable runnable) {
        // Runs inline on the main thread, since blocking there while waiting for a post to that
        // same thread would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // The FutureTask bypasses mRunnables, so this work can run before runnables queued
            // earlier by RunOnMain that PropagateTasks has not posted yet.
            FutureTask<Object> f = new FutureTask<Object>(runnable, null);
            mHandler.post(f);
            try {
                // Blocks the calling thread until the main thread has run the task; a failure
                // inside it, or an interrupt while waiting, resurfaces here as a RuntimeException.
                f.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Init with the hosting activity and the secure storage.
     *
     * @param activity Activity of type MvpAppCompatActivity.
     */
    public static void Init(MvpAppCompatActivity activity) {
        mActivity = activity;

        // Resets the shared text-change guard so edit callbacks are reported from the start.
        isChangingText = false;

        // The preferences key is derived by MiscUtils.md5 from a fixed string, so the same key
        // results on every launch and values written earlier stay readable.
        String md5Key = MiscUtils.md5("REPLACE_WITH_SECRET_KEY");

        // The store is built on the application context rather than on the activity, so it does
        // not depend on mActivity staying alive.
        secureData = new SecurePreferences(App.getContext(), "secure_data", md5Key, true);
    }

    /**
     * Applies a pixel position and size through layout params; x and y become margins only when
     * the params are RelativeLayout ones, otherwise they are dropped while width and height still
     * apply. A view with no layout params yet, such as one not added to a parent, is left
     * unchanged.
     */
    private static void SetViewFrame(final View view, final int x, final int y,
                                     final int width, final int height) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p != null) {
            if (p instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)p;
                rp.leftMargin = x;
                rp.topMargin = y;
            }
            p.width = width;
            p.height = height;
            // Setting the params back is what requests a new layout pass; changing the fields
            // alone would not be picked up.
            view.setLayoutParams(p);
        }
    }

    /**
     * Takes x, y, width and height as ObjectFloat values already in pixels; each is truncated
     * toward zero, so 10.9 becomes 10, and no density scaling is applied, unlike SetFrameArray.
     */
    private static Object SetFrame(final Object viewObj, final Object xObj, final Object yObj,
                            final Object widthObj, final Object heightObj) {
        final View view = (View)viewObj;
        final ObjectFloat x = (ObjectFloat)xObj;
        final ObjectFloat y = (ObjectFloat)yObj;
        final ObjectFloat width = (ObjectFloat)widthObj;
        final ObjectFloat height = (ObjectFloat)heightObj;
        // The holders are read when the runnable runs, not now, so a holder whose value changes
        // before the batch is posted applies the newer value.
        RunOnMain(new Runnable() {
            public void run() {
                SetViewFrame(view, (int)x.value, (int)y.value,
                        (int)width.value, (int)height.value);
            }
        });
        return null;
    }

    /**
     * Lays out many views in one main-thread pass. frames holds four floats per view, x, y, width
     * and height in dp, at index*4 to index*4+3, so it needs at least four entries per view.
     */
    private static Object SetFrameArray(Object viewsObj, Object framesObj, Object v3, Object v4,
                                        Object v5) {
        final View[] views = (View[])viewsObj;
        final float[] frames = (float[])framesObj;
        // Read on the calling thread; at density 2.5 a frame value of 10.5 dp becomes (int)26.25,
        // that is 26 pixels.
        float dp_factor = mActivity.getResources().getDisplayMetrics().density;
        RunOnMain(new Runnable() {
            public void run() {
                for (int index = 0; index < views.length; ++index) {
                    View view = views[index];
                    // A null slot is skipped but still consumes its four floats, keeping later
                    // views aligned with their frames.
                    if (view != null) {
                        SetViewFrame(view, (int)(frames[index*4+0]*dp_factor),
                                (int)(frames[index*4+1]*dp_factor),
                                (int)(frames[index*4+2]*dp_factor),
                                (int)(frames[index*4+3]*dp_factor));
                    }
                }
            }
        });
        return null;
    }

    /**
     * Sets a scroll offset larger than any expected text height together with bottom gravity, so
     * the last lines are what the view shows; it acts on the calling thread rather than through
     * RunOnMain.
     */
    private static Object ScrollToEnd(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final TextView view = (TextView)v1;
        view.setScrollY(999999);
        view.setGravity(Gravity.BOTTOM);
        return null;
    }

    /**
     * Loads assets/fonts/<name>.ttf once per name and reuses it; the lookup and load happen on the
     * calling thread, while only the view update goes through RunOnMain. A missing asset makes
     * Typeface.createFromAsset throw, so nothing is cached or applied.
     */
    private static Object SetTextFont(final Object v1, final Object v2,
                                                 final Object v3, final Object v4,
                                                 final Object v5) {
        final TextView textView = (TextView)v1;
        final String name = (String)v2;
        final ObjectInt fontSize = (ObjectInt)v3;

        final Resources res = mActivity.getResources();
        float scaleRatio = res.getConfiguration().fontScale;
        // The returned size includes the user's font scale: a size of 16 at fontScale 1.15 returns
        // 18.4.
        final float realFontSize = fontSize.value * scaleRatio;

        String filename = "fonts/" + name + ".ttf";

        Typeface cachedFont = mFontCache.get(name);

        if (cachedFont == null) {
            cachedFont = Typeface.createFromAsset(App.getContext().getAssets(), filename);
            mFontCache.put(name, cachedFont);
        }

        final Typeface finalType = cachedFont;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                textView.setTypeface(finalType);
                // The view receives fontSize.value in DIP units, which the system does not
                // multiply by the font scale.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize.value);
            }
        });

        ObjectFloat result = new ObjectFloat();
        result.value = realFontSize;
        return result;
    }

    private static Object SetCurrentThreadName(Object v1, Object v2, Object v3, Object v4,
                                               Object v5) {
        String name = (String)v1;
        Thread currentThread = Thread.currentThread();
        currentThread.setName(name);
        return null;
    }

    /**
     * Measures with Paint.getTextBounds, which gives the bounding box of the drawn glyphs in
     * pixels rather than the advance width that Paint.measureText would return; metrics[9]
     * supplies the font size, truncated to int.
     */
    private static Object GetTextWidth(Object v1, Object v2, Object v3, Object v4,
                                       Object v5) {
        TextView view = (TextView)v1;
        float[] metrics = (float[])v2;
        String text = (String)v3;
        String fontName = (String)v4;
        int fontSize = (int)(metrics[9]);

        ObjectFloat width = new ObjectFloat();
        Typeface typeface = mFontCache.get(fontName);
        Rect rect = new Rect();
        // This is the view's own paint, so the typeface and size set here remain on it until
        // something changes them again.
        Paint paint = view.getPaint();
        paint.setTypeface(typeface);
        // The size reaches the paint in raw pixels, with no density or font-scale factor applied.
        paint.setTextSize(fontSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        width.value = rect.width();
        return width;
    }

    /**
     * Builds a StaticLayout off screen and returns its full height in pixels. metrics[0] is the
     * wrap width, metrics[7] the line limit and metrics[9] the font size; line spacing, font
     * padding, break strategy, hyphenation and ellipsizing are copied from the view so the
     * estimate follows how that view lays out text.
     */
    private static Object GetTextHeight(Object v1, Object v2, Object v3, Object v4,
                                               Object v5) {
        TextView view = (TextView)v1;
        float[] metrics = (float[])v2;
        String text = (String)v3;
        String fontName = (String)v4;

        ObjectFloat height = new ObjectFloat();
        float width = metrics[0];
        float paddingTop = metrics[1];
        float paddingRight = metrics[2];
        float paddingBottom = metrics[3];
        float paddingLeft = metrics[4];
        float lineSpacingExtra = metrics[5];
        float lineSpacingMultiplier = metrics[6];
        // A limit of 3 caps the height at three lines even when the text would wrap to more,
        // matching a view that truncates with its ellipsize mode.
        int maxLines = (int)(metrics[7]);
        int fontSize = (int)(metrics[9]);

        Typeface typeface = mFontCache.get(fontName);
        TextPaint paint = view.getPaint();
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface);

        // The width is cast to int, so a width of 120.7 wraps text at 120 pixels.
        StaticLayout.Builder staticLayoutBuilder = StaticLayout.Builder
                .obtain(text, 0, text.length(), paint, (int)width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
                .setIncludePad(view.getIncludeFontPadding())
                .setBreakStrategy(view.getBreakStrategy())
                .setHyphenationFrequency(view.getHyphenationFrequency())
                .setMaxLines(maxLines)
                .setEllipsize(view.getEllipsize());

        StaticLayout staticLayout = staticLayoutBuilder.build();
        height.value = staticLayout.getHeight();
        return height;
    }

    /**
     * Maps 0 to start, 1 to centre and 2 to end, using view-relative start and end so
     * right-to-left layouts mirror; any other value leaves the alignment as it was.
     */
    private static Object SetTextHorizontalAlignment(final Object v1, Object v2, Object v3, Object v4,
                                               Object v5) {
        final TextView textView = (TextView)v1;
        final int alignment = ((ObjectInt)v2).value;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (alignment == 0) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                } else if (alignment == 1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (alignment == 2) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                }
            }
        });
        return null;
    }

    /**
     * Installs both a click listener and a touch listener. Touch coordinates are pixels relative
     * to the view, truncated to int, and each report carries the view id and the pointer id so
     * several fingers can be told apart.
     */
    private static void SetupClickCallback(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // view is the captured instance, so the id reported is whatever it holds at click
                // time, including one set later by SetViewId.
                api.onClick(view.getId());
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            // Last seen position per pointer id, kept by this listener instance and so per view;
            // each down, up and move for a pointer overwrites its entry, and entries are never
            // removed.
            private HashMap<Integer, PointF> prevPosition = new HashMap<>();
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Resources resources = mActivity.getResources();
                float dp = resources.getDisplayMetrics().density;
                switch (event.getActionMasked()) {
                    // Up, secondary-pointer up and cancel all report as a release, so a cancelled
                    // gesture looks the same as a finger lifted at its last position.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // getActionIndex names the pointer that changed in this event; mapping its
                        // id back through findPointerIndex gives the same index within this event.
                        int index = event.getActionIndex();
                        int pointerId = event.getPointerId(index);
                        int pointerIndex = event.findPointerIndex(pointerId);
                        int xCoord = (int) event.getX(pointerIndex);
                        int yCoord = (int) event.getY(pointerIndex);
                        api.onRelease(view.getId(), pointerId, xCoord, yCoord);
                        prevPosition.put(Integer.valueOf(pointerId), new PointF(xCoord, yCoord));
                        break;
                    }
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        int index = event.getActionIndex();
                        int pointerId = event.getPointerId(index);
                        int pointerIndex = event.findPointerIndex(pointerId);
                        int xCoord = (int) event.getX(pointerIndex);
                        int yCoord = (int) event.getY(pointerIndex);
                        api.onPress(view.getId(), pointerId, xCoord, yCoord);
                        prevPosition.put(Integer.valueOf(pointerId), new PointF(xCoord, yCoord));
                        break;
                    }
                    // Move events carry every active pointer, so each one is checked against its
                    // own last position.
                    case MotionEvent.ACTION_MOVE: {
                        int count = event.getPointerCount();
                        for (int pointerIndex = 0; pointerIndex < count; pointerIndex++) {
                            int pointerId = event.getPointerId(pointerIndex);
                            int xCoord = (int) event.getX(event.findPointerIndex(pointerId));
                            int yCoord = (int) event.getY(event.findPointerIndex(pointerId));
                            Integer key = Integer.valueOf(pointerId);
                            if (prevPosition.containsKey(key)) {
                                PointF prev = prevPosition.get(key);
                                // A move is reported only when the pointer has shifted more than
                                // one dp on either axis since the previous event. At density 3,
                                // going from x 100 to 102 is not reported, and since the stored
                                // position is updated anyway, a steady drift of 2 px per event is
                                // never reported.
                                if (Math.abs(prev.x - xCoord) > dp ||
                                        Math.abs(prev.y - yCoord) > dp) {
                                    api.onMove(view.getId(), pointerId, xCoord, yCoord);
                                }
                            }
                            prevPosition.put(key, new PointF(xCoord, yCoord));
                        }
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own handling and the
                // click listener still run.
                return false;
            }
        });
    }

    /**
     * Every Create method already installs these listeners; calling this again replaces them,
     * which also starts a fresh touch-position map.
     */
    private static Object SetClickCallback(final Object viewObj, Object v2,
                                           Object v3, Object v4, Object v5) {
        final View view = (View)viewObj;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                SetupClickCallback(view);
            }
        });
        return null;
    }

    /**
     * Renders the SVG asset and wraps the result; the colour callback answers every paint colour
     * the renderer asks for with the one given colour, so a multi-colour icon becomes a single
     * flat colour, alpha included. Read or parse failures are printed and yield null.
     */
    private static Drawable GetSVGDrawable(String filename, int color) {
        PictureDrawable drawable = null;
        try {
            SVG svg = SVG.getFromAsset(App.getContext().getAssets(), filename);
            final int color_to_use = color;
            svg.setColourCallback(new SVGBase.ColourCallback() {
                @Override public int getPaintColour(SVGBase node, boolean forStroking, int colour) {
                    return color_to_use;
                }
            });
            // The picture is recorded here, so the colour is fixed into the drawable; another
            // colour needs another drawable, which is why SetImage caches per colour.
            drawable = new PictureDrawable(svg.renderToPicture());
        } catch (IOException | SVGParseException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Fires a 20 ms vibration at default strength on the main thread; releases before API 26 use
     * the older duration-only call.
     */
    private static Object ShortHapticFeedback(Object v1, Object v2, Object v3, Object v4, Object v5) {
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                Vibrator v = (Vibrator) ArchEngineInterface.mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    //deprecated in API 26
                    v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(20);
                }
            }
        });
        return null;
    }

    /**
     * Loads assets/images/<name>, as an SVG tinted with the given colour when the name contains
     * .svg and as a bitmap otherwise, and sets it on the view on the main thread. Loading and
     * caching happen on the calling thread.
     */
    private static Object SetImage(Object v1, Object v2, Object v3, Object v4,
                                               Object v5) {
        final ImageView imageView = (ImageView)v1;
        final String name = (String)v2;
        final ObjectInt color = (ObjectInt)v3;

        String filename = "images/" + name;

        // Key example: name icon.svg with colour 0xFF112233 gives images/icon.svg_ff112233. The
        // colour is part of the key for bitmaps too, so one bitmap requested under two colours is
        // loaded and cached twice.
        String cacheName = filename + "_" + Integer.toHexString(color.value);

        // An empty name skips both cache and load, leaving image null, so the view is cleared.
        final Drawable cachedImage = name.isEmpty() ? null : mDrawableCache.get(cacheName);

        // Any name containing .svg counts, not only one ending with it.
        final boolean isSVG = name.contains(".svg");

        Drawable image = cachedImage;

        if (image == null && name.length() > 0) {
            if (isSVG) {
                image = GetSVGDrawable(filename, color.value);
                if (image != null)
                    mDrawableCache.put(cacheName, image);
            } else {
                // A missing or undecodable asset leaves image null; the IOException is dropped
                // here and handled by the null check below.
                try (InputStream stream = App.getContext().getAssets().open(filename)) {
                    image = Drawable.createFromStream(stream, name);
                } catch (IOException e) {}
            }

            // Failures are cached as emptyDrawable, so a later call with the same key shows
            // nothing without reading the asset again.
            if (image == null) {
                mDrawableCache.put(cacheName, emptyDrawable);
            } else {
                mDrawableCache.put(cacheName, image);
            }
        }

        final Drawable finalImage = image;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                // SVG views get a software layer type and bitmap views get CENTER_CROP; neither
                // branch undoes the other, so a view switched from SVG to bitmap keeps its
                // software layer.
                if (isSVG)
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                else
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(finalImage);
            }
        });

        return null;
    }

    /**
     * True for the large and xlarge size classes; the size bits are masked out first because
     * screenLayout also packs other flags.
     */
    private static boolean IsTablet() {
        return (App.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Creation methods may run off the main thread, so listener setup goes through RunOnMain and
     * may not be attached yet when the view is returned.
     */
    private static void SetupViewCallbacks(final View view) {
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                SetupClickCallback(view);

            }
        });
    }

    /**
     * Creates a container whose id is the caller's view id; that id is what the click and touch
     * reports use to identify it.
     */
    public static Object CreateView(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        ArchViewGroup group = new ArchViewGroup(App.getContext());
        group.setId(id.value);

        // ViewGroups skip their own onDraw by default; clearing the flag lets this group's onDraw
        // run.
        group.setWillNotDraw(false);

        SetupViewCallbacks(group);
        return group;
    }

    /**
     * Built on mActivity, unlike the other views here, which use the application context. Text
     * wraps instead of scrolling sideways, and overflow is cut with an ellipsis at the end.
     */
    public static Object CreateTextView(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        TextView view = new TextView(mActivity);
        view.setId(id.value);

        view.setHorizontallyScrolling(false);
        view.setEllipsize(TextUtils.TruncateAt.END);

        SetupViewCallbacks(view);
        return view;
    }

    public static Object CreateImageView(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        ImageView view = new ImageView(App.getContext());
        view.setId(id.value);
        SetupViewCallbacks(view);

        return view;
    }

    /**
     * Allows over-scroll effects at all times and reports each scroll change with the new offsets
     * in pixels and whether the user is dragging, as read from ArchScrollView.isBeingDragged.
     */
    public static Object CreateScrollView(Object v1, Object v2, Object v3, Object v4,
                                                     Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        ArchScrollView view = new ArchScrollView(App.getContext());
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        view.setId(id.value);
        SetupViewCallbacks(view);

        Resources res = mActivity.getResources();
        final float dp = res.getDisplayMetrics().density;

        view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ArchScrollView aView = (ArchScrollView)v;
                // Uses the id captured at creation rather than v.getId(), so after SetViewId click
                // reports carry the new id while scroll reports keep the old one.
                api.onScroll(id.value, scrollX, scrollY, aView.isBeingDragged);
            }
        });

        return view;
    }

    /**
     * Creation failures are printed and the method returns null; on success the preview is started
     * on the main thread, and QRScannerPause and QRScannerResume later act on the same object.
     */
    public static Object CreateQRScanView(Object v1, Object v2, Object v3, Object v4,
                                          Object v5) {
        final ObjectInt id = (ObjectInt)v1;

        CameraSourcePreview cameraSourcePreview = null;

        try {
            cameraSourcePreview = new CameraSourcePreview(App.getContext());
            cameraSourcePreview.setId(id.value);

            SetupViewCallbacks(cameraSourcePreview);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final CameraSourcePreview finalPreview = cameraSourcePreview;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (finalPreview != null)
                    finalPreview.start();
            }
        });

        return cameraSourcePreview;
    }

    /**
     * Forwards to CameraSourcePreview.resume on the main thread; the argument is expected to be
     * the object returned by CreateQRScanView.
     */
    public static Object QRScannerResume(Object v1, Object v2, Object v3, Object v4,
                                                     Object v5) {
        final CameraSourcePreview view = (CameraSourcePreview)v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.resume();
            }
        });
        return null;
    }

    /**
     * Forwards to CameraSourcePreview.pause on the main thread, queued in order with other UI work
     * from the same thread.
     */
    public static Object QRScannerPause(Object v1, Object v2, Object v3, Object v4,
                                                    Object v5) {
        final CameraSourcePreview view = (CameraSourcePreview)v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.pause();
            }
        });
        return null;
    }

    /**
     * An indeterminate spinner, so it shows activity without a progress value.
     */
    public static Object CreateLoaderView(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        ProgressBar view = new ProgressBar(App.getContext());
        view.setId(id.value);
        view.setIndeterminate(true);
        SetupViewCallbacks(view);

        return view;
    }

    /**
     * Raised around programmatic text changes by SetText and SetTextMaxLinesCount so the
     * TextWatchers below skip them and only user edits are reported. It is shared by all inputs
     * and works because setText runs the watchers synchronously on the main thread while the flag
     * is up.
     */
    private static boolean isChangingText;

    /**
     * A borderless, padding-free editable field that grows up to 999 lines with text starting at
     * the top. Focus gain and loss are reported with the view's current id, and each finished edit
     * reports the full text with the id captured at creation.
     */
    public static Object CreateInputMultilineView(Object v1, Object v2, Object v3, Object v4,
                                                             Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        EditText view = new EditText(App.getContext());
        view.setPadding(0, 0, 0, 0);
        view.setBackground(null);
        view.setMaxLines(999);
        view.setId(id.value);
        view.setGravity(Gravity.TOP);
        SetupViewCallbacks(view);

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                api.onStartEndChangingText(v.getId(), hasFocus);
            }
        });

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips changes made while isChangingText is set, so text pushed in by SetText is
                // not echoed back as a user edit.
                if (isChangingText) return;
                api.onTextEditChangedText(id.value, s.toString());
            }
        });

        return view;
    }

    /**
     * Single-line counterpart of CreateInputMultilineView with the same focus and text reporting;
     * maxLines 1 limits its height to one line.
     */
    public static Object CreateInputView(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ObjectInt id = (ObjectInt)v1;
        EditText view = new EditText(App.getContext());
        view.setPadding(0, 0, 0, 0);
        view.setBackground(null);
        view.setMaxLines(1);
        view.setId(id.value);
        SetupViewCallbacks(view);

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                api.onStartEndChangingText(v.getId(), hasFocus);
            }
        });

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same guard as the multiline input: edits made inside SetText or
                // SetTextMaxLinesCount are not reported.
                if (isChangingText) return;
                api.onTextEditChangedText(id.value, s.toString());
            }
        });

        return view;
    }

    /**
     * The map view's lifecycle steps run on the main thread in a fixed order: onCreate, the
     * subclass init, callbacks, Maps SDK initialisation, then onStart. Called off the main thread,
     * the view is returned and stored before those steps run.
     */
    public static Object CreateMapView(Object v1, Object v2, Object v3, Object v4,
                                               Object v5) {
        final ObjectInt id = (ObjectInt)v1;

        final ArchMapView result = new ArchMapView(App.getContext());
        result.setId(id.value);

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                result.onCreate(null);
                result.init();

                SetupViewCallbacks(result);

                MapsInitializer.initialize(App.getContext());
                result.onStart();
            }
        });

        // Each call replaces the map view held by MainActivity.mainActivity, so it refers to the
        // most recently created map.
        MainActivity.mainActivity.mMapView = result;
        return result;
    }

    /**
     * Opens whichever app handles geo: URIs at the given point; latitude 55.75 and longitude 37.62
     * give geo:55.75,37.62.
     */
    public static Object MapMakeRoute(Object v1, Object v2, Object v3, Object v4,
                                                  Object v5) {
        ObjectFloat lat = (ObjectFloat)v1;
        ObjectFloat lon = (ObjectFloat)v2;

        Uri gmmIntentUri = Uri.parse("geo:"+lat.value+","+lon.value);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mActivity.startActivity(mapIntent);
        return null;
    }

    /**
     * Forwards latitude, longitude and the int identifier to ArchMapView.addAnnotation on the main
     * thread.
     */
    public static Object MapAddAnnotation(Object v1, Object v2, Object v3, Object v4,
                                                      Object v5) {
        final ArchMapView mapView = (ArchMapView)v1;
        final ObjectFloat latitude = (ObjectFloat)v2;
        final ObjectFloat longitude = (ObjectFloat)v3;
        final ObjectInt annotationIdent = (ObjectInt)v4;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                mapView.addAnnotation(latitude.value, longitude.value, annotationIdent.value);
            }
        });

        return null;
    }

    /**
     * Forwards to ArchMapView.cluster on the main thread; queued work keeps its order, so
     * annotations added earlier from the same thread are in place before it runs.
     */
    public static Object MapCluster(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ArchMapView mapView = (ArchMapView)v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                mapView.cluster();
            }
        });
        return null;
    }

    /**
     * Forwards the id and drawable to ArchMapView.setMarkerImage on the main thread; the drawable
     * can be any Drawable, such as one from CreateImageFromDisk or CreateImageFromData.
     */
    public static Object MapSetMarkerImage(Object v1, Object v2, Object v3, Object v4,
                                                       Object v5) {
        final ArchMapView mapView = (ArchMapView)v1;
        final ObjectInt scene_id = (ObjectInt)v2;
        final Drawable drawable = (Drawable)v3;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                mapView.setMarkerImage(scene_id.value, drawable);
            }
        });

        return null;
    }

    /**
     * Creates a plain SurfaceView and forwards its surface lifecycle to api with the id captured
     * at creation: created with the Surface, changed with format and pixel size, and destroyed.
     * After the destroyed report the Surface is no longer valid for drawing.
     */
    public static Object CreateGLView(Object v1, Object v2, Object v3, Object v4,
                                                   Object v5) {
        final ObjectInt id = (ObjectInt)v1;

        SurfaceView surfaceView = new SurfaceView(App.getContext());
        surfaceView.setId(id.value);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                api.onSurfaceCreated(id.value, surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                api.onSurfaceChanged(id.value, surfaceHolder.getSurface(), format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                api.onSurfaceDestroyed(id.value);
            }
        });
        SetupViewCallbacks(surfaceView);
        return surfaceView;
    }

    public static Object SetLoaderDark(Object v1, Object v2, Object v3, Object v4,
                                                   Object v5) {
        final ProgressBar progressBar = (ProgressBar)v1;
        final ObjectInt is_dark = (ObjectInt)v2;
        return null;
    }

    public static Object GetLanguage(Object v1, Object v2, Object v3, Object v4,
                                                  Object v5) {
        return PrefUtils.getDefaultLanguage();
    }

    /**
     * Sets a solid fill through a GradientDrawable so it combines with SetBorder: a background of
     * exactly that class is reused, keeping its stroke and corner radius, while any other
     * background, a subclass included, is replaced.
     */
    public static Object SetViewBackground(Object v1, Object v2, Object v3, Object v4,
                                                       Object v5) {
        final View view = (View)v1;
        final ObjectInt color = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                Drawable background = view.getBackground();
                GradientDrawable shape = null;
                if (background != null && background.getClass() == GradientDrawable.class) {
                    shape = (GradientDrawable) background;
                } else {
                    shape = new GradientDrawable();
                }

                // setColor changes a reused shape in place; setting it as the background again
                // also installs a newly made shape.
                shape.setColor(color.value);
                view.setBackground(shape);
            }
        });
        return null;
    }

    /**
     * Adds the child on the main thread; the child must have no parent at that moment, because
     * ViewGroup.addView throws for one that does.
     */
    public static Object AddViewChild(Object v1, Object v2, Object v3, Object v4,
                                                  Object v5) {
        final ViewGroup parent = (ViewGroup)v1;
        final View child = (View)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                parent.addView(child);
            }
        });
        return null;
    }

    /**
     * Removes on the main thread; a child that is not in this parent is ignored by removeView.
     */
    public static Object RemoveViewChild(Object v1, Object v2, Object v3, Object v4,
                                                     Object v5) {
        final ViewGroup parent = (ViewGroup)v1;
        final View child = (View)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                parent.removeView(child);
            }
        });
        return null;
    }

    /**
     * Clears every child on the main thread, in order with other queued layout work.
     */
    public static Object RemoveAllChildren(Object v1, Object v2, Object v3, Object v4,
                                                       Object v5) {
        final ViewGroup parent = (ViewGroup)v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                parent.removeAllViews();
            }
        });
        return null;
    }

    /**
     * Positive values show the view; zero or negative hide it with GONE, so it also stops taking
     * up layout space.
     */
    public static Object SetViewVisible(Object v1, Object v2, Object v3, Object v4,
                                                    Object v5) {
        final View view = (View)v1;
        final ObjectInt visible = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible.value > 0 ? View.VISIBLE : View.GONE);
            }
        });
        return null;
    }

    /**
     * Alpha runs from 0 for fully transparent to 1 for opaque and also applies to the view's
     * children.
     */
    public static Object SetViewAlpha(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final View view = (View)v1;
        final ObjectFloat alpha = (ObjectFloat)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(alpha.value);
            }
        });
        return null;
    }

    /**
     * Root container installed by the most recent SetViewMainAndActive call.
     */
    private static ArchMainViewGroup mContentView;

    /**
     * Wraps the view in a fresh ArchMainViewGroup and makes that the activity's content on the
     * main thread, dropping the previous root. The view must have no parent at that moment, so
     * passing the view that is already inside the current root throws from addView.
     */
    public static Object SetViewMainAndActive(Object v1, Object v2, Object v3, Object v4,
                                                          Object v5) {
        final View view = (View)v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                mContentView = new ArchMainViewGroup(App.getContext());
                mContentView.addView(view);

                mActivity.setContentView(mContentView);
            }
        });
        return null;
    }

    /**
     * Sets a stroke of the given pixel width, truncated to int, in the given colour and a corner
     * radius in pixels, with the same reuse rule as SetViewBackground, so calling both in either
     * order yields one shape with fill, stroke and radius.
     */
    public static Object SetBorder(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final View view = (View)v1;
        final ObjectInt color = (ObjectInt)v2;
        final ObjectFloat width = (ObjectFloat)v3;
        final ObjectFloat radius = (ObjectFloat)v4;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                Drawable background = view.getBackground();
                GradientDrawable shape = null;
                if (background != null && background.getClass() == GradientDrawable.class) {
                    shape = (GradientDrawable) background;
                } else {
                    shape = new GradientDrawable();
                }

                shape.setCornerRadius(radius.value);
                shape.setStroke((int)width.value, color.value);
                view.setBackground(shape);
            }
        });
        return null;
    }

    /**
     * Replaces the text on the main thread with the guard raised, so an input's TextWatcher does
     * not report it as a user edit. v2 is read inside the runnable, which Java allows because the
     * parameter is never reassigned.
     */
    public static Object SetText(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final TextView textView = (TextView)v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                String text = (String)v2;
                isChangingText = true;
                textView.setText(text);
                isChangingText = false;
            }
        });
        return null;
    }

    /**
     * A value of 1 detects web addresses, makes them clickable and makes the text selectable; any
     * other value clears the auto-link mask and turns link clicking off.
     */
    public static Object SetTextDetectLinks(Object v1, Object v2, Object v3, Object v4,
                                                         Object v5) {
        final TextView textView = (TextView)v1;
        final ObjectInt detectLinks = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (detectLinks.value == 1) {
                    Linkify.addLinks(textView, Linkify.WEB_URLS);
                    // The auto-link mask makes the view re-run detection on every later setText,
                    // so text set afterwards is linkified as well.
                    textView.setAutoLinkMask(Linkify.WEB_URLS);
                    textView.setLinksClickable(true);
                    textView.setTextIsSelectable(true);
                } else {
                    Linkify.addLinks(textView, 0);
                    textView.setAutoLinkMask(0);
                    textView.setLinksClickable(false);
                }
            }
        });
        return null;
    }

    /**
     * Tints the text cursor by whatever means each release range allows and swallows any failure,
     * so the cursor then keeps its previous look.
     */
    public static void SetCursorDrawableColor(EditText editText, int color) {
        try {
            // From API 29 the cursor drawable is public: it is tinted with SRC_IN, which keeps its
            // shape and replaces its colour, and set back on the view.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Drawable drawableCursor = editText.getTextCursorDrawable();
                drawableCursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                editText.setTextCursorDrawable(drawableCursor);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // This branch reaches the private cursor resource id by reflection and picks
                // between two prepared drawables: white gets cursor_white and every other colour
                // gets cursor_dark, so the exact colour is not applied.
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);

                if (color == Color.WHITE)
                    field.set(editText, R.drawable.cursor_white);
                else
                    field.set(editText, R.drawable.cursor_dark);
            } else {
                // Below API 28 the editor's private two-slot cursor drawable array is replaced
                // with two tinted copies of the current cursor resource; the resource id is read
                // from TextView and the array from its Editor.
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                int drawableResId = field.getInt(editText);

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(editText);

                // Then we need a reference to the Editor to set the cursor drawable
                Class<?> clazz = editor.getClass();
                Field drawableField = clazz.getDeclaredField("mCursorDrawable");
                drawableField.setAccessible(true);

                Drawable drawable[] = new Drawable [] {
                        editText.getContext().getResources().getDrawable(drawableResId),
                        editText.getContext().getResources().getDrawable(drawableResId)
                };
                drawable[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawable[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawableField.set(editor, drawable);
            }
        } catch (Throwable ignored) {}
    }


    /**
     * Matches the exact class, so only plain TextView and EditText are recoloured and subclasses
     * are left alone. An EditText also gets the same colour for its selection highlight and
     * cursor.
     */
    public static Object SetTextColor(Object v1, Object v2, Object v3, Object v4,
                                                   Object v5) {
        final View view = (View)v1;
        final ObjectInt color = (ObjectInt)v2;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (view.getClass() == TextView.class) {
                    TextView textView = (TextView)v1;
                    textView.setTextColor(color.value);
                } else if (view.getClass() == EditText.class) {
                    EditText textView = (EditText)v1;
                    textView.setTextColor(color.value);
                    textView.setHighlightColor(color.value);
                    SetCursorDrawableColor(textView, color.value);
                }
            }
        });
        return null;
    }

    /**
     * A count of 1 makes the view single-line, 0 means no limit and becomes Integer.MAX_VALUE, and
     * any other count applies as is, so 3 allows up to three lines. The guard keeps any text
     * change these calls trigger from being reported as an edit.
     */
    public static Object SetTextMaxLinesCount(Object v1, Object v2, Object v3, Object v4,
                                               Object v5) {
        final TextView view = (TextView)v1;
        final ObjectInt linesCount = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                isChangingText = true;
                view.setSingleLine(linesCount.value == 1);
                view.setMaxLines(linesCount.value == 0 ? Integer.MAX_VALUE : linesCount.value);
                isChangingText = false;
            }
        });
        return null;
    }

    /**
     * Sets the hint text and its colour; the hint shows only while the field is empty.
     */
    public static Object SetEditTextPlaceholder(Object v1, Object v2, Object v3, Object v4,
                                                 Object v5) {
        final EditText view = (EditText)v1;
        final String text = (String)v2;
        final ObjectInt color = (ObjectInt)v3;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setHint(text);
                view.setHintTextColor(color.value);
            }
        });
        return null;
    }

    /**
     * Exposes IsTablet() as 1 or 0 in an ObjectInt.
     */
    public static Object IsTablet(Object v1, Object v2, Object v3, Object v4, Object v5) {
        ObjectInt is_tablet = new ObjectInt();
        is_tablet.value = IsTablet() ? 1 : 0;
        return is_tablet;
    }

    /**
     * The bytes become a String with the platform default charset, UTF-8 on Android, before
     * storing, so values are expected to be text valid in that charset.
     */
    public static Object SetSecureData(Object v1, Object v2, Object v3, Object v4, Object v5) {
        String key = (String) v1;
        byte[] bytes = (byte[]) v2;

        String text = new String(bytes);
        secureData.put(key, text);
        return null;
    }

    /**
     * Returns a String even though SetSecureData takes bytes.
     */
    public static Object GetSecureData(Object v1, Object v2, Object v3, Object v4,
                                                    Object v5) {
        String key = (String) v1;
        return secureData.getString(key);
    }

    /**
     * Accepts a Bitmap, wrapped in a BitmapDrawable with the activity's resources for density, or
     * a Drawable used as is; anything else, null included, clears the image. The scale type is
     * reset to CENTER_CROP each time, overriding SetImageContentMode.
     */
    public static Object SetImageDrawable(Object v1, Object v2, Object v3, Object v4,
                                                       Object v5) {
        final ImageView view = (ImageView)v1;

        Drawable drawable = null;

        if (v2 instanceof Bitmap) {
            Bitmap bitmap = (Bitmap)v2;
            drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
        } else if (v2 instanceof Drawable) {
            drawable = (Drawable) v2;
        }

        final Drawable finalDrawable = drawable;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setImageDrawable(finalDrawable);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });
        return null;
    }

    /**
     * Decodes the file at the given path into a Drawable on the calling thread; a missing or
     * unreadable file is printed and gives null.
     */
    public static Object CreateImageFromDisk(Object v1, Object v2, Object v3, Object v4,
                                                      Object v5) {
        String path = (String) v1;
        Drawable d = null;
        try (FileInputStream stream = new FileInputStream(path)) {
            d = Drawable.createFromStream(stream, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Decodes encoded image bytes such as PNG or JPEG; bytes BitmapFactory cannot decode give a
     * null bitmap inside the drawable instead of an exception.
     */
    public static Object CreateImageFromData(Object v1, Object v2, Object v3, Object v4,
                                                      Object v5) {
        byte[] bytes = (byte[])v1;
        BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(),
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        return drawable;
    }

    /**
     * Writes the drawable's bitmap as a JPEG at quality 100 to the given path, deleting any
     * existing file first, and returns 1 after writing or 0 when the file cannot be opened or
     * written. The argument must be a BitmapDrawable.
     */
    public static Object SaveImageAsJPG(Object v1, Object v2, Object v3, Object v4,
                                                     Object v5) {
        BitmapDrawable drawable = (BitmapDrawable) v1;
        String name = (String) v2;
        File f = new File(name);
        if (f.exists())
            f.delete();
        ObjectInt res = new ObjectInt();
        try {
            FileOutputStream out = new FileOutputStream(f);
            drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
            res.value = 1;

        } catch (FileNotFoundException e) {
            res.value = 0;
            e.printStackTrace();
        } catch (IOException e) {
            res.value = 0;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The picked image arrives later through the activity's onActivityResult under
     * PICK_PICTURE_REQUEST_CODE; this call returns null at once.
     */
    public static Object PickPictureFromGallery(Object v1, Object v2, Object v3, Object v4,
                                                         Object v5) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(Intent.createChooser(intent,"Select Picture"),
                Constants.PICK_PICTURE_REQUEST_CODE);

        return null;
    }

    /**
     * Stores an int under the key through PrefUtils; GetUserDataInt reads it back into a new
     * ObjectInt.
     */
    public static Object SetUserDataInt(Object v1, Object v2, Object v3, Object v4,
                                                     Object v5) {
        String key = (String) v1;
        int value = ((ObjectInt)v2).value;
        PrefUtils.saveIntData(key, value);
        return null;
    }

    public static Object GetUserDataInt(Object v1, Object v2, Object v3, Object v4,
                                                     Object v5) {
        String key = (String) v1;
        int value = PrefUtils.getIntData(key);
        ObjectInt iv = new ObjectInt();
        iv.value = value;
        return iv;
    }

    /**
     * Any positive value is stored as true, so 2 and 1 both read back as 1, and zero or negative
     * as 0.
     */
    public static Object SetUserDataBool(Object v1, Object v2, Object v3, Object v4,
                                                      Object v5) {
        String key = (String) v1;
        boolean value = ((ObjectInt)v2).value > 0;
        PrefUtils.saveBoolData(key, value);
        return null;
    }

    public static Object GetUserDataBool(Object v1, Object v2, Object v3, Object v4,
                                                      Object v5) {
        String key = (String) v1;
        boolean value = PrefUtils.getBoolData(key);
        ObjectInt iv = new ObjectInt();
        iv.value = value ? 1 : 0;
        return iv;
    }

    /**
     * Stores the string as given through PrefUtils; GetUserDataString returns it under the same
     * key.
     */
    public static Object SetUserDataString(Object v1, Object v2, Object v3, Object v4,
                                                        Object v5) {
        String key = (String) v1;
        String value = (String) v2;
        PrefUtils.saveStringData(key, value);
        return null;
    }

    public static Object GetUserDataString(Object v1, Object v2, Object v3, Object v4,
                                                        Object v5) {
        String key = (String) v1;
        return PrefUtils.getStringData(key);
    }

    /**
     * Clips the view's drawing to its outline, which for a rounded GradientDrawable background
     * from SetBorder follows the rounded corners.
     */
    public static Object SetClipsToBounds(Object v1, Object v2, Object v3, Object v4,
                                                       Object v5) {
        final View view = (View)v1;
        final ObjectInt clips_to_bounds = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setClipToOutline(clips_to_bounds.value > 0);
            }
        });
        return null;
    }

    /**
     * Positive requests focus and zero or negative clears it; for an exact EditText the soft
     * keyboard is also forced open or closed to match.
     */
    public static Object SetFocus(Object v1, Object v2, Object v3, Object v4,
                                                   Object v5) {
        final View view = (View)v1;
        final ObjectInt focused = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (focused.value > 0) {
                    view.requestFocus();
                } else {
                    view.clearFocus();
                }
                if (view.getClass() == EditText.class) {
                    InputMethodManager imm =
                            (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (focused.value > 0)
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    else
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        return null;
    }

    /**
     * Applies the same pixel amount to both axes, truncated to int, so 12.8 scrolls to 12
     * horizontally and 12 vertically.
     */
    public static Object SetScroll(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final View view = (View)v1;
        final ObjectFloat amount = (ObjectFloat)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setScrollX((int)amount.value);
                view.setScrollY((int)amount.value);
            }
        });
        return null;
    }

    /**
     * One flag drives clickable and enabled together. A disabled view does not call its touch
     * listener, so press, move and release reports stop as well as clicks.
     */
    public static Object SetUserInteractionEnabled(Object v1, Object v2, Object v3, Object v4,
                                                          Object v5) {
        final View view = (View)v1;
        final ObjectInt is_enabled = (ObjectInt)v2;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setClickable(is_enabled.value > 0);
                view.setEnabled(is_enabled.value > 0);
            }
        });
        return null;
    }

    /**
     * Hands the parsed URI to whatever app is registered for it, such as a browser for http and
     * https addresses.
     */
    public static Object OpenURL(Object v1, Object v2, Object v3, Object v4, Object v5) {
        String urlString = (String) v1;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        mActivity.startActivity(intent);
        return null;
    }


    /**
     * Sends the text with ACTION_SEND as text/plain, started directly rather than through a
     * chooser.
     */
    public static Object ShareText(Object v1, Object v2, Object v3, Object v4, Object v5) {
        String text = (String) v1;

        Intent intent = new Intent (android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(intent);
        return null;
    }

    /**
     * Writes the bitmap as cache/images/<type>.png and returns a content Uri from the
     * FileProvider, or null on a write error. The file name depends only on type, so each share of
     * type QR overwrites QR.png; the authority must match a provider declared for the app.
     */
    private static Uri SaveImageForSharing(final Bitmap bitmap, String type) {
        Uri result = null;
        File file = new File(mActivity.getCacheDir(), "images");
        try {
            file.mkdirs();

            File filePath = new File(file, type + ".png");
            FileOutputStream fos = new FileOutputStream(filePath);

            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            result = FileProvider.getUriForFile(App.getContext(),
                    "com.velveto.android.app.fileProvider", filePath);

        } catch (IOException e) {
            Log.d("Engine", "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return result;
    }

    /**
     * Shares a bitmap through a chooser; a null bitmap or a failed write returns without showing
     * anything. The read grant lets the receiving app open the app-private file through the Uri.
     */
    public static void ShareImage(final Bitmap bitmap, String type) {
        if (bitmap == null) return;

        Uri uri = SaveImageForSharing(bitmap, type);
        if (uri == null) return;

        // The MIME type comes from the provider, which resolves a .png name to image/png.
        String mime = App.getContext().getContentResolver().getType(uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mime);

        mActivity.startActivity(Intent.createChooser(intent, "Share image using"));
    }

    /**
     * Returns the display rotation constant, 0 to 3 for 0, 90, 180 and 270 degrees from the
     * natural orientation.
     */
    public static Object GetInterfaceOrientation(Object v1, Object v2, Object v3, Object v4, Object v5) {
        ObjectInt rotation = new ObjectInt();
        rotation.value = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        return rotation;
    }

    /**
     * Only an object whose class is exactly Bitmap is shared, under the name QR; anything else
     * becomes null, and ShareImage then returns without acting.
     */
    public static Object ShareImage(Object v1, Object v2, Object v3, Object v4, Object v5) {
        Bitmap bitmap = (v1 != null && v1.getClass() == Bitmap.class) ? (Bitmap)v1 : null;
        ShareImage(bitmap, "QR");
        return null;
    }

    /**
     * Underlines the text the view holds when the runnable runs; text set later by SetText is
     * plain, so the underline has to be applied after it.
     */
    public static Object SetTextUnderline(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final TextView view = (TextView) v1;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                SpannableString content = new SpannableString(view.getText());
                content.setSpan(new UnderlineSpan(), 0, view.getText().length(), 0);
                view.setText(content);
            }
        });
        return null;
    }

    /**
     * Only an exact EditText is tinted, and only its cursor; other views and the text colour are
     * untouched.
     */
    public static Object SetTintColor(Object v1, Object v2, Object v3, Object v4, Object v5) {
        if (v1 != null && v1.getClass() == EditText.class) {
            final EditText editText = (EditText)v1;
            final ObjectInt color = (ObjectInt) v2;

            RunOnMain(new Runnable() {
                @Override
                public void run() {
                    SetCursorDrawableColor(editText, color.value);
                }
            });
        }
        return null;
    }

    /**
     * Positive masks the characters as a password and anything else shows plain text; the input
     * type is replaced as a whole, so flags set earlier are dropped.
     */
    public static Object SetHiddenSymbols(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final EditText editText = (EditText)v1;
        final ObjectInt hidden = (ObjectInt) v2;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (hidden.value > 0)
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                else
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
        return null;
    }

    public static Object SetEditTextMaxCharacterLength(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final EditText editText = (EditText)v1;
        final ObjectInt length = (ObjectInt) v2;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                InputFilter[] FilterArray = editText.getFilters();
                // Sized for the case of no earlier length filter; Arrays.copyOf then trims unused
                // slots. With filters [Length(10), F] and a new length of 20, the result is
                // [Length(20), F]. A length of 0 blocks all typing.
                InputFilter[] filters = new InputFilter[FilterArray.length + 1];

                // The new length filter goes first and earlier filters are kept, except older
                // length filters, which it replaces. Calling with 10 and then 20 leaves only 20.
                filters[0] = new InputFilter.LengthFilter(length.value);

                int count = 1;
                for (int index = 0; index < FilterArray.length; ++index) {
                    if (!(FilterArray[index] instanceof InputFilter.LengthFilter))
                        filters[count++] = FilterArray[index];
                }

                editText.setFilters(Arrays.copyOf(filters, count));
            }
        });
        return null;
    }

    /**
     * Returns 1 without checking for an installed mail app.
     */
    public static Object CanSendEmail(Object v1, Object v2, Object v3, Object v4, Object v5) {
        ObjectInt can_send_email = new ObjectInt();
        can_send_email.value = 1;

        return can_send_email;
    }

    /**
     * Builds mailto:<address> with the topic as subject and lets the user pick an app from a
     * chooser titled by api.loc("send_email_title"); Uri.fromParts encodes the address, so
     * characters such as spaces are escaped.
     */
    public static Object SendMail(Object v1, Object v2, Object v3, Object v4, Object v5) {
        String topic = (String) v1;
        String address = (String) v2;
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, topic);
        mActivity.startActivity(Intent.createChooser(intent,
                api.loc("send_email_title")));
        return null;
    }

    /**
     * Opens the main screen of the default email app; when none is installed the
     * ActivityNotFoundException is caught and a short toast with the localised message appears
     * instead.
     */
    public static Object GoToEmail(Object v1, Object v2, Object v3, Object v4, Object v5) {
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            mActivity.startActivity(intent);
        }

        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(App.getContext(),
                    api.loc("no_mail_client_error"),
                    Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Changing the id changes what click, touch and focus reports carry, but not scroll, text-edit
     * or surface reports, which use the id captured at creation.
     */
    public static Object SetViewId(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final View view = (View)v1;
        final ObjectInt ident = (ObjectInt) v2;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                view.setId(ident.value);
            }
        });
        return null;
    }

    /**
     * Jumps to the top-left corner at once, without animation.
     */
    public static Object ScrollToTop(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ArchScrollView scrollView = (ArchScrollView)v1;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        return null;
    }

    public static Object SetShadow(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final View view = (View)v1;
        ObjectFloat size = (ObjectFloat) v2;
        ObjectInt color = (ObjectInt) v3;

        return null;
    }

    /**
     * 0 stretches to fill and ignores aspect ratio, 1 fits inside keeping aspect ratio, 2 fills
     * and crops keeping aspect ratio, and other values leave the scale type unchanged. SetImage
     * and SetImageDrawable can set CENTER_CROP themselves, so this must come after them to take
     * effect.
     */
    public static Object SetImageContentMode(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ImageView imageView = (ImageView) v1;
        final ObjectInt mode = (ObjectInt) v2;

        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (mode.value == 0) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (mode.value == 1) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (mode.value == 2) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        });

        return null;
    }

    /**
     * Returns a Rect with all four insets zero, so no edge of the screen is reserved.
     */
    static public Object GetSafeMargins(Object v1, Object v2, Object v3, Object v4, Object v5) {
        Rect r = new Rect();
        r.top = 0;
        r.bottom = 0;
        r.right = 0;
        r.left = 0;

        return r;
    }

    /**
     * Returns 1 when camera permission is not granted and 0 when it is; a permission never asked
     * for also reads as denied.
     */
    static public Object HasDeniedPermissionToCamera(Object v1, Object v2, Object v3, Object v4, Object v5) {
        boolean isDenied = ContextCompat.checkSelfPermission(
                App.getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;

        ObjectInt result = new ObjectInt();
        result.value = isDenied ? 1 : 0;
        return result;
    }

    /**
     * Same check for external storage write permission: 1 when not granted, including when never
     * asked for, and 0 when granted.
     */
    static public Object HasDeniedPermissionToStorage(Object v1, Object v2, Object v3, Object v4, Object v5) {
        boolean isDenied = ContextCompat.checkSelfPermission(
                App.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;

        ObjectInt result = new ObjectInt();
        result.value = isDenied ? 1 : 0;
        return result;
    }

    /**
     * Starts the request and returns at once; the user's answer arrives through the activity's
     * permission result callback under STORAGE_REQUEST_CODE.
     */
    static public Object AskPermissionStorage(Object v1, Object v2, Object v3, Object v4, Object v5) {
        PermissionsUtils.requestStoragePermission(mActivity, Constants.STORAGE_REQUEST_CODE);
        return null;
    }

    static public Object GoToPermissionSettings(Object v1, Object v2, Object v3, Object v4, Object v5) {
        PermissionsUtils.launchPermissionSettings(mActivity);
        return null;
    }

    /**
     * Starts the camera request and returns at once; the answer arrives under
     * SCAN_CAMERA_REQUEST_CODE.
     */
    static public Object AskPermissionCamera(Object v1, Object v2, Object v3, Object v4, Object v5) {
        PermissionsUtils.requestCameraPermission(mActivity, Constants.SCAN_CAMERA_REQUEST_CODE);
        return null;
    }

    /**
     * Prefers the user-set device name from global settings and falls back to the Bluetooth name
     * in secure settings; both may be absent, so null can be returned.
     */
    static public Object GetDeviceName(Object v1, Object v2, Object v3, Object v4, Object v5) {
        String name = Settings.Global.getString(mActivity.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (name == null) {
            name = Settings.Secure.getString(mActivity.getContentResolver(), "bluetooth_name");
        }
        return name;
    }

    /**
     * True only when the GPS provider is enabled and fine or coarse location is granted. Coarse
     * granted with GPS switched off gives false, and so does GPS on with neither permission.
     */
    static public boolean HasLocationPermission() {
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        boolean hasLocationGeolocation = false;

        LocationManager locationManager = (LocationManager) App.getContext().
                getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            hasLocationGeolocation = gpsEnabled;
        }

        return hasLocationGeolocation &&
                (fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED ||
                coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Exposes HasLocationPermission as 1 or 0, so it also reports 0 while GPS is switched off.
     */
    static public Object GetLocationPermission(Object v1, Object v2, Object v3, Object v4, Object v5) {
        boolean isGranted = HasLocationPermission();

        ObjectInt result = new ObjectInt();
        result.value = isGranted ? 1 : 0;
        return result;
    }

    /**
     * Asks for coarse and fine location in one request; the answer arrives under
     * LOCATION_REQUEST_CODE.
     */
    static public Object AskLocationPermission(Object v1, Object v2, Object v3, Object v4, Object v5) {
        ActivityCompat.requestPermissions(mActivity,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_REQUEST_CODE);
        return null;
    }

    /**
     * Writes into the two ObjectFloat holders the caller passes and returns 1 when they were
     * filled; otherwise it returns 0 and leaves them untouched. Only the last cached GPS fix is
     * read, so no new fix is requested and a device without one yet returns 0.
     */
    public static Object GetUserLocation(Object v1, Object v2, Object v3, Object v4, Object v5) {
        ObjectFloat latitude = (ObjectFloat) v1;
        ObjectFloat longitude = (ObjectFloat) v2;

        ObjectInt result = new ObjectInt();
        result.value = 0;

        if (HasLocationPermission()) {
            LocationManager locationManager = (LocationManager) App.getContext().
                    getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    // Narrowing to float keeps about seven significant digits, so a latitude like
                    // 55.755826 keeps roughly five decimals, around a metre of precision.
                    latitude.value = (float) location.getLatitude();
                    longitude.value = (float) location.getLongitude();
                    result.value = 1;
                }
            }
        }
        return result;
    }

    /**
     * Moves the camera so the box bounded by north, west, south and east fills the map with zero
     * padding, animated or at once depending on the flag.
     */
    public static Object MapSetCurrentRegionAnimatedPrivate(Object v1, Object v2, Object v3, Object v4, Object v5, boolean animated) {
        final ArchMapView mapView = (ArchMapView) v1;
        ObjectFloat north = (ObjectFloat) v2;
        ObjectFloat west = (ObjectFloat) v3;
        ObjectFloat south = (ObjectFloat) v4;
        ObjectFloat east = (ObjectFloat) v5;

        final LatLng center = new LatLng((east.value - west.value) * 0.5,
                (north.value - south.value) * 0.5);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(center)
                .zoom(12)
                .build();

        // LatLngBounds throws if the south latitude is above the north one.
        final LatLngBounds bounds = new LatLngBounds(
                new LatLng(south.value, west.value),       // South west corner
                new LatLng(north.value, east.value));      // North east corner

        // The camera update runs on the main thread against mapView.mGoogleMap, which must be set
        // on the ArchMapView by then.
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                if (animated)
                    mapView.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                else
                    mapView.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }
        });

        return null;
    }

    /**
     * Animated form of the region change; MapSetCurrentRegion is the same without animation.
     */
    public static Object MapSetCurrentRegionAnimated(Object v1, Object v2, Object v3, Object v4, Object v5) {
        return MapSetCurrentRegionAnimatedPrivate(v1, v2, v3, v4, v5, true);
    }

    public static Object MapSetCurrentRegion(Object v1, Object v2, Object v3, Object v4, Object v5) {
        return MapSetCurrentRegionAnimatedPrivate(v1, v2, v3, v4, v5, false);
    }

    /**
     * Broadcasts a media scan for the file so gallery apps list it; only the pre-Q branch of
     * saveImage calls it.
     */
    private static void GalleryAddPic(File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        App.getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * From Q the entry is inserted with IS_PENDING set so it stays hidden until the bytes are
     * written, then it is cleared; an entry whose write failed is removed instead. Older releases
     * write <millis>.png into the public Pictures folder, and index it and broadcast a media scan
     * once it is written.
     */
    private static void saveImage(Bitmap bitmap) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentValues values = contentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + "Velveto");
            values.put(MediaStore.Images.Media.IS_PENDING, true);
            // RELATIVE_PATH and IS_PENDING are introduced in API 29.

            Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    OutputStream stream = mActivity.getContentResolver().openOutputStream(uri);
                    if (saveImageToStream(bitmap, stream)) {
                        values.put(MediaStore.Images.Media.IS_PENDING, false);
                        mActivity.getContentResolver().update(uri, values, null, null);
                    } else {
                        mActivity.getContentResolver().delete(uri, null, null);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            File appDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Velveto");
            if (!appDirectory.exists()) {
                appDirectory.mkdirs();
            }
            // Millisecond timestamps keep file names distinct, so saves do not overwrite each
            // other unless two land in the same millisecond.
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(appDirectory, fileName);
            try {
                OutputStream outputStream = new FileOutputStream(file);
                if (saveImageToStream(bitmap, outputStream)) {
                    ContentValues values = new ContentValues();
                    // DATA holds the absolute file path, which is how this row points at the
                    // written file.
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    GalleryAddPic(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Common columns for a new gallery row: PNG type, DATE_ADDED in seconds and, from Q,
     * DATE_TAKEN in milliseconds, so a clock reading of 5000 ms stores 5 and 5000.
     */
    private static ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        return values;
    }


    /**
     * Write failures are printed, and false tells the caller that nothing usable was written.
     */
    private static boolean saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        if (outputStream != null) {
            try {
                // PNG ignores the quality argument, so 100 has no effect; compress returns false
                // when the bitmap could not be encoded.
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                outputStream.flush();
                return written;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only an object whose class is exactly Bitmap is passed through; anything else becomes null
     * before reaching saveImage.
     */
    public static Object SaveImageToPhotos(Object v1, Object v2, Object v3, Object v4, Object v5) {
        Bitmap bitmap = (v1 != null && v1.getClass() == Bitmap.class) ? (Bitmap)v1 : null;

        saveImage(bitmap);
        return null;
    }

    /**
     * Opens a viewer on the internal images collection of the media store.
     */
    public static Object GoToGallery(Object v1, Object v2, Object v3, Object v4, Object v5) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://media/internal/images/media"));
        mActivity.startActivity(intent);
        return null;
    }

    /**
     * Overload for callers that hold only a callback id: it schedules api.runCallback with that id
     * on the main thread under the same rules as RunOnMain(Runnable), so from another thread it
     * waits for PropagateTasks.
     */
    public static Object RunOnMain(Object v1, Object v2, Object v3, Object v4, Object v5) {
        final ObjectInt callbackId = (ObjectInt) v1;
        RunOnMain(new Runnable() {
            @Override
            public void run() {
                api.runCallback(callbackId.value);
            }
        });
        return null;
    }

    /**
     * Adds the message to the Crashlytics log, which is attached to later crash reports.
     */
    public static Object LogMessage(Object v1, Object v2, Object v3, Object v4, Object v5) {
        String msg = (String) v1;
        FirebaseCrashlytics.getInstance().log(msg);
        return null;
    }

    /**
     * Returns a fixed string; it is not read from the installed package.
     */
    public static Object GetAppBundleID(Object v1, Object v2, Object v3, Object v4, Object v5) {
        return "com.velveto.android.app";
    }

    /**
     * Returns a fixed version string; it is not read from the installed package, so it changes
     * only when this line does.
     */
    public static Object GetAppVersion(Object v1, Object v2, Object v3, Object v4, Object v5) {
        return "1.11.5 (99)";
    }

    public static Object SetScrollContentSize(Object v1, Object v2, Object v3, Object v4, Object v5) {
        return null;
    }
}
