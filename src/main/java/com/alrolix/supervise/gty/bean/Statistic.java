package com.alrolix.supervise.gty.bean;

/**
 * 首页统计信息Bean
 * Filled by Gson from GET_HOME_DATA's data.statistic.
 */
public class Statistic {
    private String title;
    /**
     * Kept as text; MainActivity reads it back from the view to decide whether the list opens.
     */
    private String count;

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
