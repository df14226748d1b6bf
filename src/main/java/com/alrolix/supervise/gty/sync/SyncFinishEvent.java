package com.alrolix.supervise.gty.sync;

/**
 * 表同步完成事件
 * Posted on the EventBus by SyncResponseProcessor once the rows of a table are saved. The table
 * can be null for the event that precedes the first parsed table.
 */
public class SyncFinishEvent {
    private String table;

    public SyncFinishEvent(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
