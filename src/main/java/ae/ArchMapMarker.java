package ae;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A map annotation as the cluster manager sees it; image stays null until the engine sets one.
 */
public class ArchMapMarker implements ClusterItem {
  public float latitude;
  public float longitude;
  public int ident;
  public Drawable image;

  @Override
  public LatLng getPosition() {
    return new LatLng(latitude, longitude);
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public String getSnippet() {
    return null;
  }

  @Override
  public Float getZIndex() {
    return null;
  }
}
