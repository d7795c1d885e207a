/*
 * Stand-in for the common part of Baidu's sample route overlays (com.baidu.mapapi.overlayutil,
 * sample code beside the map SDK, not part of it): a route drawn as a line from its start through
 * its steps to its end, with a start and an end marker. A subclass may give its own start and end
 * pictures (getStartMarker, getTerminalMarker; null keeps the default ones) and line colour.
 */
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteLineOverlay extends OverlayManager {
    private static final int DEFAULT_LINE_COLOR = 0xCC3F8FD2;
    private RouteLine<? extends RouteStep> route;

    RouteLineOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    void setRoute(RouteLine<? extends RouteStep> route) {
        this.route = route;
    }

    /** The start marker's picture; null for the default one. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** The end marker's picture; null for the default one. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** The line's colour; 0 for the default one. */
    public int getLineColor() {
        return 0;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        addPoint(points, route.getStarting().getLocation());
        for (RouteStep step : route.getAllStep()) {
            addPoint(points, step.getEntrace().getLocation());
            addPoint(points, step.getExit().getLocation());
        }
        addPoint(points, route.getTerminal().getLocation());
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points)
                    .color(getLineColor() != 0 ? getLineColor() : DEFAULT_LINE_COLOR).width(10));
        }
        BitmapDescriptor start = getStartMarker();
        BitmapDescriptor end = getTerminalMarker();
        options.add(new MarkerOptions().position(route.getStarting().getLocation())
                .icon(start != null ? start : defaultMarker("起", 0xFF2E7D32)).zIndex(10));
        options.add(new MarkerOptions().position(route.getTerminal().getLocation())
                .icon(end != null ? end : defaultMarker("终", 0xFFC62828)).zIndex(10));
        return options;
    }

    /** True for a marker of this route (the click is its own). */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }

    private static void addPoint(List<LatLng> points, LatLng point) {
        if (point == null) {
            return;
        }
        LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
        if (last == null || last.latitude != point.latitude || last.longitude != point.longitude) {
            points.add(point);
        }
    }

    /** A round coloured marker with one white character. */
    private static BitmapDescriptor defaultMarker(String text, int color) {
        int size = 48;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(size * 0.55f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
