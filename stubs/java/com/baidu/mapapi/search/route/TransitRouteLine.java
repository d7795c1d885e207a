/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.TransitRouteLine and its steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps) {
        super(starting, terminal, steps);
    }

    public static class TransitStep extends RouteStep {
        TransitStep(RouteNode entrance, RouteNode exit, String instructions) {
            super(entrance, exit, instructions);
        }
    }
}
