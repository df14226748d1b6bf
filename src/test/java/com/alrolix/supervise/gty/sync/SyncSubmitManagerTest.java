package com.alrolix.supervise.gty.sync;

import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.TestSupport;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.login.LoginUser;
import com.fenrito.android.platform.db.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alrolix.supervise.gty.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The submit queue: one row per entity or file, sent with SUBMIT_TABLE_FILE, cleared only for what the reply names. */
@RunWith(RobolectricTestRunner.class)
public class SyncSubmitManagerTest {

    @Test
    public void queueIsSentAndClearedByTheReply() throws Exception {
        TestSupport.loginFirstOfficer();
        DbUtils db = DbHelper.getDbUtils();
        TimeRecord r = new TimeRecord();
        r.setId("TR-QUEUE");
        r.setInspector(TestSupport.USER_ID);
        r.setStart(new Date());
        r.setFinish(true);
        db.save(r);
        File root = new File(SystemConfig.getInstance().getFileRootPath());
        File photo = new File(root, "evidence/q1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        File gone = new File(root, "evidence/gone.jpg");

        SyncSubmitManager queue = SyncSubmitManager.getInstance();
        queue.appendSubmitItem(r);
        queue.appendSubmitItem(Arrays.asList(r)); // the same row again: updated, not added
        queue.appendSubmitFile(Arrays.asList(photo, gone));
        assertEquals(3, db.count(SyncSubmitItem.class));

        queue.submitSyncData();
        waitFor("table file stored", () -> TestSupport.serverStored("tables/T_TIMER_RECORD.jsonl").contains("\"XH\":\"TR-QUEUE\""));
        waitFor("queue cleared by the reply", () -> count(db) == 1);
        assertEquals("\u0001\u0002\u0003", TestSupport.serverStored("files/evidence/q1.jpg"));
        // the vanished file was neither sent nor named in the reply, so it stays queued
        List<SyncSubmitItem> left = db.findAll(SyncSubmitItem.class);
        assertEquals(gone.getAbsolutePath(), left.get(0).getPkValue());
    }

    /** A table file holds only its class's queued rows; a row queued once the files are written stays queued. */
    @Test
    public void onlyQueuedRowsAreSentAndALaterOneStaysQueued() throws Exception {
        LoginUser lu = TestSupport.loginFirstOfficer(); // login row keyed U0001
        DbUtils db = DbHelper.getDbUtils();
        List<ZfryXx> people = new ArrayList<ZfryXx>();
        for (String id : new String[]{TestSupport.USER_ID, "U0002", "U0003"}) {
            ZfryXx p = new ZfryXx();
            p.setYhid(id);
            db.saveOrUpdate(p);
            people.add(p);
        }
        SyncSubmitManager queue = SyncSubmitManager.getInstance();
        queue.appendSubmitItem(lu);
        queue.appendSubmitItem(people.get(1));
        queue.submitSyncData();
        File written = new File(SystemConfig.getInstance().getFileRootPath(), "datasync/tempSubmitData/T_ZFRYXX.tabd");
        for (int i = 0; i < 1000 && written.length() == 0; i++) {
            Thread.sleep(10);
        }
        queue.appendSubmitItem(people.get(2)); // while the upload runs
        waitFor("reply handled", () -> count(db) < 3);
        assertTrue(TestSupport.serverStored("tables/T_ZFRYXX.jsonl").contains("\"YHID\":\"U0002\""));
        assertFalse(TestSupport.serverStored("tables/T_ZFRYXX.jsonl").contains("\"YHID\":\"U0001\""));
        assertEquals(1, count(db));
        assertEquals("U0003", db.<SyncSubmitItem>findFirst(Selector.from(SyncSubmitItem.class)).getPkValue());
    }

    private static long count(DbUtils db) {
        try {
            return db.count(SyncSubmitItem.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
