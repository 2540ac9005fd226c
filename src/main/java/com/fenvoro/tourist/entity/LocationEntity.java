/*
 * Holds one location record for a terminal: identifiers, battery and product values, several time
 * stamps kept as raw strings, two coordinate pairs, an address and an online state. Every accessor
 * reads or writes its own field directly with no checks, so times are never parsed here and unset
 * numbers stay 0.
 */
package com.fenvoro.tourist.entity;

//定位数据模型
public class LocationEntity
{
    private int ID;
    private int Mid;
    private int ZId;
    private int Tid;
    /**
     * Stored as given; no range is enforced, so any int the source supplies passes through
     * unchanged.
     */
    private int Battery;
    private int ProductType;
    private boolean IsTest;
    private String Tsn;
    /**
     * GpsTime, UpdateTime and UplineDatetime are plain strings with no enforced format, so
     * comparing or ordering them needs parsing by the caller.
     */
    private String GpsTime;
    private String UpdateTime;
    private String UplineDatetime;
    private String GpsStatus;
    /**
     * OldLo/OldLa and the BaiDu pair are independent fields; setting one pair never updates the
     * other.
     */
    private double OldLo;
    private double OldLa;
    private double BaiDuLo;//百度经度
    private double BaiDuLa;//百度纬度

    private String Geo;//当前地址
    /**
     * Kept as an int here, unlike the string online flag in LocEntity, so values cannot be copied
     * between the two types without conversion.
     */
    private int IsOnline;//是否在线
    private String MemberName;

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getMid() {
        return Mid;
    }

    public void setMid(int mid) {
        Mid = mid;
    }

    public int getZId() {
        return ZId;
    }

    public void setZId(int ZId) {
        this.ZId = ZId;
    }

    public int getTid() {
        return Tid;
    }

    public void setTid(int tid) {
        Tid = tid;
    }

    public int getBattery() {
        return Battery;
    }

    public void setBattery(int battery) {
        Battery = battery;
    }

    public int getProductType() {
        return ProductType;
    }

    public void setProductType(int productType) {
        ProductType = productType;
    }

    /**
     * The getter is isTest while the setter is setIsTest, so the bean-style read and write names
     * for this flag differ.
     */
    public boolean isTest() {
        return IsTest;
    }

    public void setIsTest(boolean isTest) {
        IsTest = isTest;
    }

    public String getTsn() {
        return Tsn;
    }

    public void setTsn(String tsn) {
        Tsn = tsn;
    }

    public String getGpsTime() {
        return GpsTime;
    }

    public void setGpsTime(String gpsTime) {
        GpsTime = gpsTime;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getUplineDatetime() {
        return UplineDatetime;
    }

    public void setUplineDatetime(String uplineDatetime) {
        UplineDatetime = uplineDatetime;
    }

    public String getGpsStatus() {
        return GpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        GpsStatus = gpsStatus;
    }

    public double getOldLo() {
        return OldLo;
    }

    public void setOldLo(double oldLo) {
        OldLo = oldLo;
    }

    public double getOldLa() {
        return OldLa;
    }

    public void setOldLa(double oldLa) {
        OldLa = oldLa;
    }

    public double getBaiDuLo() {
        return BaiDuLo;
    }

    public void setBaiDuLo(double baiDuLo) {
        BaiDuLo = baiDuLo;
    }

    public double getBaiDuLa() {
        return BaiDuLa;
    }

    public void setBaiDuLa(double baiDuLa) {
        BaiDuLa = baiDuLa;
    }

    public String getGeo() {
        return Geo;
    }

    public void setGeo(String geo) {
        Geo = geo;
    }

    public int getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(int isOnline) {
        IsOnline = isOnline;
    }
}
