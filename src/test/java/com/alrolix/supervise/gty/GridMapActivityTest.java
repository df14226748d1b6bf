/*
 * Checks that the main screen's grid button starts the point list screen and that the list holds
 * six points, starting with a known one, while another known point is absent.
 */
package com.alrolix.supervise.gty;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alrolix.supervise.gty.TestSupport.texts;
import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grid button lists the officer's own inspection points. */
@RunWith(RobolectricTestRunner.class)
public class GridMapActivityTest {

    @Test
    public void gridButtonListsTheOfficersPoints() throws Exception {
        TestSupport.loginFirstOfficer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grid_map).performClick();
        // Takes the intent the click recorded; the screen is then built by hand from that intent.
        Intent grid = shadowOf(main).getNextStartedActivity();
        assertEquals(GridMapActivity.class.getName(), grid.getComponent().getClassName());

        GridMapActivity g = Robolectric.buildActivity(GridMapActivity.class, grid).setup().get();
        ListView lv = g.findViewById(R.id.grid_point_list);
        // Points load asynchronously, so the test waits for rows before counting them.
        waitFor("points", () -> lv.getAdapter().getCount() > 0);
        ListAdapter points = lv.getAdapter();
        assertEquals(6, points.getCount());
        String all = "";
        for (int i = 0; i < points.getCount(); i++) {
            // Each row is inflated fresh without a recycled view and its texts are joined, so all
            // holds every point's fields in list order.
            all += texts(points.getView(i, null, lv));
        }
        assertTrue(all, all.startsWith("杭州西子印染有限公司|杭州市上城区解放路88号|经度 120.1512，纬度 30.2705|"));
        assertTrue(all, all.contains("杭州半山热电有限公司|"));
        assertFalse(all, all.contains("杭州西溪建材有限公司"));
    }
}
