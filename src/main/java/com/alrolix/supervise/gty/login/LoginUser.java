package com.alrolix.supervise.gty.login;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 登录用户Bean
 * One row per user who has logged in on this device; the newest LOGIN_TIME is the current user.
 */
@Table(name = "T_LOGIN_USER")
public class LoginUser {
    /**
     * The server's YHID. A second login of the same user replaces the row.
     */
    @Id
    @Column(column = "USER_ID")
    private String userId;
    @Column(column = "NAME")
    private String name;
    @Column(column = "PHONE_NUM")
    private String phoneNum;
    /**
     * Device time of the login; stored as milliseconds, so ordering by it is chronological.
     */
    @Column(column = "LOGIN_TIME")
    private Date loginTime;
    /**
     * 所属组织机构编号 (T_ZFRYXX.SSJGID)
     */
    @Column(column = "ZZJG")
    private String zzjg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getZzjg() {
        return zzjg;
    }

    public void setZzjg(String zzjg) {
        this.zzjg = zzjg;
    }
}
