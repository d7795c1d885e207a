/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView. No map tiles can be had here: the
 * view draws its BaiduMap's lines, markers (picture's bottom centre on the point) and the device's
 * position (a blue dot in its accuracy circle) on a plain background, in the Web Mercator
 * projection at the map's zoom level (256 dp per world at level 0). A tap on a marker goes to the
 * map's marker listener (topmost marker first); a drag pans the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * Draws the BaiduMap's overlays and location from its status, and feeds drags and taps back to it.
 * Unlike the Baidu SDK's view, it ignores the status's rotate and overlook when drawing.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as is onPause; the Baidu SDK's view pauses and resumes its map rendering in
     * these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    // Web Mercator: world pixels at the map's zoom.
    private double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180) / 360 * size;
    }

    private static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    private float screenX(LatLng p, MapStatus s, double size) {
        return (float) (worldX(p.longitude, size) - worldX(s.target.longitude, size) + getWidth() / 2.0);
    }

    private float screenY(LatLng p, MapStatus s, double size) {
        return (float) (worldY(p.latitude, size) - worldY(s.target.latitude, size) + getHeight() / 2.0);
    }

    /** The highest zoom level at which the bounds fit in the view (with a margin). */
    float zoomToFit(LatLngBounds bounds) {
        double width = getWidth() > 0 ? getWidth() : 480 * density;
        double height = getHeight() > 0 ? getHeight() : 640 * density;
        double unit = worldSize(0);
        double spanX = Math.abs(worldX(bounds.northeast.longitude, unit) - worldX(bounds.southwest.longitude, unit));
        double spanY = Math.abs(worldY(bounds.southwest.latitude, unit) - worldY(bounds.northeast.latitude, unit));
        double scale = Math.min(spanX > 0 ? width * 0.8 / spanX : Double.MAX_VALUE,
                spanY > 0 ? height * 0.8 / spanY : Double.MAX_VALUE);
        if (scale == Double.MAX_VALUE) {
            return map.getMapStatus().zoom;
        }
        return (float) Math.max(3, Math.min(21, Math.floor(Math.log(scale) / Math.log(2))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        if (destroyed) {
            return;
        }
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                List<LatLng> points = line.getPoints();
                Path path = new Path();
                for (int i = 0; i < points.size(); i++) {
                    float x = screenX(points.get(i), status, size);
                    float y = screenY(points.get(i), status, size);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            } else if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap bitmap = marker.getIcon().getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    float x = screenX(marker.getPosition(), status, size);
                    float y = screenY(marker.getPosition(), status, size);
                    canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
                }
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            LatLng p = new LatLng(data.latitude, data.longitude);
            float x = screenX(p, status, size);
            float y = screenY(p, status, size);
            // Metres per pixel at this latitude and zoom.
            double metresPerPixel = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(data.latitude)) / size;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x333F8FD2);
            canvas.drawCircle(x, y, (float) (data.accuracy / metresPerPixel), paint);
            paint.setColor(0xFF1E6FD9);
            // The Baidu SDK draws an arrow turned to the direction, or the configuration's custom
            // marker; this stub draws the same dot whatever those are set to.
            canvas.drawCircle(x, y, 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger drag is handled; the Baidu SDK's view also zooms on a pinch or
                // a double tap.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    map.beginGesture();
                }
                if (dragging) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.endGesture();
                } else {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.onMarkerClick(marker);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.endGesture();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the map with the finger: the centre goes the other way by dx, dy pixels. */
    private void pan(float dx, float dy) {
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double x = worldX(status.target.longitude, size) - dx;
        double y = worldY(status.target.latitude, size) - dy;
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        map.moveGesture(new LatLng(latitude, longitude));
    }

    private Marker markerAt(float x, float y) {
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        List<Overlay> overlays = map.getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                Bitmap bitmap = marker.getIcon().getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                float mx = screenX(marker.getPosition(), status, size);
                float my = screenY(marker.getPosition(), status, size);
                if (x >= mx - bitmap.getWidth() / 2f && x <= mx + bitmap.getWidth() / 2f
                        && y >= my - bitmap.getHeight() && y <= my) {
                    return marker;
                }
            }
        }
        return null;
    }
}
