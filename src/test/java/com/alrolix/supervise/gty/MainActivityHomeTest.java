/*
 * Robolectric tests of MainActivity's home screen. One test pins a location, builds the activity
 * and waits for the air-quality value. It then checks the city, the level text and colour, the
 * main pollutant, the tip, the publish time and the inspected-company count. The other test checks
 * the rows that the home screen's sync stores and the order in which tables stop syncing. setUp
 * logs in and registers a SyncEvents listener before any activity exists, and both tests end by
 * waiting for the T_ZXJCRYGXB event, which they treat as the end of the sync.
 */
package com.alrolix.supervise.gty;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.fenrito.android.platform.db.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home city, air quality and statistic; the home sync of organisations, people and the special action. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHomeTest {
    /**
     * Collects the sync events of one test; its log is a list of strings that the sync test reads
     * back.
     */
    private SyncEvents events;

    @Before
    public void setUp() throws Exception {
        TestSupport.loginFirstOfficer();
        // Registered before any activity is built, so no sync event of the home screen can be
        // missed.
        events = SyncEvents.register();
    }

    @After
    public void tearDown() {
        // Unregistered after each test so that a listener from an earlier test gets no events of
        // the next one.
        events.unregister();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsLocatedCityAirAndStatistic() throws Exception {
        TestSupport.pinLocation(30.27, 120.15, "杭州市", "浙江省杭州市上城区解放路88号");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The air data arrives asynchronously, so every assertion below runs only once the value
        // 76 is on screen.
        TestSupport.waitFor("home data", () -> "76".equals(text(main, R.id.aqi_value)));
        assertEquals("杭州", text(main, R.id.city));
        int good = Color.parseColor("#E6C300"); // colour of the band 51-100 良
        TextView level = main.findViewById(R.id.aqi_level_indicator);
        assertEquals(good, ((TextView) main.findViewById(R.id.aqi_value)).getCurrentTextColor());
        assertEquals("良", level.getText().toString());
        // The level badge's background is a GradientDrawable, and its fill must be the same colour
        // as the value text.
        assertEquals(good, ((GradientDrawable) level.getBackground()).getColor().getDefaultColor());
        assertEquals("PM2.5", text(main, R.id.principal_factor));
        assertEquals("52", text(main, R.id.pm25_value));
        assertEquals("温馨提示：空气质量可接受，极少数异常敏感人群应减少户外活动。", text(main, R.id.label_tip));
        assertEquals("2024-05-20 10:00 发布", text(main, R.id.refresh_time));
        assertEquals("已检查企业", text(main, R.id.statistic_title));
        assertTrue(Integer.parseInt(text(main, R.id.statistic_count)) >= 3); // seeds, plus this run's submits
        events.await("T_ZXJCRYGXB", 1); // the home sync is over
    }

    @Test
    public void homeSyncFillsOrganisationsPeopleAndSpecialAction() throws Exception {
        // Checked before the activity is built, so any syncing marks that follow in the log come
        // from this activity's own sync.
        assertFalse(DataSyncManager.getInstance().isTableSyncing("T_ZFRYXX"));
        Robolectric.buildActivity(MainActivity.class).setup();
        events.await("T_ZXJCRYGXB", 1);
        DbUtils db = DbHelper.getDbUtils();
        assertEquals(4, db.count(Zzjgb.class));
        assertEquals(25, db.count(ZfryXx.class));
        assertEquals(1, db.count(SpecialAction.class));
        assertEquals(5, db.count(ActorPool.class));
        ZfryXx liMing = db.findFirst(Selector.from(ZfryXx.class).where("YHID", "=", "U0019"));
        assertEquals("李明", liMing.getXm());
        assertEquals("330106101", liMing.getSsjgid());
        // each table is marked syncing until its own section is saved, none once the batch is over
        String log = events.log.toString();
        // The pattern asks for an entry with T_ZZJGB before the bar and the other three tables
        // after it, separated by spaces. The comma after it means it is not the last entry of the
        // list.
        assertTrue(log, log.matches(".*T_ZZJGB\\|T_ZFRYXX T_ZXJCXX T_ZXJCRYGXB,.*"));
        assertEquals(log, "T_ZXJCRYGXB|", events.log.get(events.log.size() - 1));
    }
}
