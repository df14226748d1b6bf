package com.alrolix.supervise.gty.bean;

/**
 * 说明:企业列表数据
 */
public class EnterpriseInfo {
    //企业id
    private String wryid;
    //企业名称
    private String wrymc;

    /**
     * These fields carry no mapping annotations, so they map to the columns wryid and wrymc.
     */
    public String getWryid() {
        return wryid;
    }

    public void setWryid(String wryid) {
        this.wryid = wryid;
    }

    public String getWrymc() {
        return wrymc;
    }

    public void setWrymc(String wrymc) {
        this.wrymc = wrymc;
    }
}
