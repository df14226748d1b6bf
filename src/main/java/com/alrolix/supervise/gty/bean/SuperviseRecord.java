/*
 * Carries one patrol record between the server and the local T_ZFPT_XCJC table. On the server side
 * Gson reads and writes it under upper-case keys, and locally xUtils maps the same names to
 * columns. Every value except the submit flag is a String, including coordinates, times and yes/no
 * answers, so this class does no parsing or validation. The submit flag has a column but no Gson
 * name, so it is sent under its Java field name.
 */
package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 巡察记录（移动巡察记录）
 * <p>
 * 用于上传、下载和本地存储，SQLite使用
 */
@Table(name = "T_ZFPT_XCJC")
public class SuperviseRecord {
    /**
     * XH is a String primary key, so it must be set before the bean is saved. It is also the JSON
     * key XH.
     */
    @Id
    @Column(column = "XH")
    @SerializedName("XH")
    private String xh;
    @Column(column = "WRYBH")//单位编号
    @SerializedName("WRYBH")
    private String wrybh;
    @Column(column = "WRYMC")//排污单位名称
    @SerializedName("WRYMC")
    private String wrymc;
    @Column(column = "WRYDZ")//排污单位地址
    @SerializedName("WRYDZ")
    private String wrydz;
    /**
     * PWYZ is kept as one String in both the table and the JSON, and this class does no splitting
     * or joining of its content.
     */
    @Column(column = "PWYZ")
    @SerializedName("PWYZ")
    private String pwyz;
    /**
     * The problem flag is text rather than a boolean, so what its values mean depends on whoever
     * writes them. A null here is stored as null and, with Gson's default settings, left out of
     * the JSON.
     */
    @Column(column = "SFFXWT")//是否发现问题
    @SerializedName("SFFXWT")
    private String isExistProblem;
    @Column(column = "WTLX")//问题类型
    @SerializedName("WTLX")
    private String illegalType;
    @Column(column = "XCQK")//巡查情况
    @SerializedName("XCQK")
    private String situation;
    @Column(column = "CLFS")//处理方式
    @SerializedName("CLFS")
    private String solution;
    /**
     * Latitude and longitude are kept as strings, so no range check or number format is imposed.
     * Callers must parse them before doing arithmetic.
     */
    @Column(column = "WD")//纬度
    @SerializedName("WD")
    private String latitude;
    @Column(column = "JD")//经度
    @SerializedName("JD")
    private String longitude;
    @Column(column = "CJR")//创建人
    @SerializedName("CJR")
    private String cjr;
    @Column(column = "CJSJ")//创建时间
    @SerializedName("CJSJ")
    private String cjsj;
    @Column(column = "XGR")//修改人
    @SerializedName("XGR")
    private String xgr;
    @Column(column = "XGSJ")//修改时间
    @SerializedName("XGSJ")
    private String xgsj;
    @Column(column = "YHID")//巡察人员
    @SerializedName("YHID")
    private String actor;
    @Column(column = "IS_SUBMIT")
    private boolean isSubmitted;//是否已经上传的标志位
    /**
     * The time record id is a plain String column, and this class neither looks it up nor checks
     * that it exists.
     */
    @Column(column = "TR_ID")//用时记录的id
    @SerializedName("TR_ID")
    private String timeRecordId;
    /**
     * Start and end times are strings, so comparing or ordering them needs parsing by the caller,
     * and nothing checks that the end comes after the start.
     */
    @Column(column = "KSSJ")//检查开始时间
    @SerializedName("KSSJ")
    private String kssj;
    @Column(column = "JSSJ")//检查结束时间
    @SerializedName("JSSJ")
    private String jssj;
    /**
     * zfry is mapped to ZFRY in both the table and the JSON, and toString reports it.
     */
    @Column(column = "ZFRY")//执法人员
    @SerializedName("ZFRY")
    private String zfry;

    public String getXh() {
        return xh;
    }

    public String getWrymc() {
        return wrymc;
    }

    public String getWrydz() {
        return wrydz;
    }

    public String getIsExistProblem() {
        return isExistProblem;
    }

    public String getIllegalType() {
        return illegalType;
    }

    public String getSituation() {
        return situation;
    }

    public String getSolution() {
        return solution;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public String getActor() {
        return actor;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public void setWrymc(String wrymc) {
        this.wrymc = wrymc;
    }

    public void setWrydz(String wrydz) {
        this.wrydz = wrydz;
    }

    public void setIsExistProblem(String isExistProblem) {
        this.isExistProblem = isExistProblem;
    }

    public void setIllegalType(String illegalType) {
        this.illegalType = illegalType;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public void setActor(String actor) {
        this.actor = actor;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    public String getTimeRecordId() {
        return timeRecordId;
    }

    public void setTimeRecordId(String timeRecordId) {
        this.timeRecordId = timeRecordId;
    }

    public String getKssj() {
        return kssj;
    }

    public String getJssj() {
        return jssj;
    }

    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public void setJssj(String jssj) {
        this.jssj = jssj;
    }


    public String getWrybh() {
        return wrybh;
    }

    public void setWrybh(String wrybh) {
        this.wrybh = wrybh;
    }

    public String getPwyz() {
        return pwyz;
    }

    public void setPwyz(String pwyz) {
        this.pwyz = pwyz;
    }

    /**
     * Lists all 21 fields in declaration order for logging. Null values print as the word null.
     */
    @Override
    public String toString() {
        return "SuperviseRecord{" +
                "xh='" + xh + '\'' +
                ", wrybh='" + wrybh + '\'' +
                ", wrymc='" + wrymc + '\'' +
                ", wrydz='" + wrydz + '\'' +
                ", pwyz='" + pwyz + '\'' +
                ", isExistProblem='" + isExistProblem + '\'' +
                ", illegalType='" + illegalType + '\'' +
                ", situation='" + situation + '\'' +
                ", solution='" + solution + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cjr='" + cjr + '\'' +
                ", cjsj='" + cjsj + '\'' +
                ", xgr='" + xgr + '\'' +
                ", xgsj='" + xgsj + '\'' +
                ", actor='" + actor + '\'' +
                ", isSubmitted=" + isSubmitted +
                ", timeRecordId='" + timeRecordId + '\'' +
                ", kssj='" + kssj + '\'' +
                ", jssj='" + jssj + '\'' +
                ", zfry='" + zfry + '\'' +
                '}';
    }
}
