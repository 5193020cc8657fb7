/*
 * Hosts the native engine behind ae.api. It shows a splash fragment, and when the splash reports
 * done it sets up the engine with display density, storage directories, assets, language and
 * window size. From then on it passes Android events to the engine: opened links, permission
 * results, gallery pictures, back presses, resumes and display rotations. The static mainActivity
 * reference is set only at launch and tells onNewIntent whether the engine can take a link yet;
 * until then the link waits in intentToHandle.
 */
package com.velveto.android.app.mainscreen;

import ae.ArchEngineInterface;
import ae.ArchMapView;
import ae.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.OrientationEventListener;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.velveto.android.app.di.App;
import com.velveto.android.app.utils.Constants;
import com.velveto.android.app.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;

import moxy.MvpAppCompatActivity;

public class MainActivity extends MvpAppCompatActivity implements SplashFragment.SplashFragmentInteraction, LifecycleOwner {

    /**
     * Null until launchMainScreenApp runs; because it is static, it keeps the last launched
     * instance.
     */
    public static MainActivity mainActivity;

    public ArchMapView mMapView;

    private AssetManager assetManager;

    /**
     * Last seen camera permission, refreshed at launch, on pause and on permission results;
     * onResume compares against it to catch changes made in system settings.
     */
    private boolean hasGrantedCameraPermission = false;

    /**
     * Link intent received before launch; only the most recent one is kept.
     */
    private Intent intentToHandle;

    /**
     * Last display rotation sent to the engine; it is reset to -1 at launch so the first listener
     * callback always reports, since rotations run 0 to 3.
     */
    private int mInterfaceOrientation;
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its splash fragment back from the fragment manager.
        if (savedInstanceState == null)
            startSplashFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mainActivity != null) {
            handleIntent(intent);
        } else {
            intentToHandle = intent;
        }
    }

    /**
     * Pins font scale to 1 so the system text size setting cannot resize text; the override must
     * be applied before resources are first fetched, or it is rejected.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.fontScale = 1f;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(base);
    }

    /**
     * Only VIEW intents with data reach the engine, as the URI string; a plain launcher start
     * carries no data and is ignored.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();

        Uri uri = intent.getData(); // URL переданный при открытии.
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            api.onOpenLink(uri.toString());
        }
    }

    /**
     * Each branch rereads the permission with checkSelfPermission rather than using grantResults;
     * unknown request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == Constants.SCAN_CAMERA_REQUEST_CODE) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            hasGrantedCameraPermission = hasPermission;
            api.onGrantCameraPermission(hasPermission);
        } else if (requestCode == Constants.LOCATION_REQUEST_CODE) {
            // The engine hears of the location change whatever the outcome; the map view hears
            // only when the engine reports the permission held.
            api.onChangeLocationPermissionStatus();
            if (mMapView != null && ArchEngineInterface.HasLocationPermission())
                mMapView.onGetLocationPermission();
        } else if (requestCode == Constants.STORAGE_REQUEST_CODE) {

            boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            api.onChangeStoragePermissionStatus(hasPermission);
        }
    }

    /**
     * A cancelled pick, or an OK result without data, leaves the engine uninformed; an IOException
     * is only logged, and the stream closes either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PICK_PICTURE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri selectedImageUri = data.getData();
                try (InputStream imageStream = App.getContext().getContentResolver().openInputStream(selectedImageUri)) {
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), selectedImage);
                    api.onPickPictureFromGallery(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startSplashFragment() {
        SplashFragment.startFragment(getSupportFragmentManager());
    }

    @Override
    public void onLoadSplash() {
        launchMainScreenApp();
    }

    /**
     * Init runs before the setters that configure the engine, and the directory paths go as byte
     * arrays with a length. The launching intent is handled before the stashed one.
     */
    public void launchMainScreenApp() {

        this.mainActivity = this;
        ArchEngineInterface.Init(this);

        api.setScreenDensityScale(getResources().getDisplayMetrics().density);

        String cacheDirPath = App.getContext().getCacheDir().getAbsolutePath();
        String filesDirPath = App.getContext().getFilesDir().getAbsolutePath();

        api.setDocumentsDir(filesDirPath.getBytes(), filesDirPath.length());
        api.setCacheDir(cacheDirPath.getBytes(), cacheDirPath.length());
        assetManager = App.getContext().getAssets();
        api.setAssetManager(assetManager);
        api.setLanguage(PrefUtils.getDefaultLanguage());
        api.setEnvironment(MainActivity.mainActivity, App.getContext(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        handleIntent(getIntent());
        // A link that arrived through onNewIntent while the splash was showing.
        if (intentToHandle != null) {
            handleIntent(intentToHandle);
            intentToHandle = null;
        }
        hasGrantedCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        mInterfaceOrientation = -1;
        // The sensor angle is ignored: each callback reads the display rotation and reports only a
        // change, so a turn from 0 to 1 gives one engine call, not one per sensor event.
        mOrientationListener = new OrientationEventListener(App.getContext(),
                SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int rotationDegrees) {

                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation != mInterfaceOrientation) {
                    api.onChangeOrientation(rotation);
                    mInterfaceOrientation = rotation;
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * super is not called, so the default finish does not happen here; the engine decides what
     * back does.
     */
    public void onBackPressed() {
        api.onPressBack();
    }

    public void onPause() {
        super.onPause();
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        hasGrantedCameraPermission = hasPermission;
    }

    /**
     * If the permission changed while paused, for example by a grant in settings, the engine hears
     * once before being told the activity resumed.
     */
    public void onResume() {
        super.onResume();
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission != hasGrantedCameraPermission)
            api.onGrantCameraPermission(hasPermission);
        hasGrantedCameraPermission = hasPermission;

        api.onResumeActivity();
    }

    @Override
    protected void onDestroy() {
        // The listener holds this activity; a recreated one enables its own at launch.
        if (mOrientationListener != null)
            mOrientationListener.disable();
        super.onDestroy();
    }


}
