/*
 * Robolectric tests of the timer button on MainActivity. Starting it through a confirm dialog
 * saves an unfinished TimeRecord for the logged-in user, shows the hh:mm:ss counter and the
 * inspect and manual buttons, and starts TraceService. Stopping it marks the record finished, and
 * the test follows the record to the test server and out of the submit queue. The second test
 * checks Back with and without a running timer, and checks that a stored unfinished record resumes
 * counting from its own start. setUp logs in, pins a location, binds the trace service and keeps
 * the database handle used by the assertions.
 */
package com.alrolix.supervise.gty;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.sync.SyncSubmitItem;
import com.alrolix.supervise.gty.trace.TraceService;
import com.fenrito.android.platform.db.DbHelper;
import com.lidroid.xutils.DbUtils;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.alrolix.supervise.gty.TestSupport.clickInDialog;
import static com.alrolix.supervise.gty.TestSupport.latestDialog;
import static com.alrolix.supervise.gty.TestSupport.texts;
import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enforcement timer on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTimerTest {
    private DbUtils db;

    @Before
    public void setUp() throws Exception {
        TestSupport.loginFirstOfficer();
        TestSupport.pinLocation(30.27, 120.15, "杭州市", "杭州市上城区解放路100号");
        TestSupport.bindTraceService();
        db = DbHelper.getDbUtils();
    }

    private static Button timer(MainActivity a) {
        return a.findViewById(R.id.time_keeper);
    }

    @Test
    public void startThenStopSavesAndSubmitsTheRecord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        timer(main).performClick();
        // The first click only asks; nothing is saved until "开始" is clicked, so the record count
        // is checked after that.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("您要开始执法计时吗？"));
        clickInDialog(latestDialog(), "开始");

        List<TimeRecord> saved = db.findAll(TimeRecord.class);
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).isFinish());
        assertEquals(TestSupport.USER_ID, saved.get(0).getInspector());
        // The counter text is updated asynchronously, so the test waits until it has the hh:mm:ss
        // form.
        waitFor("counter", () -> timer(main).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        waitFor("inspect and manual buttons", () -> main.findViewById(R.id.inspect).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.env_law_manual).getVisibility() == View.VISIBLE);
        // getNextStartedService hands back the next service intent not yet consumed; starting the
        // timer is expected to have started TraceService.
        Intent trace = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(TraceService.class.getName(), trace.getComponent().getClassName());

        timer(main).performClick();
        clickInDialog(latestDialog(), "结束");
        assertEquals("开始执法", timer(main).getText().toString());
        TimeRecord done = db.findAll(TimeRecord.class).get(0);
        assertTrue(done.isFinish());
        assertNotNull(done.getEnd());
        // queued and sent as T_TIMER_RECORD.tabd, then unqueued because the reply names that table
        String row = "\"XH\":\"" + done.getId() + "\"";
        waitFor("server stored the record", () -> TestSupport.serverStored("tables/T_TIMER_RECORD.jsonl").contains(row));
        // The server may hold several lines for the record; every line that carries its XH must
        // have IS_FINISH "1".
        for (String line : TestSupport.serverStored("tables/T_TIMER_RECORD.jsonl").split("\n")) {
            assertTrue(line, !line.contains(row) || line.contains("\"IS_FINISH\":\"1\""));
        }
        waitFor("queue cleared by the reply", () -> count(SyncSubmitItem.class) == 0);
    }

    /** Back is asked about only while timing; a record left unfinished resumes with its elapsed hh:mm:ss. */
    @Test
    public void backAndResumeOfAnUnfinishedRecord() throws Exception {
        ActivityController<MainActivity> idle = Robolectric.buildActivity(MainActivity.class).setup();
        back(idle.get());
        assertTrue(idle.get().isFinishing());
        // The idle activity is torn down before a second one is built.
        idle.pause().stop().destroy();

        // an unfinished record started 3725 s ago resumes and counts on from its own start
        TimeRecord open = new TimeRecord();
        open.setId("TR-RESUME");
        open.setInspector(TestSupport.USER_ID);
        // 3725 s is 1 h 2 min 5 s, so the resumed counter should read 01:02:05 or a little more.
        long started = System.currentTimeMillis() - 3725 * 1000L;
        open.setStart(new Date(started));
        db.save(open);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.inspect).getVisibility());
        // Advancing the main looper by one second lets the counter tick from the stored start
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long elapsed = (System.currentTimeMillis() - started) / 1000;
        String shown = timer(main).getText().toString();
        assertTrue(shown, shown.matches("01:02:\\d\\d"));
        // 01:02 is 3720 s, so for example "01:02:06" gives 3726. The total must be at least the
        // 3725 s offset and no more than the real elapsed time measured just before.
        long seconds = 3720 + Integer.parseInt(shown.substring(6));
        assertTrue(shown + " after " + elapsed + " s", seconds >= 3725 && seconds <= elapsed);
        // Resuming reuses the stored record and adds no new one.
        assertEquals(1, db.findAll(TimeRecord.class).size());

        back(main);
        Dialog ask = latestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确定退出吗？"));
        // While timing, choosing "退出" is refused with a toast and the activity stays open.
        clickInDialog(ask, "退出");
        assertEquals("请先停止计时", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        // The second Back builds a new dialog; choosing "后台运行" finishes MainActivity and starts
        // KeepliveActivity.
        assertNotSame(ask, latestDialog());
        clickInDialog(latestDialog(), "后台运行");
        assertTrue(main.isFinishing());
        Intent keep = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(KeepliveActivity.class.getName(), keep.getComponent().getClassName());
    }

    /**
     * Sends a full key press, down then up, and then runs the main looper so that whatever the
     * activity posts, such as a dialog, is shown before the caller checks it.
     */
    private static void back(MainActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Turns any failure of db.count into an AssertionError, so the call fits inside the waitFor
     * condition and a database error fails the test.
     */
    private long count(Class<?> c) {
        try {
            return db.count(c);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
