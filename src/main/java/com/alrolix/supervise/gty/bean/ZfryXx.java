/*
 * Represents one staff account row in T_ZFRYXX and can be passed between Android components as a
 * Parcelable. Gson and xUtils share upper-case names for most fields, but xgsj has only a column
 * and zzjg only a Gson key, ZZJGMC. writeToParcel and the Parcel constructor move the same twelve
 * strings in the same order. Android calls the static CREATOR to rebuild an instance from a
 * parcel.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "T_ZFRYXX")
public class ZfryXx implements Parcelable {
    /**
     * YHID is the String primary key and also the JSON key, so it must be set before saving.
     */
    @Id
    @Column(column = "YHID")
    @SerializedName("YHID")
    private String yhid;
    @Column(column = "DLID")
    @SerializedName("DLID")
    private String dlid;
    @Column(column = "XM")
    @SerializedName("XM")
    private String xm;
    @Column(column = "SSJGID")
    @SerializedName("SSJGID")
    private String ssjgid;
    @Column(column = "ZFZHSD")
    @SerializedName("ZFZHSD")
    private String zfzhsd;
    @Column(column = "ZFZHHBB")
    @SerializedName("ZFZHHBB")
    private String zfzhhbb;
    @Column(column = "SFZX")
    @SerializedName("SFZX")
    private String sfzx;
    @Column(column = "RKSJ")
    @SerializedName("RKSJ")
    private String rksj;
    @Column(column = "GXSJ")
    @SerializedName("GXSJ")
    private String gxsj;
    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getDlid() {
        return dlid;
    }

    public void setDlid(String dlid) {
        this.dlid = dlid;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getSsjgid() {
        return ssjgid;
    }

    public void setSsjgid(String ssjgid) {
        this.ssjgid = ssjgid;
    }

    public String getZfzhsd() {
        return zfzhsd;
    }

    public void setZfzhsd(String zfzhsd) {
        this.zfzhsd = zfzhsd;
    }

    public String getZfzhhbb() {
        return zfzhhbb;
    }

    public void setZfzhhbb(String zfzhhbb) {
        this.zfzhhbb = zfzhhbb;
    }

    public String getRksj() {
        return rksj;
    }

    public void setRksj(String rksj) {
        this.rksj = rksj;
    }

    public String getGxsj() {
        return gxsj;
    }

    public void setGxsj(String gxsj) {
        this.gxsj = gxsj;
    }

    public String getSjhm() {
        return sjhm;
    }

    public void setSjhm(String sjhm) {
        this.sjhm = sjhm;
    }

    public String getSfzx() {
        return sfzx;
    }

    public void setSfzx(String sfzx) {
        this.sfzx = sfzx;
    }

    @Column(column = "SJHM")
    @SerializedName("SJHM")
    private String sjhm;

    public String getXgsj() {
        return xgsj;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }

    @Column(column = "XGSJ")
    private String xgsj;

    public String getZzjg() {
        return zzjg;
    }

    public void setZzjg(String zzjg) {
        this.zzjg = zzjg;
    }
    @SerializedName("ZZJGMC")
    private String zzjg;


    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which fits because every field written
        // is a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire order, and the Parcel constructor reads the same twelve strings
        // in the same sequence. Adding a field on one side only shifts every later value into the
        // wrong field.
        dest.writeString(yhid);
        dest.writeString(dlid);
        dest.writeString(xm);
        dest.writeString(ssjgid);
        dest.writeString(zfzhsd);
        dest.writeString(zfzhhbb);
        dest.writeString(sfzx);
        dest.writeString(rksj);
        dest.writeString(gxsj);
        dest.writeString(sjhm);
        dest.writeString(xgsj);
        dest.writeString(zzjg);
    }

    /**
     * Android looks up this static field by name to recreate the object. newArray builds a typed
     * array of the given size with null slots.
     */
    public static final Parcelable.Creator<ZfryXx> CREATOR
            = new Parcelable.Creator<ZfryXx>() {
        public ZfryXx createFromParcel(Parcel in) {
            return new ZfryXx(in);
        }

        public ZfryXx[] newArray(int size) {
            return new ZfryXx[size];
        }
    };

    public ZfryXx() {
    }

    /**
     * Restores the fields from a parcel produced by writeToParcel. A string written as null comes
     * back as null.
     */
    public ZfryXx(Parcel in) {
        this.yhid = in.readString();
        this.dlid = in.readString();
        this.xm = in.readString();
        this.ssjgid = in.readString();
        this.zfzhsd = in.readString();
        this.zfzhhbb = in.readString();
        this.sfzx = in.readString();
        this.rksj = in.readString();
        this.gxsj = in.readString();
        this.sjhm = in.readString();
        this.xgsj = in.readString();
        this.zzjg = in.readString();
    }


}
