/*
 * Describes one evidence file tied to a record: a name, a local path and a remote path, plus
 * creator and modifier stamps. Each field has a Gson name identical to its xUtils column name, so
 * JSON keys and table columns match one to one and a parsed object can be saved without renaming.
 * No @Table annotation is given, so this class does not fix a table name.
 */
package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 描述:证据Bean.
 */
public class Evidence {
    /**
     * XH is both the JSON key and the primary-key column. Because it is a String, it has to be
     * filled in before the bean is stored.
     */
    @SerializedName("XH")
    @Id
    @Column(column = "XH")
    private String eid;
    /**
     * 巡察记录编号
     */
    @SerializedName("RECORDID")
    @Column(column = "RECORDID")
    private String recordId;
    /**
     * 文件名
     */
    @SerializedName("NAME")
    @Column(column = "NAME")
    private String name;
    /**
     * 本地路径
     */
    @SerializedName("LOCALPATH")
    @Column(column = "LOCALPATH")
    private String localPath;
    /**
     * 远程路径
     */
    @SerializedName("REMOTEPATH")
    @Column(column = "REMOTEPATH")
    private String remotePath;
    /**
     * 创建人
     */
    @SerializedName("CJR")
    @Column(column = "CJR")
    private String cjr;
    /**
     * 创建时间
     */
    @SerializedName("CJSJ")
    @Column(column = "CJSJ")
    private String cjsj;
    /**
     * 修改人
     */
    @SerializedName("XGR")
    @Column(column = "XGR")
    private String xgr;
    /**
     * 修改时间
     */
    @SerializedName("XGSJ")
    @Column(column = "XGSJ")
    private String xgsj;

    public String getEid() {
        return eid;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getName() {
        return name;
    }

    /**
     * localPath and remotePath are independent strings that nothing here keeps in step, so either
     * may be null while the other is set.
     */
    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getCjr() {
        return cjr;
    }

    public String getCjsj() {
        return cjsj;
    }

    public String getXgr() {
        return xgr;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setCjr(String cjr) {
        this.cjr = cjr;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public void setXgr(String xgr) {
        this.xgr = xgr;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }
}
