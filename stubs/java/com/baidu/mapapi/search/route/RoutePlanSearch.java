/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.RoutePlanSearch. There is no road
 * or transit network here. A walking or driving route is computed from the two points alone: first
 * east or west along the start's latitude, then north or south to the end, one step per stretch,
 * each with its length (great-circle distance) and a Chinese instruction. A transit search finds
 * nothing (no transit lines are known), and neither does a search whose start and end are the same
 * point or missing. Results come to the listener on the main thread.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        List<Leg> legs = plan(option.from, option.to);
        List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
        for (Leg leg : legs) {
            steps.add(new WalkingRouteLine.WalkingStep(leg.entrance, leg.exit, leg.instructions("步行")));
        }
        final WalkingRouteResult result = legs.isEmpty()
                ? new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                        new WalkingRouteLine(legs.get(0).entrance, legs.get(legs.size() - 1).exit, steps)));
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        List<Leg> legs = plan(option.from, option.to);
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        for (Leg leg : legs) {
            steps.add(new DrivingRouteLine.DrivingStep(leg.entrance, leg.exit, leg.instructions("行驶")));
        }
        final DrivingRouteResult result = legs.isEmpty()
                ? new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                        new DrivingRouteLine(legs.get(0).entrance, legs.get(legs.size() - 1).exit, steps)));
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final TransitRouteResult result = new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private void deliver(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    answer.run();
                }
            }
        });
    }

    /** The stretches from one point to the other (none when there is no route). */
    private static List<Leg> plan(PlanNode from, PlanNode to) {
        List<Leg> legs = new ArrayList<Leg>();
        if (from == null || to == null || from.location == null || to.location == null) {
            return legs;
        }
        LatLng start = from.location;
        LatLng end = to.location;
        LatLng corner = new LatLng(start.latitude, end.longitude);
        double alongLatitude = DistanceUtil.getDistance(start, corner);
        double alongLongitude = DistanceUtil.getDistance(corner, end);
        String eastWest = end.longitude >= start.longitude ? "东" : "西";
        String northSouth = end.latitude >= start.latitude ? "北" : "南";
        if (alongLatitude >= 1) {
            legs.add(new Leg(start, corner, alongLatitude, null, eastWest));
        }
        if (alongLongitude >= 1) {
            String turn = null;
            if (!legs.isEmpty()) {
                // Heading east, north is to the left; heading west, north is to the right.
                turn = eastWest.equals("东") == northSouth.equals("北") ? "左转" : "右转";
            }
            legs.add(new Leg(legs.isEmpty() ? start : corner, end, alongLongitude, turn, northSouth));
        }
        if (!legs.isEmpty()) {
            legs.get(legs.size() - 1).last = true;
        }
        return legs;
    }

    private static final class Leg {
        final RouteNode entrance;
        final RouteNode exit;
        final double distance;
        final String turn;
        final String direction;
        boolean last;

        Leg(LatLng entrance, LatLng exit, double distance, String turn, String direction) {
            this.entrance = new RouteNode(entrance);
            this.exit = new RouteNode(exit);
            this.distance = distance;
            this.turn = turn;
            this.direction = direction;
        }

        /** E.g. "从起点向东步行350米", "左转，向北步行1.2公里，到达终点". */
        String instructions(String verb) {
            long metres = Math.round(distance);
            String length = metres < 1000 ? metres + "米" : String.format("%.1f公里", metres / 1000.0);
            return (turn == null ? "从起点" : turn + "，") + "向" + direction + verb + length
                    + (last ? "，到达终点" : "");
        }
    }
}
