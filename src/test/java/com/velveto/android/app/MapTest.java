/*
 * Tests the map view binding: annotations become marker child views that are clustered, and marker
 * taps are reported while cluster taps zoom the camera. Location needs both an enabled GPS
 * provider and the fine-location permission. showMap() creates the map with ident 100 inside a
 * root view, gives it a 320×400 frame and makes the root main. settle() then pumps the main looper
 * repeatedly, because clustering and rendering finish elsewhere and post back. Engine callbacks
 * are read through calls(...), and idents() collects the marker ident from each recorded call.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import ae.ArchMapView;
import ae.ObjectFloat;
import ae.ObjectInt;

public class MapTest extends EngineTest {

    /**
     * Set by showMap() and used by both annotation tests for child views and the camera
     * projection.
     */
    private ArchMapView map;

    private ArchMapView showMap() throws InterruptedException {
        launch();
        map = (ArchMapView) engine("CreateMapView", i(100));
        Object root = engine("CreateView", i(1));
        engine("AddViewChild", root, map);
        engine("SetFrame", map, f(0), f(0), f(320), f(400));
        engine("SetViewMainAndActive", root);
        settle();
        return map;
    }

    /** Clustering and rendering run on background threads that post back to the main one. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idle(50) plus a real 10 ms sleep, so results posted from background
        // threads between idles still get run.
        for (int k = 0; k < 30; k++) {
            idle(50);
            Thread.sleep(10);
        }
    }

    /**
     * Each recorded call is an argument array: index 0 is the map's ident and index 1 the
     * marker's, as in the click report [100, 1].
     */
    private static List<Integer> idents(String binding) {
        List<Integer> idents = new ArrayList<>();
        for (Object[] call : calls(binding))
            idents.add((Integer) call[1]);
        return idents;
    }

    @Test
    public void annotationsShowAsMarkersThatReportTaps() throws Exception {
        showMap();
        // The map reports readiness with its own ident, 100.
        assertArrayEquals(new Object[] {100}, calls("onMapIsReady").get(0));
        engine("MapAddAnnotation", map, f(55.75f), f(37.61f), i(1));
        engine("MapAddAnnotation", map, f(-33.86f), f(151.2f), i(2));
        // Two annotations far apart stay separate after clustering, so two marker child views
        // appear.
        engine("MapCluster", map);
        settle();
        assertEquals(2, map.getChildCount());
        assertTrue(idents("onMapMarkerAppear").containsAll(List.of(1, 2)));

        GradientDrawable image = new GradientDrawable();
        image.setColor(Color.BLUE);
        image.setSize(40, 40);
        // Only marker 1 gets the 40×40 image and the other keeps a 24-pixel width; both widths are
        // checked as a set, so child order does not matter.
        engine("MapSetMarkerImage", map, i(1), image);
        settle();
        List<Integer> widths = List.of(map.getChildAt(0).getWidth(), map.getChildAt(1).getWidth());
        assertTrue(widths.toString(), widths.contains(40) && widths.contains(24));

        // The visible bounds come back with 50 as the south latitude and 40 as the east longitude.
        // Only the first annotation (55.75, 37.61) lies inside them, so one marker remains, and
        // tapping it reports map 100 and marker 1.
        engine("MapSetCurrentRegion", map, f(60), f(30), f(50), f(40));
        settle();
        LatLngBounds visible = map.mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        assertEquals(50, visible.southwest.latitude, 1e-4);
        assertEquals(40, visible.northeast.longitude, 1e-4);
        assertEquals(1, map.getChildCount());
        map.getChildAt(0).performClick();
        assertArrayEquals(new Object[] {100, 1}, calls("onMapMarkerClick").get(0));
    }

    @Test
    public void aTappedClusterZoomsToItsItems() throws Exception {
        showMap();
        // Four annotations 0.1 degree apart on each axis collapse into a single cluster marker.
        for (int k = 0; k < 4; k++)
            engine("MapAddAnnotation", map, f(10 + k * 0.1f), f(20 + k * 0.1f), i(k));
        engine("MapCluster", map);
        settle();
        assertEquals(1, map.getChildCount());
        // Tapping the cluster fits the camera to its items, which span latitudes 10.0 to 10.3 and
        // longitudes 20.0 to 20.3. The checked corners are therefore 10 and 20.3, and all four
        // items now show separately.
        map.getChildAt(0).performClick();
        settle();
        LatLngBounds visible = map.mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        assertEquals(10, visible.southwest.latitude, 1e-4);
        assertEquals(20.3, visible.northeast.longitude, 1e-4);
        assertEquals(4, map.getChildCount());
    }

    @Test
    public void locationNeedsGpsAndPermission() throws Exception {
        LocationManager locations = (LocationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLocations = shadowOf(locations);
        // GPS is turned off before launch, so creating the map finds it disabled.
        shadowLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        engine("CreateMapView", i(100));
        idle(100);
        // A Material snackbar asks to enable GPS, and its action opens location source settings
        // expecting a result.
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("enable_gps", message.getText().toString());
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("title_settings", action.getText().toString());
        action.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // With no permission granted, GetLocationPermission returns 0.
        assertEquals(0, ((ObjectInt) engine("GetLocationPermission")).value);

        shadowLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Enabling GPS, granting the permission and replaying a permission result lets locations
        // flow. The simulated fix is reported through onGetLocation and returned by
        // GetUserLocation, which fills its two ObjectFloat out-parameters and returns 1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        shadowLocations.simulateLocation(fix);
        idle(100);
        Object[] reported = calls("onGetLocation").get(0);
        assertEquals(48.8584f, (Float) reported[0], 1e-4f);
        ObjectFloat lat = f(0), lon = f(0);
        assertEquals(1, ((ObjectInt) engine("GetUserLocation", lat, lon)).value);
        assertEquals(2.2945f, lon.value, 1e-4f);

        // MapMakeRoute opens a geo: URI that starts with the destination latitude.
        engine("MapMakeRoute", f(48.8584f), f(2.2945f));
        String route = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("geo:48.858"));
    }
}
