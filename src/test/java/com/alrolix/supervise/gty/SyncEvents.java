/*
 * Records each SyncFinishEvent posted on the default EventBus with a snapshot of which of six
 * tables DataSyncManager still reports as syncing. Tests register it before triggering syncs and
 * unregister it after; await then polls the log until a table has finished a given number of
 * times.
 */
package com.alrolix.supervise.gty;

import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.sync.SyncFinishEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Test subscriber of SyncFinishEvent: logs each event as "TABLE|tables still marked syncing then".
 */
public class SyncEvents {
    private static final String[] TABLES = {"T_ZFPT_GGDMZ", "V_WDZX_HBSC", "T_ZZJGB", "T_ZFRYXX", "T_ZXJCXX",
            "T_ZXJCRYGXB"};
    /**
     * Events may be posted from a background thread while await reads on the test thread, hence
     * the synchronized list and the explicit lock when iterating.
     */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public static SyncEvents register() {
        SyncEvents events = new SyncEvents();
        EventBus.getDefault().register(events);
        return events;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSyncFinish(SyncFinishEvent event) {
        // String.valueOf turns a null table into "null", so the entry still has its prefix.
        StringBuilder sb = new StringBuilder(String.valueOf(event.getTable())).append('|');
        for (String t : TABLES) {
            if (DataSyncManager.getInstance().isTableSyncing(t)) {
                sb.append(t).append(' ');
            }
        }
        // trim drops the trailing space; when no table is syncing the entry is just "TABLE|".
        log.add(sb.toString().trim());
    }

    /** Waits until the finish event of this table has come this many times in all. */
    public void await(final String table, final int times) throws InterruptedException {
        TestSupport.waitFor(times + " sync(s) of " + table, () -> {
            int n = 0;
            synchronized (log) {
                for (String entry : log) {
                    // Matching with the '|' included compares the whole table name, not a leading
                    // part of it.
                    if (entry.startsWith(table + "|")) {
                        n++;
                    }
                }
            }
            return n >= times;
        });
    }
}
