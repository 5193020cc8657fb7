/*
 * Exercises the image, file, gallery, share and mail bindings under Robolectric with native
 * graphics, so drawables really rasterise and their pixels can be read. Each test first calls
 * launch() from the shared base, then invokes bindings by name through engine(...), with numbers
 * wrapped by i(...). It then checks the resulting ImageView state, files on disk, MediaStore rows,
 * started intents or toasts. Numeric results come back as ObjectInt, whose value field holds the
 * answer. The two helpers build a small solid green bitmap and unwrap the target intent from a
 * chooser.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import ae.ArchEngineInterface;
import ae.ObjectInt;

/**
 * Native mode renders drawables for real, so the getPixel checks below see the painted colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends EngineTest {

    /**
     * The 20-pixel width matters: CreateImageFromDisk is later checked to read back an intrinsic
     * width of 20.
     */
    private static Bitmap green() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    /**
     * Chooser intents carry the real intent in EXTRA_INTENT; getParcelableExtra gives null when
     * that extra is absent.
     */
    private static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void setImageDrawsSvgInItsColourAndRasterCropped() throws Exception {
        launch();
        ImageView view = (ImageView) engine("CreateImageView", i(2));
        // An .svg name yields a PictureDrawable in the passed colour, and the view is switched to
        // a software layer.
        engine("SetImage", view, "star.svg", i(Color.RED));
        assertTrue(view.getDrawable() instanceof PictureDrawable);
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        // The picture is drawn into a 48×48 bitmap: a point near the top centre must be inside the
        // red shape, while the corner (2,2) lies outside it and stays fully transparent (0).
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Drawable star = view.getDrawable();
        star.setBounds(0, 0, 48, 48);
        star.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(24, 10));
        assertEquals(0, drawn.getPixel(2, 2));

        // A raster file gives a BitmapDrawable shown with CENTER_CROP.
        engine("SetImage", view, "photo.png", i(0));
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());

        // The first request for a missing file clears the image. Asking again for the same missing
        // name instead sets the emptyDrawable singleton, read reflectively from
        // ArchEngineInterface, so the two identical calls give different results.
        engine("SetImage", view, "missing.png", i(0));
        assertNull(view.getDrawable());
        engine("SetImage", view, "missing.png", i(0));
        Field empty = ArchEngineInterface.class.getDeclaredField("emptyDrawable");
        empty.setAccessible(true);
        assertSame(empty.get(null), view.getDrawable());

        engine("SetImage", view, "photo.png", i(0));
        // An empty name clears whatever image was shown before.
        engine("SetImage", view, "", i(0));
        assertNull(view.getDrawable());

        // SetImageDrawable accepts a raw Bitmap and wraps it; the green pixel shows that this
        // bitmap itself was used.
        engine("SetImageDrawable", view, green());
        assertEquals(Color.GREEN, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
        // Content mode 1 maps to FIT_CENTER.
        engine("SetImageContentMode", view, i(1));
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
        // A value that is not an image clears the view rather than failing.
        engine("SetImageDrawable", view, "not an image");
        assertNull(view.getDrawable());
    }

    @Test
    public void imagesAreSavedAndReadBack() throws Exception {
        launch();
        BitmapDrawable image = new BitmapDrawable(activity.getResources(), green());
        File jpg = new File(activity.getFilesDir(), "saved.jpg");
        // Success is reported as 1. The first two bytes, 0xFF 0xD8, are the JPEG start-of-image
        // marker, which confirms the format written.
        assertEquals(1, ((ObjectInt) engine("SaveImageAsJPG", image, jpg.getPath())).value);
        try (FileInputStream in = new FileInputStream(jpg)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // An unwritable path yields 0 rather than an exception.
        assertEquals(0, ((ObjectInt) engine("SaveImageAsJPG", image, "/no/such/dir/x.jpg")).value);
        assertEquals(20, ((Drawable) engine("CreateImageFromDisk", jpg.getPath())).getIntrinsicWidth());
        // A missing file gives null instead of a drawable.
        assertNull(engine("CreateImageFromDisk", "/no/such/file.png"));

        // PNG is lossless, so the decoded pixel must keep exactly the source green.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green().compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapDrawable decoded = (BitmapDrawable) engine("CreateImageFromData", png.toByteArray());
        assertEquals(Color.GREEN, decoded.getBitmap().getPixel(5, 5));

        // SaveImageToPhotos writes through MediaStore, and the first image row must carry the
        // app's relative path.
        engine("SaveImageToPhotos", green());
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("Pictures/Velveto", rows.getString(
                    rows.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)));
        }
        engine("GoToGallery");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void sharingAndMailGoThroughTheSystem() throws Exception {
        launch();
        // ShareImage shares through the app's FileProvider authority under images/QR.png as
        // image/png; openInputStream returning a stream shows that the content URI resolves.
        engine("ShareImage", green(), i(0));
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.velveto.android.app.fileProvider/images/QR.png", stream.toString());
        assertEquals("image/png", share.getType());
        assertNotNull(activity.getContentResolver().openInputStream(stream));

        // Unlike ShareImage, ShareText's started intent is read directly, without unwrapping a
        // chooser.
        engine("ShareText", "hello", i(0));
        assertEquals("hello", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(Intent.EXTRA_TEXT));
        engine("OpenURL", "https://example.org/a");
        assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());

        // SendMail starts a chooser titled send_email_title. The wrapped intent is a mailto URI
        // whose scheme-specific part is the recipient, with the topic as the subject.
        engine("SendMail", "Topic", "team@example.org");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("send_email_title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("mailto", chosen(chooser).getData().getScheme());
        assertEquals("team@example.org", chosen(chooser).getData().getSchemeSpecificPart());
        assertEquals("Topic", chosen(chooser).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1, ((ObjectInt) engine("CanSendEmail")).value);

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // GoToEmail finds no mail client and shows the no_mail_client_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        engine("GoToEmail");
        assertEquals("no_mail_client_error", ShadowToast.getTextOfLatestToast());
    }
}
