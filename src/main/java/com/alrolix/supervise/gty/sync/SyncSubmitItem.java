package com.alrolix.supervise.gty.sync;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 同步提交队列项
 * One entry waiting to be sent with SUBMIT_TABLE_FILE: either an entity row (tab_name is the
 * entity's class name, pk_value its key) or a file (tab_name "file", pk_value its absolute path).
 */
@Table(name = "T_SUBMIT_ITEMS")
public class SyncSubmitItem {
    /**
     * An int field named id without @Column is the autoincrement key.
     */
    @Id
    private int id;
    @Column(column = "tab_name")
    private String table;
    @Column(column = "pk_value")
    private String pkValue;
    /**
     * Stored as 0/1; queries compare it with false or 1.
     */
    @Column(column = "submited")
    private boolean submited;
    /**
     * 创建人 / 修改人: the phone number of the logged-in user
     */
    @Column(column = "cjr")
    private String cjr;
    @Column(column = "xgr")
    private String xgr;
    @Column(column = "cjsj")
    private Date cjsj;
    @Column(column = "xgsj")
    private Date xgsj;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getPkValue() {
        return pkValue;
    }

    public void setPkValue(String pkValue) {
        this.pkValue = pkValue;
    }

    public void setSubmited(boolean submited) {
        this.submited = submited;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public void setCjsj(Date cjsj) {
        this.cjsj = cjsj;
    }

    public void setXgsj(Date xgsj) {
        this.xgsj = xgsj;
    }
}
