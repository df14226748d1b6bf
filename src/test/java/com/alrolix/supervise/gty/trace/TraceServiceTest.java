package com.alrolix.supervise.gty.trace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alrolix.supervise.gty.KeepliveActivity;
import com.alrolix.supervise.gty.TestSupport;
import com.alrolix.supervise.gty.TraceControlBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** While timing the officer's positions reach the server; the keep-alive screen comes and goes. */
@RunWith(RobolectricTestRunner.class)
public class TraceServiceTest {

    @Test
    public void tracesPositionsAndKeepsAliveUntilStopped() throws Exception {
        TestSupport.loginFirstOfficer();
        TestSupport.pinLocation(30.2611, 120.1622, "杭州市", "杭州市上城区");
        TestSupport.bindTraceService();
        TraceControlBridge bridge = new TraceControlBridge();
        TestSupport.app().bindService(new Intent(TestSupport.app(), TraceService.class), bridge, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        TraceService.TraceControlor trace = bridge.getTraceControlor();

        trace.start();
        waitFor("first position stored", () -> TestSupport.serverStored("positions").contains("U0001\t120.1622\t30.2611"));
        // the officer moves; the next report, one interval later, carries the new fix
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(30.2655);
        moved.setLongitude(120.1577);
        moved.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TraceService.REPORT_INTERVAL));
        waitFor("next position stored", () -> TestSupport.serverStored("positions").contains("U0001\t120.1577\t30.2655"));

        trace.runForeground();
        Intent keep = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(KeepliveActivity.class.getName(), keep.getComponent().getClassName());
        assertTrue((keep.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity keepAlive = Robolectric.buildActivity(KeepliveActivity.class, keep).setup().get();
        trace.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepAlive.isFinishing());
    }
}
