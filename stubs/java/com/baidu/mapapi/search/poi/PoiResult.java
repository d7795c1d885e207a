/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiResult: the places found,
 * nearest first.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;

    PoiResult(ERRORNO error, List<PoiInfo> pois) {
        super(error);
        this.pois = pois;
    }

    /** The places found; null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
