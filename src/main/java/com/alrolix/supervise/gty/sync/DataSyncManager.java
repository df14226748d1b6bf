/*
 * Keeps local tables in step with the server through one shared instance. Callers name tables by
 * string or entity class. syncTables turns them into one SYNC_TABLES request with comma-joined
 * names and their last sync times, marks them as syncing and sends the request on the calling
 * thread. It then hands the answer to SyncResponseProcessor, which writes it to the database,
 * releases the marks and posts SyncFinishEvent. The synchronized request methods share the
 * instance lock, so only one of them runs at a time, and the async variants wrap syncTable in a
 * UniversalAsyncTask.
 */
package com.alrolix.supervise.gty.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.impl.IProgressChangeView;
import com.fenrito.android.platform.util.NetworkUtils;
import com.fenrito.android.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DataSyncManager {

    private static Object mLock = new Object();
    /**
     * volatile so that a thread seeing a non-null value also sees the finished constructor; mLock
     * guards the single creation.
     */
    private static volatile DataSyncManager mInstance = null;

    public static final String KEY_PROTOCOL_SUPPORT = "protcol_support";
    public static final String KEY_UNION_TABLES = "UNION_TABLES";
    public static final String KEY_UNION_SYNC_TIMES = "UNION_SYNC_TIMES";
    /**
     * Maps a table's position in the current batch to its name; filled by syncTables and emptied
     * by releaseSyncingTable and clearSyncingTables.
     */
    private SparseArray<String> mSyncingTables = new SparseArray<String>();

    private DataSyncManager() {
    }

    /**
     * 获取实例
     */
    public static DataSyncManager getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new DataSyncManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化需要同步的表
     */
    public void initSyncTable() {
    }

    /**
     * 异步同步
     *
     * @param tables
     */
    public void syncTableAsync(Context context, String... tables) {
        syncTableAsync(context, null, tables);
    }

    public void syncTableAsync(Context context, IProgressChangeView progress, String... tables) {
        syncTableAsync(context, progress, null, tables);
    }

    public void syncTableAsync(Context context, IProgressChangeView progress, final Runnable callback, String... tables) {
        UniversalAsyncTask syncTask = new UniversalAsyncTask(context, progress) {
            @Override
            protected Object doInBackground(Object... params) {
                // tables is a String array, so this resolves to the varargs overload and takes the
                // SYNC_TABLES path even for a single name.
                syncTable(tables);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The callback runs after the sync returns, whether or not the request got an
                // answer.
                if (callback != null)
                    callback.run();
            }

        };
        syncTask.execute("");
    }

    /**
     * 同步数据
     */
    public synchronized void syncTable(String tableName) {
        // When offline, nothing is sent and no event is posted.
        if (NetworkUtils.isNetworkOpened(SystemConfig.getInstance().getContext())) {
            InvokeParams params = new InvokeParams(ServiceType.DATASYNC_REQUEST);
            // "-1" is sent when the table has no XGSJ value yet.
            params.addQueryStringParameter("lastSyncTime", getLastSyncTime(tableName));
            params.addQueryStringParameter("table", tableName);
            HttpTask syncTask = new HttpTask(null);
            long start = System.currentTimeMillis();
            // The answer stream is returned directly, so this thread waits for it; null is treated
            // as no answer.
            ResponseStream stream = syncTask.sendRequest(params);
            long end = System.currentTimeMillis();
            System.out.println("invoke_cost:" + (end - start));
            /**
             * 处理同步的数据流
             */
            if (stream != null) {
                SyncResponseProcessor processor = new SyncResponseProcessor(stream);
                processor.process();
                long end2 = System.currentTimeMillis();
                System.out.println("parse_cost:" + (end2 - end));
            }

        }

    }

    public void syncTable(String... tables) {
        // A fixed-size list view of the array; its order sets each table's position in the
        // request.
        List<String> tableList = Arrays.asList(tables);
        syncTables(tableList);
    }

    public void syncTable(Class<?>... entitys) {
        List<String> tableList = new ArrayList<String>();
        for (Class<?> cls : entitys) {
            tableList.add(TableUtils.getTableName(cls));
        }
        syncTables(tableList);
    }

    public void syncTable(List<Class<?>> entitys) {
        List<String> tableList = new ArrayList<String>();
        for (Class<?> cls : entitys) {
            tableList.add(TableUtils.getTableName(cls));
        }
        syncTables(tableList);
    }

    public synchronized void syncTables(List<String> tables) {
        if (NetworkUtils.isNetworkOpened(SystemConfig.getInstance().getContext())) {
            InvokeParams params = new InvokeParams(ServiceType.SYNC_TABLES);
            // Names and times are joined in the same order, so position i of one belongs to
            // position i of the other; two empty tables give KEY_UNION_SYNC_TIMES "-1,-1".
            String unionTables = StringUtils.joinStringItem(tables, ",");
            List<String> syncTimeList = new ArrayList<String>();
            for (String tableName : tables) {
                syncTimeList.add(getLastSyncTime(tableName));
                // The key is the first index of the name, so a repeated name overwrites its first
                // mark instead of adding another.
                mSyncingTables.put(tables.indexOf(tableName), tableName);
            }
            String unionSyncTimes = StringUtils.joinStringItem(syncTimeList, ",");
            params.addQueryStringParameter(KEY_UNION_TABLES, unionTables);
            params.addQueryStringParameter(KEY_UNION_SYNC_TIMES, unionSyncTimes);
            // Asks for JSON, but the processor still detects the format from the lines it reads.
            params.addQueryStringParameter(KEY_PROTOCOL_SUPPORT, "json");
            HttpTask syncTask = new HttpTask(null);
            long start = System.currentTimeMillis();
            ResponseStream stream = syncTask.sendRequest(params);
            long end = System.currentTimeMillis();
            System.out.println("invoke_cost:" + (end - start));
            // An unknown (negative) or zero length sends the answer to the else branch even when a
            // stream exists.
            if (stream != null && stream.getContentLength() > 0) {
                // 处理同步的数据流
                SyncResponseProcessor processor = new SyncResponseProcessor(stream);
                processor.process();
                long end2 = System.currentTimeMillis();
                System.out.println("parse_cost:" + (end2 - end));
            } else {
                // No answer to parse (request failed or no declared length): the batch is over
                // all the same, and whoever waits for it is told, as after a parsed batch.
                closeUnparsed(stream);
                clearSyncingTables();
                // The event carries no table name, as when a parsed answer produced no files.
                EventBus.getDefault().post(new SyncFinishEvent(null));
            }
        }
    }

    /**
     * 带有参数的同步方法
     *
     * @param params
     */
    public synchronized void syncWithParams(InvokeParams params) {
        // Sends caller-built params as they are: no tables are marked and, without a usable
        // answer, no event is posted.
        if (NetworkUtils.isNetworkOpened(SystemConfig.getInstance().getContext())) {
            HttpTask syncTask = new HttpTask(null);
            long start = System.currentTimeMillis();
            ResponseStream stream = syncTask.sendRequest(params);
            long end = System.currentTimeMillis();
            System.out.println("invoke_cost:" + (end - start));
            if (stream != null && stream.getContentLength() > 0) {
                SyncResponseProcessor processor = new SyncResponseProcessor(stream);
                processor.process();
                long end2 = System.currentTimeMillis();
                System.out.println("parse_cost:" + (end2 - end));
            } else {
                closeUnparsed(stream);
            }
        }
    }

    /** Closes a response that is not parsed, so its connection is released. */
    private static void closeUnparsed(ResponseStream stream) {
        try {
            // A null stream has nothing to release; close failures are only printed.
            if (stream != null)
                stream.getBaseStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastSyncTime(String tableName) {
        return getLastSyncTime(null, tableName);
    }

    /**
     * 读取指定表的上次同步时间
     *
     * @param tableName
     */
    public String getLastSyncTime(String dbName, String tableName) {
        String lastSyncTime;
        // ifnull turns the NULL MAX of an empty table into '', which becomes "-1" below; tableName
        // is placed into the SQL as given.
        String sql = "SELECT ifnull(MAX(XGSJ),'') as LASTSYNC FROM " + tableName;
        SQLiteDao dao = new SQLiteDao(dbName);
        JSONObject last = dao.getSingleValue(sql);
        // No result row at all is also reported as "-1".
        if (last == null)
            lastSyncTime = "";
        else
            lastSyncTime = last.optString("LASTSYNC");
        return TextUtils.isEmpty(lastSyncTime) ? "-1" : lastSyncTime;
    }

    public boolean isTableSyncing(String table) {
        // Linear search over the marks; -1 means the table is not in the current batch.
        return -1 != mSyncingTables.indexOfValue(table);
    }

    public void releaseSyncingTable(String table) {
        int index = mSyncingTables.indexOfValue(table);
        if (index != -1)
            mSyncingTables.removeAt(index);
    }

    /**
     * Called after every processed response, and by syncTables when its request got no answer,
     * dropping all batch markers at once.
     */
    public void clearSyncingTables() {
        mSyncingTables.clear();
    }

}
