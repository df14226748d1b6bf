/*
 * Tracks one timed inspection session in table T_TIMER_RECORD: an id, start and end moments, the
 * inspector and a finished flag. Each field has matching Gson and xUtils names, so JSON and table
 * use the same keys, and isFinish stays false until setFinish(true) is called.
 */
package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 用于保存用时记录的Bean
 */
@Table(name = "T_TIMER_RECORD")
public class TimeRecord {
    @SerializedName("XH")
    @Id
    @Column(column = "XH")
    private String id;
    /**
     * Start and end are Date objects, so their JSON form depends on the date format of the Gson
     * instance that is used. No format is set here.
     */
    @SerializedName("START_TIME")
    @Column(column = "START_TIME")
    private Date start;
    @SerializedName("END_TIME")
    @Column(column = "END_TIME")
    private Date end;
    @SerializedName("INSPECTOR")
    @Column(column = "INSPECTOR")
    private String inspector;
    @SerializedName("IS_FINISH")
    @Column(column = "IS_FINISH")
    private boolean isFinish;

    public String getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getInspector() {
        return inspector;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }


}
