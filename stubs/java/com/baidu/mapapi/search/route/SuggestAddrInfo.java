/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.SuggestAddrInfo: the places a
 * route search suggests when its start or end is ambiguous (never the case here: they are points).
 */
package com.baidu.mapapi.search.route;

public class SuggestAddrInfo {
}
