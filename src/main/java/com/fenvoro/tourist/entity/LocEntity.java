/*
 * Plain data holder for one terminal's status and position, with a getter and setter per field and
 * no validation or conversion. Every text field starts null and every number starts at 0 until it
 * is set.
 */
package com.fenvoro.tourist.entity;

public class LocEntity
{
    private String TName;//终端名
    private int Id;//主键
    private String Tsn;//终端号

    private String GPSTime;//定位时间
    private String OnlineTime;//最后上线时间
    private String Status;//状态
    /**
     * Two coordinate pairs are kept side by side, Glo/Gla and Lo/La, and nothing here keeps them
     * in step, so callers must pick the pair that matches their map.
     */
    private double Glo;//谷歌经度
    private double Gla;//谷歌纬度
    private double Lo;//经度
    private double La;//纬度
    private String GeoInfo;//地理位置信息
    private String IsOnline;//是否在线


    public String getTName() {
        return TName;
    }

    public void setTName(String TName) {
        this.TName = TName;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTsn() {
        return Tsn;
    }

    public void setTsn(String tsn) {
        Tsn = tsn;
    }

    public String getGPSTime() {
        return GPSTime;
    }

    public void setGPSTime(String GPSTime) {
        this.GPSTime = GPSTime;
    }

    public String getOnlineTime() {
        return OnlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        OnlineTime = onlineTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * The accessor names spell GLo and GLa with a capital L, so bean-style property names seen
     * through these methods differ from the field names Glo and Gla.
     */
    public double getGLo() {
        return Glo;
    }

    public void setGLo(double glo) {
        Glo = glo;
    }

    public double getGLa() {
        return Gla;
    }

    public void setGLa(double gla) {
        Gla = gla;
    }

    public double getLo() {
        return Lo;
    }

    public void setLo(double lo) {
        Lo = lo;
    }

    public double getLa() {
        return La;
    }

    public void setLa(double la) {
        La = la;
    }

    public String getGeoInfo() {
        return GeoInfo;
    }

    public void setGeoInfo(String geoInfo) {
        GeoInfo = geoInfo;
    }

    public String getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(String isOnline) {
        IsOnline = isOnline;
    }
}
