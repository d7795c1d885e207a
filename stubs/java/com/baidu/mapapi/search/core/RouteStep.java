/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.RouteStep: one stretch of a route,
 * from its entrance to its exit.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {
    private final RouteNode entrance;
    private final RouteNode exit;
    private final String instructions;

    protected RouteStep(RouteNode entrance, RouteNode exit, String instructions) {
        this.entrance = entrance;
        this.exit = exit;
        this.instructions = instructions;
    }

    /** Where the step starts (the SDK's spelling). */
    public RouteNode getEntrace() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }

    public String getInstructions() {
        return instructions;
    }
}
