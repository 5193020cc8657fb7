/*
 * Renders clustered map items for the cluster manager. An item's marker takes the item's image as
 * a bitmap icon when an image is set, both when the marker is first built and when it is updated.
 * Each rendered item is reported to api together with mMapViewId. Because shouldRender returns
 * true, every re-cluster passes through these hooks. As the cluster click listener, it animates
 * the camera to the bounds of the tapped cluster's items. mMapViewId should hold the right id
 * before items render, because the report reads it at that moment.
 */
package ae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Set;

/**
 * Draws each marker with its item's image, reports every rendered item to native code, and zooms
 * into a tapped cluster.
 */
public class ArchMarkerRenderer extends DefaultClusterRenderer<ArchMapMarker>
        implements ClusterManager.OnClusterClickListener<ArchMapMarker> {

  /**
   * The map view's id, which native code knows the markers by.
   */
  public int mMapViewId;

  private final GoogleMap mMap;

  public ArchMarkerRenderer(Context context, GoogleMap map, ClusterManager<ArchMapMarker> clusterManager) {
    super(context, map, clusterManager);
    mMap = map;
  }

  /**
   * Always renders, so a re-cluster after an image was set redraws the marker even though the
   * clusters themselves are unchanged.
   */
  @Override
  protected boolean shouldRender(Set<? extends Cluster<ArchMapMarker>> oldClusters,
                                 Set<? extends Cluster<ArchMapMarker>> newClusters) {
    return true;
  }

  @Override
  protected void onBeforeClusterItemRendered(ArchMapMarker item, MarkerOptions markerOptions) {
    super.onBeforeClusterItemRendered(item, markerOptions);
    // With no image, the default icon that super put into the options stays.
    if (item.image != null) {
      markerOptions.icon(toDescriptor(item.image));
    }
  }

  @Override
  protected void onClusterItemUpdated(ArchMapMarker item, Marker marker) {
    super.onClusterItemUpdated(item, marker);
    // The icon is rebuilt on each update, so an image set after the marker first appeared still
    // shows.
    if (item.image != null) {
      marker.setIcon(toDescriptor(item.image));
    }
  }

  @Override
  protected void onClusterItemRendered(ArchMapMarker item, Marker marker) {
    super.onClusterItemRendered(item, marker);
    // This runs after super has rendered the marker and passes the item's ident so that native
    // code can match the marker.
    api.onMapMarkerAppear(mMapViewId, item.ident);
  }

  @Override
  public boolean onClusterClick(Cluster<ArchMapMarker> cluster) {
    LatLngBounds.Builder builder = LatLngBounds.builder();
    for (ArchMapMarker item : cluster.getItems()) {
      builder.include(item.getPosition());
    }
    // A padding of 0 fits the bounds to the map's edges. Returning true marks the click as
    // handled.
    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
    return true;
  }

  private static BitmapDescriptor toDescriptor(Drawable image) {
    // A drawable with no intrinsic size reports -1, and createBitmap rejects a width or height
    // that is not positive, so each side is clamped to at least 1.
    int width = Math.max(image.getIntrinsicWidth(), 1);
    int height = Math.max(image.getIntrinsicHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // The bounds are set to the bitmap's full size so that the drawable fills it.
    image.setBounds(0, 0, width, height);
    image.draw(canvas);
    return BitmapDescriptorFactory.fromBitmap(bitmap);
  }
}
