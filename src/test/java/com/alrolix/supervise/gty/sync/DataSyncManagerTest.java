package com.alrolix.supervise.gty.sync;

import android.preference.PreferenceManager;

import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.TestSupport;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.fenrito.android.platform.db.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.ResponseStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The sync rules of the login and home syncs: both answer forms, incremental sync by XGSJ, broken answers. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {
    private final DataSyncManager sync = DataSyncManager.getInstance();
    private DbUtils db;

    @Before
    public void setUp() throws Exception {
        SystemConfig.getInstance().initLoginedUser(null);
        TestSupport.useServer();
        db = DbHelper.getDbUtils();
    }

    /** DATASYNC_REQUEST answers in the tab form; the next sync brings only rows newer than the newest XGSJ. */
    @Test
    public void plainAnswerThenOnlyNewerRows() throws Exception {
        db.createTableIfNotExist(ZfryXx.class);
        assertEquals("-1", sync.getLastSyncTime("T_ZFRYXX"));
        sync.syncTable("T_ZFRYXX");
        assertEquals(25, db.count(ZfryXx.class));
        ZfryXx liMing = db.findFirst(Selector.from(ZfryXx.class).where("SJHM", "=", "13800000002"));
        assertEquals("李明", liMing.getXm());
        assertEquals("330106101", liMing.getSsjgid());
        assertEquals("2024-05-06 14:20:00", sync.getLastSyncTime("T_ZFRYXX"));

        db.getDatabase().execSQL("UPDATE T_ZFRYXX SET XM = '本地'");
        db.getDatabase().execSQL("DELETE FROM T_ZFRYXX WHERE XGSJ = '2024-05-06 14:20:00'");
        assertEquals("2024-03-01 08:30:00", sync.getLastSyncTime("T_ZFRYXX"));
        sync.syncTable("T_ZFRYXX"); // brings back U0017, U0018 changed on 2024-05-06, and nothing else
        assertEquals(25, db.count(ZfryXx.class));
        List<ZfryXx> fetched = db.findAll(Selector.from(ZfryXx.class).where("XM", "!=", "本地").orderBy("YHID"));
        assertEquals(2, fetched.size());
        assertEquals("宋佳", fetched.get(0).getXm());
        assertEquals("唐宁", fetched.get(1).getXm());
    }

    /** A malformed or cut-off section leaves its table as it was; an unreachable server leaves no table marked syncing. */
    @Test
    public void brokenAnswersChangeNothingAndEndTheBatch() throws Exception {
        db.createTableIfNotExist(Zzjgb.class);
        db.createTableIfNotExist(SpecialAction.class);
        String answer = "T_ZZJGB\n{\"SSJGID\":\"1\",\"BMMC\":\"甲\",\"XGSJ\":\"2024-01-01\"}\n{\"SSJGID\":\"2\",\n"
                + "########\nT_ZXJCXX\n{\"ZXJCBH\":\"ZX1\",\"ZXJCMC\":\"专项\",\"SFYX\":\"1\",\"XGSJ\":\"2024-01-01\"}\n";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        new SyncResponseProcessor(new ResponseStream(new ByteArrayInputStream(bytes), bytes.length)).process();
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream(answer.substring(0, answer.indexOf("{\"SSJGID\":\"2\"")).getBytes(StandardCharsets.UTF_8)),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        new SyncResponseProcessor(new ResponseStream(cut, bytes.length)).process();
        assertEquals(0, db.count(Zzjgb.class));
        assertEquals("ZX1", db.<SpecialAction>findFirst(Selector.from(SpecialAction.class)).getSerialNum());

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putString("ydzf_service_url", "http://127.0.0.1:" + closedPort + "/supervise/service").commit();
        sync.syncTable(Zzjgb.class, ZfryXx.class);
        assertFalse(sync.isTableSyncing("T_ZZJGB"));
        assertFalse(sync.isTableSyncing("T_ZFRYXX"));
        assertEquals("-1", sync.getLastSyncTime("T_ZZJGB"));
    }
}
