/*
 * Tests the location service against a LocationClient whose device position or failure the test
 * sets. Each test builds LocateService and idles the main looper so the fix arrives. It then
 * checks the LOCATE_RESULT broadcast, the application's location store and whether the service
 * stopped itself. Before each test the application is initialized, which also starts the service.
 * One test follows that started intent and the stop that uninitialize() causes. lastResult scans
 * every broadcast the application sent and keeps the latest with the locate action, or null when
 * none was sent.
 */
package com.welvidex.guiyiyun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.image.DoctorRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The location service: started with the app, one fix kept in the location store and broadcast, then it stops. */
public class LocateServiceTest extends AppTest {

    @Before
    public void initialize() {
        assertTrue(app().initialize()); // as the running program is when it starts a service
    }

    private static Intent lastResult() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent result = null;
        // Later matches overwrite earlier ones, so the last LOCATE_RESULT broadcast is returned.
        for (Intent i : sent) {
            if ("com.welvidex.guiyiyun.LOCATE_RESULT".equals(i.getAction())) result = i;
        }
        return result;
    }

    @Test
    public void keepsAndBroadcastsOneFix() throws Exception {
        // The position is set before the service is created, so the fix it gets while running
        // carries these values.
        LocationClient.setDevicePosition(app(), 26.5835, 106.713, "贵州省", "贵阳市", "云岩区", "贵阳市云岩区中华北路1号");
        ServiceController<LocateService> service = Robolectric.buildService(LocateService.class).create();
        // A successful fix needs no clock advance: running the queued main-thread tasks delivers
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = lastResult();
        assertEquals(106.713, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(26.5835, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("贵阳市", result.getStringExtra("city"));
        assertEquals("云岩区", result.getStringExtra("district"));
        // The same fix is kept in the store, including the full street address that the broadcast
        // does not carry.
        DoctorRepository store = app().getLocationStore();
        assertEquals(106.713, store.getLongitude(), 1e-9);
        assertEquals("贵阳市云岩区中华北路1号", store.getAddress());
        // One good fix is enough for the service to stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theApplicationStartsItAndStopsIt() throws Exception {
        LocationClient.setDevicePosition(app(), 26.5835, 106.713, "贵州省", "贵阳市", "云岩区", "贵阳市云岩区中华北路1号");
        // Taking the intent initialize() started both proves that the application starts the
        // service and builds the service from that same intent.
        Intent started = shadowOf(app()).getNextStartedService(); // by initialize()
        assertEquals(LocateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocateService.class, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(106.713, app().getLocationStore().getLongitude(), 1e-9);

        app().uninitialize();
        List<String> stopped = new ArrayList<String>();
        // Drains every service stopped by uninitialize(). The list's text is the failure message
        // if LocateService is not among them.
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.toString(), stopped.contains(LocateService.class.getName()));
    }

    @Test
    public void aFailedFixCountsOnlyAtTheThirdTry() throws Exception {
        // Every fix now fails.
        LocationClient.setLocatable(app(), false);
        ServiceController<LocateService> service = Robolectric.buildService(LocateService.class).create();
        shadowOf(Looper.getMainLooper()).idle(); // the fixes at the start and of requestLocation fail
        assertEquals(null, lastResult());
        // Two failed fixes are not yet counted: nothing is broadcast and the service keeps
        // running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // the third, a scan later: told as 0, 0
        // The third failure is broadcast with zeros, so reading 0 rather than the -1 default shows
        // the latitude extra was really set.
        assertEquals(0, lastResult().getDoubleExtra("latitude", -1), 0);
        assertEquals(0, app().getLocationStore().getLongitude(), 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
