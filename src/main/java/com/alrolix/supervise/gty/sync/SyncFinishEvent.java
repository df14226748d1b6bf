package com.alrolix.supervise.gty.sync;

/**
 * 表同步完成事件
 * Posted on the EventBus by SyncResponseProcessor once the rows of a table are saved. The table
 * is null when the batch ends with no table parsed (no answer, or a cut-off one).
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
