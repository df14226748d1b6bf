/*
 * Maps one department row of T_ZZJGB through xUtils and implements Parcelable so it can be handed
 * between Android components. ssjgid is the String primary key, and the same column name SSJGID
 * appears in ZfryXx. writeToParcel and the Parcel constructor both handle seven strings in the
 * same order, and CREATOR rebuilds instances from a parcel.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 说明:部门bean
 */
@Table(name = "T_ZZJGB")
public class Zzjgb implements Parcelable {

    /**
     * No Gson annotations are present, so any JSON conversion uses the lowercase field names.
     */
    @Column(column = "SSJGID")
    @Id
    private String ssjgid;
    @Column(column = "BMFID")
    private String bmfid;
    @Column(column = "BMMC")
    private String bmmc;
    @Column(column = "BZ")
    private String bz;
    @Column(column = "RKSJ")
    private String rksj;
    @Column(column = "GXSJ")
    private String gxsj;
    @Column(column = "XGSJ")
    private String xgsj;
    @Override
    public int describeContents() {
        // Zero, because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // Writes seven strings, starting with ssjgid and ending with xgsj. A null field is
            // written as a null string and read back as null.
            dest.writeString(ssjgid);
            dest.writeString(bmfid);
            dest.writeString(bmmc);
            dest.writeString(bz);
        dest.writeString(rksj);
        dest.writeString(gxsj);
        dest.writeString(xgsj);
    }

    public String getSsjgid() {
        return ssjgid;
    }

    public void setSsjgid(String ssjgid) {
        this.ssjgid = ssjgid;
    }

    public String getBmfid() {
        return bmfid;
    }

    public void setBmfid(String bmfid) {
        this.bmfid = bmfid;
    }

    public String getBmmc() {
        return bmmc;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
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

    /**
     * Android finds this static field to turn a parcel back into a Zzjgb. newArray returns an
     * array of null slots of the requested size.
     */
    public static final Parcelable.Creator<Zzjgb> CREATOR
            = new Parcelable.Creator<Zzjgb>() {
        public Zzjgb createFromParcel(Parcel in) {
            return new Zzjgb(in);
        }

        public Zzjgb[] newArray(int size) {
            return new Zzjgb[size];
        }
    };

    public Zzjgb() {
    }

    /**
     * Reads the seven strings in the order writeToParcel wrote them. Changing one side without the
     * other shifts the values into the wrong fields.
     */
    public Zzjgb(Parcel in) {
        this.ssjgid = in.readString();
        this.bmfid = in.readString();
        this.bmmc = in.readString();
        this.bz = in.readString();
        this.rksj = in.readString();
        this.gxsj = in.readString();
        this.xgsj = in.readString();
    }
}
