/*
 * Turns one sync answer into database rows in two steps, which process runs in order. First the
 * stream is copied line by line into .sync files, with a new file started at each separator line.
 * Then each file is parsed by SyncFileParser as JSON or the other format; a file that parses is
 * deleted, and one that fails stays on disk. When the table name changes from one file to the
 * next, the previous table is released in DataSyncManager and announced with SyncFinishEvent. At
 * the end all marks are cleared and the last table is announced.
 */
package com.alrolix.supervise.gty.sync;

import android.text.TextUtils;

import com.alrolix.supervise.gty.SystemConfig;
import com.lidroid.xutils.http.ResponseStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SyncResponseProcessor {

    /**
     * Appended to the file root path from SystemConfig.
     */
    private String syncFilePath = "/datasync/";

    /**
     * A line must equal this exactly, untrimmed, to split sections.
     */
    private static final String SECTION_SEPARATOR = "########";

    private ResponseStream mResponseStream;
    private List<File> mSyncDataFiles = null;
    /**
     * One flag covers the whole answer: once any non-blank line starts with "{" after trimming,
     * every file is parsed as JSON.
     */
    private boolean isJsonSupport = false;

    public SyncResponseProcessor(ResponseStream rs) {
        this.mResponseStream = rs;
    }

    public void process() {
        saveSyncDataFile();
        parseFileAndSave();
    }

    /**
     * 将同步数据流写入文件中
     */
    private void saveSyncDataFile() {
        InputStream is = mResponseStream.getBaseStream();
        // Set before the null check, so a missing stream leaves an empty list and the parse step
        // only posts the final event with no table.
        mSyncDataFiles = new ArrayList<File>();
        if (is != null) {
            File dir = new File(SystemConfig.getInstance().getFileRootPath() + syncFilePath);
            if (!dir.exists())
                dir.mkdirs();
            BufferedReader reader = null;
            PrintWriter writer = null;
            try {
                // The first file exists before reading, so lines ahead of any separator land in
                // it; "a", "########", "b" gives two files, and a trailing separator leaves a last
                // empty file.
                File syncFile = createSyncFile(dir.getAbsolutePath());
                mSyncDataFiles.add(syncFile);
                // Decodes with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(is));
                // 文件已通过createNewFile创建,此处以数据流方式写入
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(syncFile)));
                String readContent;
                while ((readContent = reader.readLine()) != null) {
                    if (SECTION_SEPARATOR.equals(readContent)) {
                        writer.flush();
                        writer.close();
                        writer = null;
                        // 数据分隔符,创建下一个文件
                        syncFile = createSyncFile(dir.getAbsolutePath());
                        mSyncDataFiles.add(syncFile);
                        // 这里文件已经创建,不需要继续创建了
                        writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(syncFile)));
                    } else {
                        // Blank lines are not written.
                        if (!TextUtils.isEmpty(readContent)) {
                            writer.println(readContent);
                            isJsonSupport = isJsonSupport || readContent.trim().startsWith("{");
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // A cut-off answer is not parsed: its files are dropped, and the batch ends with no table.
                for (File f : mSyncDataFiles)
                    f.delete();
                mSyncDataFiles.clear();
            } finally {
                try {
                    // The writer of the last section is closed here, since no separator follows
                    // it.
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File createSyncFile(String dir) {
        // A random UUID name keeps the files of different answers apart in the shared directory.
        String name = dir + "/" + UUID.randomUUID().toString() + ".sync";
        File syncFile = new File(name);
        try {
            // Failure is only printed; FileOutputStream creates the file when it opens it anyway.
            syncFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncFile;
    }

    /**
     * 解析文件并保存至数据库
     */
    private void parseFileAndSave() {
        String lastParsedTable = null;
        for (File f : mSyncDataFiles) {
            SyncFileParser parser = new SyncFileParser();
            boolean isSuccess;
            if (isJsonSupport) {
                isSuccess = parser.parseJsonFile(f);
            } else {
                isSuccess = parser.parse(f);
            }
            if (isSuccess)
                f.delete();
            String table = parser.getTableName();
            // Consecutive files of one table count as one table; when the name changes, the
            // previous table is released and announced. On the first file there is no previous
            // table yet.
            if (!table.equals(lastParsedTable)) {
                if (lastParsedTable != null) {
                    DataSyncManager.getInstance().releaseSyncingTable(lastParsedTable);
                    EventBus.getDefault().post(new SyncFinishEvent(lastParsedTable));
                }
                lastParsedTable = table;
            }
        }
        // The last table of the answer is not released on its own; clearing all marks covers it
        // before its event is posted.
        DataSyncManager.getInstance().clearSyncingTables();
        EventBus.getDefault().post(new SyncFinishEvent(lastParsedTable));
    }
}
