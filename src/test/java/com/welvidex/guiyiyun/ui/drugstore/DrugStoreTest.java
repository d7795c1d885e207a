/*
 * Robolectric tests for the drug-store map, its route planning and the store detail screen, using
 * the Baidu location, map and POI search classes the app calls. The first test places the device,
 * supplies one nearby POI, waits for the store markers and taps one by reflection. It then walks
 * the info panel and the walking, driving and transit routes. The second test fetches a store
 * through the app client and checks the detail screen's texts, its call intent and the result it
 * finishes with.
 */
package com.welvidex.guiyiyun.ui.drugstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Drug stores near the user on the map with a route to one, and a store's info; screens drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrugStoreTest extends AppTest {

    @After
    public void clearPlaces() {
        // The POI list set through PoiSearch.setPlaces is static, so it is emptied after each test
        // and one test's places cannot reach the next test's searches.
        PoiSearch.setPlaces(Collections.<PoiInfo>emptyList());
    }

    @Test
    public void showsStoresNearUserAndRouteToOne() throws Exception {
        // Puts the device at latitude 26.5835, longitude 106.713 with its province, city, district
        // and street address, which the map centres on.
        LocationClient.setDevicePosition(app(), 26.5835, 106.713, "贵州省", "贵阳市", "云岩区", "贵阳市云岩区中华北路1号");
        PoiInfo poi = new PoiInfo();
        poi.name = "同济堂药店";
        poi.address = "贵阳市云岩区中华北路30号";
        poi.location = new LatLng(26.5870, 106.7150);
        // This single POI is what the nearby search returns, giving the one green marker among the
        // four.
        PoiSearch.setPlaces(Arrays.asList(poi));

        final DrugStoreActivity screen = startApp(DrugStoreActivity.class).get();
        final BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        // The box from 26.55,106.68 to 26.62,106.75 encloses the user and all expected markers, so
        // the count does not depend on the visible map area.
        final LatLngBounds near = new LatLngBounds.Builder().include(new LatLng(26.55, 106.68))
                .include(new LatLng(26.62, 106.75)).build();
        // the server's stores (blue) and the drug store found around the user (green)
        waitUntil(() -> map.getMarkersInBounds(near).size() == 4);

        // Picks the marker at 26.584,106.7135 within 1e-6 degrees; if none matches, store stays
        // null and the click below has no marker.
        Marker store = null;
        for (Marker m : map.getMarkersInBounds(near)) {
            if (Math.abs(m.getPosition().latitude - 26.584) < 1e-6 && Math.abs(m.getPosition().longitude - 106.7135) < 1e-6) {
                store = m;
            }
        }
        // The marker tap is sent to the map's onMarkerClick through reflection, which opens the
        // store's info panel.
        ReflectionHelpers.callInstanceMethod(map, "onMarkerClick", ClassParameter.from(Marker.class, store));
        // The panel title joins the store name and the organisation name with "-".
        assertEquals("康民大药房(中华北路店)-贵州康民医药连锁有限公司", ((TextView) screen.findViewById(R.id.txtMapInfoTitle)).getText().toString());
        show("drugstore_map", screen);
        shown(screen.findViewById(R.id.txtMapInfoTitle));
        shown(screen.findViewById(R.id.btnLocate));
        // the panel's close button hides it; a tap on the marker shows it again
        shown(screen.findViewById(R.id.img_cancle)).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayoutMapInfo).getVisibility());
        ReflectionHelpers.callInstanceMethod(map, "onMarkerClick", ClassParameter.from(Marker.class, store));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayoutMapInfo).getVisibility());

        // on foot: the route's steps one by one
        shown(screen.findViewById(R.id.btnGoTo)).performClick();
        // Asking for a route brings up the bottom route bar at once; the route itself arrives
        // later.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.route_botton).getVisibility());
        // The next-step button is enabled only once a route has been planned, so the test waits
        // for it before stepping.
        waitUntil(() -> screen.findViewById(R.id.btnNextNode).isEnabled());
        screen.findViewById(R.id.btnNextNode).performClick();
        // The first step's text is a walking step, since the route starts on foot.
        assertTrue(((TextView) screen.findViewById(R.id.txtRouteMapInfo)).getText().toString().contains("步行"));
        show("drugstore_route", screen);
        shown(screen.findViewById(R.id.txtRouteMapInfo));
        shown(screen.findViewById(R.id.btnReturnMap));
        shown(screen.findViewById(R.id.btnWalkTo));
        shown(screen.findViewById(R.id.btnTransitTo));
        // by car, and by transit (no lines here)
        shown(screen.findViewById(R.id.btnDriveTo)).performClick();
        // Switching to driving plans a new route, so the wait repeats before the title shows the
        // driving segments.
        waitUntil(() -> screen.findViewById(R.id.btnNextNode).isEnabled());
        assertEquals("驾车路线分段：", ((TextView) shown(screen.findViewById(R.id.txtRouteMapTitle))).getText().toString());
        screen.findViewById(R.id.btnTransitTo).performClick();
        // No transit line serves this trip, so the screen reports it with a toast rather than a
        // route.
        waitUntil(() -> "抱歉，未找到公交路线".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsStoreInfo() throws Exception {
        // IndexActivity is created first, and the app is initialised here only if that has not
        // happened yet, since the store query below needs an initialised client.
        Robolectric.buildActivity(IndexActivity.class).create();
        if (!app().isInitialized()) {
            assertTrue(app().initialize());
        }
        // The query takes longitude first, then latitude, the same point as the marker tapped in
        // the map test.
        List<StoreInfo> stores = app().getAppClient().getStoreInfo(106.7135, 26.584);
        StoreInfo store = stores.get(0);
        // The detail screen reads the store from "destStoreInfo" and the colour for its name from
        // "storeNameColor".
        Intent intent = new Intent(app(), DrugStoreInfoActivity.class).putExtra("destStoreInfo", store)
                .putExtra("storeNameColor", Color.BLUE);
        DrugStoreInfoActivity info = Robolectric.buildActivity(DrugStoreInfoActivity.class, intent).setup().get();
        TextView name = (TextView) info.findViewById(R.id.txtStoreName);
        assertEquals(store.getStoreName() + "-" + store.getOrgName(), name.getText().toString());
        assertEquals("地址：" + store.getStoreAddr(), ((TextView) info.findViewById(R.id.txtStoreAddr)).getText().toString());
        show("drugstore_info", info);
        shown(name);
        shown(info.findViewById(R.id.txtStoreAddr));

        shown(info.findViewById(R.id.imgCall1)).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        // The call icon starts an activity whose data is a tel: URI of the store's phone number.
        assertEquals("tel:" + store.getTelPhone(), call.getDataString());

        shown(info.findViewById(R.id.btnWantTo)).performClick();
        // The "want to go" button finishes the screen with RESULT_OK for the map screen that
        // opened it.
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }
}
