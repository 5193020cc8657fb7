/*
 * Google map view that shows points as clustered markers and reports map readiness, marker clicks
 * and the phone's location to native code through api. init must be called first. It requests the
 * map asynchronously, and only when the map arrives are the cluster manager and renderer built and
 * native code told the map is ready. Until then, addAnnotation drops points. Markers are kept in a
 * table by ident, so later image updates and clicks can be matched to them.
 */
package ae;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.velveto.android.app.di.App;
import com.velveto.android.app.utils.Constants;
import com.velveto.android.app.utils.PhoneLocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Hashtable;

public class ArchMapView extends MapView implements ClusterManager.OnClusterItemClickListener<ArchMapMarker>, PhoneLocationListener.LocationUpdatesListener
{
  ClusterManager<ArchMapMarker> mClusterManager;

  /**
   * Maps each ident to its marker. A repeated ident replaces the entry here, while the earlier
   * item stays in the cluster manager.
   */
  Hashtable<Integer, ArchMapMarker> mMarkerTable = new Hashtable<Integer, ArchMapMarker>();
  private ArchMarkerRenderer mMarkerRenderer;

  public GoogleMap mGoogleMap;

  public ArchMapView(Context context) {
    super(context);
  }

  public void init()
  {
    // Assigns the map and builds the cluster manager before reporting readiness, so any
    // addAnnotation call made after that report finds both in place.
    getMapAsync(googleMap -> {
      mGoogleMap = googleMap;

      UiSettings uiSettings = mGoogleMap.getUiSettings();
      uiSettings.setMyLocationButtonEnabled(true);

      initClusterManager();

      api.onMapIsReady(getId());

      // Enables the my-location layer right away if permission is already held when the map
      // arrives.
      if(ArchEngineInterface.HasLocationPermission()) {
        onGetLocationPermission();
      }
    });

    // Runs immediately rather than in the callback, so the GPS prompt can appear before the map
    // loads.
    checkGPSProvider();
  }

  protected void checkGPSProvider() {
    LocationManager locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
    // A missing location service is treated the same as GPS being switched off.
    if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      showSnackBarForGPS();
    }
  }

  public void onGetLocationPermission() {
    if(mGoogleMap != null) { // permission may arrive before the map is ready; init() handles that case
      mGoogleMap.setMyLocationEnabled(true);
    }
    // Subscribes for location updates whether or not the map is ready yet. Updates then arrive
    // through onGetLocation.
    PhoneLocationListener.getInstance().subscribe(this);
  }

  @Override
  public void onGetLocation() {
    Location l = PhoneLocationListener.getInstance().getUserLocation();
    // Latitude and longitude are narrowed from double to float for the native call.
    api.onGetLocation((float)l.getLatitude(), (float)l.getLongitude());
  }

  public void setMarkerImage(int ident, Drawable image) {
    ArchMapMarker item = mMarkerTable.get(ident);
    if (item != null) {
      item.image = image;
      // Tells the cluster manager the item changed, then re-clusters so the new image is shown.
      // Unknown idents are ignored.
      mClusterManager.updateItem(item);
      cluster();
    }
  }

  public void addAnnotation(float lat, float lon, int ident) {
    if(mGoogleMap == null) {
      return;
    }


    ArchMapMarker item = new ArchMapMarker();
    item.latitude = lat;
    item.longitude = lon;
    item.ident = ident;

    // The item is only queued here. It appears after cluster() is called or after the camera next
    // goes idle, because the cluster manager is the camera-idle listener.
    mClusterManager.addItem(item);
    mMarkerTable.put(ident, item);
  }

  public void cluster() {
    mClusterManager.cluster();
  }

  @Override
  public boolean onClusterItemClick(ArchMapMarker item) {
    api.onMapMarkerClick(getId(), item.ident);
    // Returning true reports the click as handled.
    return true;
  }

  private void initClusterManager() {
    ClusterManager<ArchMapMarker> clusterManager = new ClusterManager<>(App.getContext(), mGoogleMap);

    mClusterManager = clusterManager;

    mMarkerRenderer = new ArchMarkerRenderer(App.getContext(), mGoogleMap, clusterManager);
    mClusterManager.setRenderer(mMarkerRenderer);

    // The cluster manager receives camera-idle, marker and info-window events, so it can
    // re-cluster when the camera stops and dispatch marker clicks.
    mGoogleMap.setOnCameraIdleListener(clusterManager);
    mGoogleMap.setOnMarkerClickListener(clusterManager);
    mGoogleMap.setOnInfoWindowClickListener(clusterManager);
    clusterManager.setOnClusterClickListener(mMarkerRenderer);

    mMarkerRenderer.setOnClusterItemClickListener(this);

    // Gives the renderer this view's id, the same id this class passes in its calls to api.
    mMarkerRenderer.mMapViewId = getId();
  }


  protected void showSnackBarForGPS() {
    // Without an activity there is no content view to attach the snackbar to, so nothing is shown.
    if(ArchEngineInterface.mActivity == null) {
      return;
    }

    final Snackbar snackbar = Snackbar.make(ArchEngineInterface.mActivity.findViewById(android.R.id.content),
      api.loc("enable_gps"),
      Snackbar.LENGTH_LONG);

    // The action opens the system location settings, and the request code lets the activity
    // recognize the result when it returns.
    snackbar.setAction(api.loc("title_settings"), (view) -> {
      ArchEngineInterface.mActivity.startActivityForResult(
              new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
              Constants.GPS_REQUEST_CODE_SETTINGS);
    });

    snackbar.show();
  }

}
