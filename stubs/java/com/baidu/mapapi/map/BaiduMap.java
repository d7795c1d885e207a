/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap, the controller of a MapView. It
 * keeps what it is given: overlays (markers, lines), the map status, the location layer's
 * configuration and data. There are no map tiles here; MapView draws the overlays and the location
 * on a plain background. A status change (set, animated, a drag on the view, or the location
 * layer following the position in FOLLOWING/COMPASS mode) takes effect at once and is reported to
 * the status listener as start, change, finish.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    /** The SDK's start: Tian'anmen, Beijing, at city level. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f, 0f, 0f);
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    private MyLocationData locationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (myLocationEnabled && data != null
                && locationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL
                && (status.target.latitude != data.latitude || status.target.longitude != data.longitude)) {
            changeStatus(status.merge(new MapStatus.Builder().target(new LatLng(data.latitude, data.longitude)).build()));
        }
        view.invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(resolve(update));
    }

    /** Applies the update at once (there is no animation here), whatever the duration. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(resolve(update));
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(resolve(update));
    }

    /** Removes every overlay; the location layer stays. */
    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        view.invalidate();
        return overlay;
    }

    /** The markers whose points lie in the bounds, bottom to top. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).getPosition();
                if (p.latitude >= bounds.southwest.latitude && p.latitude <= bounds.northeast.latitude
                        && p.longitude >= bounds.southwest.longitude && p.longitude <= bounds.northeast.longitude) {
                    markers.add((Marker) overlay);
                }
            }
        }
        return markers;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    /** The overlays from bottom to top. */
    List<Overlay> getOverlays() {
        return overlays;
    }

    boolean onMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void changeStatus(MapStatus newStatus) {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = newStatus;
        view.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** For a drag on the view: start, then changes, then finish. */
    void beginGesture() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
    }

    void moveGesture(LatLng target) {
        status = status.merge(new MapStatus.Builder().target(target).build());
        view.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void endGesture() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    private MapStatus resolve(MapStatusUpdate update) {
        if (update.bounds == null) {
            return status.merge(update.status);
        }
        LatLngBounds bounds = update.bounds;
        return status.merge(new MapStatus.Builder().target(bounds.getCenter())
                .zoom(view.zoomToFit(bounds)).build());
    }
}
