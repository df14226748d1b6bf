package com.alrolix.supervise.gty.utils;

/**
 * 分页游标
 * Counts the rows a paged list has loaded against the total the source reported.
 */
public class PageCursor {
    /**
     * 总条数, 0 until init is called
     */
    private int total = 0;
    /**
     * 已加载条数, the offset of the next page
     */
    private int loadedCount = 0;

    /**
     * 设置总条数 (pageLen, the page length, is not needed for counting); the loaded count is kept,
     * so a later page can re-init from its answer.
     */
    public void init(int total, int pageLen) {
        this.total = total;
    }

    public void addLoadedCount(int count) {
        loadedCount += count;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * 是否还有未加载的数据
     */
    public boolean hasMore() {
        return loadedCount < total;
    }

    /**
     * 回到第一页
     */
    public void reset() {
        total = 0;
        loadedCount = 0;
    }
}
