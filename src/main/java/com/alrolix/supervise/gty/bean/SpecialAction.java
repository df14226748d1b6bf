package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 专项检查信息Bean
 * Rows come from the server through SYNC_TABLES; SFYX = "1" marks the action that is running.
 */
@Table(name = "T_ZXJCXX")
public class SpecialAction {
    /**
     * 专项检查编号
     */
    @SerializedName("ZXJCBH")
    @Id
    @Column(column = "ZXJCBH")
    private String serialNum;
    /**
     * 专项检查名称
     */
    @SerializedName("ZXJCMC")
    @Column(column = "ZXJCMC")
    private String name;
    /**
     * 是否有效, kept as text ("1" / "0")
     */
    @SerializedName("SFYX")
    @Column(column = "SFYX")
    private String sfyx;
    /**
     * 修改时间; the newest value is the table's last sync time
     */
    @SerializedName("XGSJ")
    @Column(column = "XGSJ")
    private String xgsj;

    public String getSerialNum() {
        return serialNum;
    }
}
