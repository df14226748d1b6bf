package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 专项检查人员关系Bean
 * Links a user (YHID) to a special action (ZXJCBH) in one inspection region (JCDQDM).
 */
@Table(name = "T_ZXJCRYGXB")
public class ActorPool {
    /**
     * 序号
     */
    @SerializedName("XH")
    @Id
    @Column(column = "XH")
    private String xh;
    /**
     * 用户编号 (T_ZFRYXX.YHID)
     */
    @SerializedName("YHID")
    @Column(column = "YHID")
    private String yhid;
    /**
     * 专项检查编号 (T_ZXJCXX.ZXJCBH)
     */
    @SerializedName("ZXJCBH")
    @Column(column = "ZXJCBH")
    private String zxjcbh;
    /**
     * 检查地区代码; actors of the same region work together
     */
    @SerializedName("JCDQDM")
    @Column(column = "JCDQDM")
    private String regionCode;
    /**
     * 是否有效, kept as text ("1" / "0")
     */
    @SerializedName("SFYX")
    @Column(column = "SFYX")
    private String sfyx;
    @SerializedName("XGSJ")
    @Column(column = "XGSJ")
    private String xgsj;

    public String getZxjcbh() {
        return zxjcbh;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
