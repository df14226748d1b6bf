/*
 * Maps one row of the T_ZFPT_GGDMZ table through xUtils annotations. code is the primary key in
 * column DMZBH and content sits in DMNR, with validity, creator and modifier columns alongside.
 * Every value is a String, so any dates or flags in these columns are kept as text and are never
 * parsed here.
 */
package com.alrolix.supervise.gty.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 说明:字典bean
 */
@Table(name = "T_ZFPT_GGDMZ")
public class CommonCode {
    /**
     * The key is a String that callers supply themselves, and two beans with the same code refer
     * to the same row.
     */
    @Id
    @Column(column = "DMZBH")
    private String code;
    @Column(column = "DMNR")
    private String content;
    @Column(column = "SFYX")
    private String sfyx;
    public String getSfyx() {
        return sfyx;
    }

    public void setSfyx(String sfyx) {
        this.sfyx = sfyx;
    }





    @Column(column = "CJR")
    private String cjr;
    @Column(column = "CJSJ")
    private String cjsj;
    @Column(column = "XGR")
    private String xgr;
    @Column(column = "XGSJ")
    private String xgsj;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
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
