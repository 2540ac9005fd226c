/*
 * Holds one device location record as plain fields, each with a getter and setter and no checks or
 * derived values: an id and tsn, time strings, a status, two coordinate pairs, geo text, an online
 * flag and a name.
 */
package com.fenvoro.tourist.bean;

public class LocationEntity {

    private int Id;
   
    private String Tsn;
    private String GPSTime;
    private String OnlineTime;
    
    private String Status;
    /**
     * GLo/GLa and Lo/La are independent; setting one pair leaves the other untouched.
     */
    private double GLo;
    private double GLa;
    private double Lo;
    private double La;
    private String GeoInfo;
    /**
     * IsOnline is text here, not a number or boolean, so callers compare it as a string.
     */
    private String IsOnline;
    private String TName;
    
    
	public String getTName() {
		return TName;
	}
	public void setTName(String tName) {
		TName = tName;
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
	public void setGPSTime(String gPSTime) {
		GPSTime = gPSTime;
	}
	public String getOnlineTime() {
		return OnlineTime;
	}
	public void setOnlineTime(String time) {
		OnlineTime = time;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public double getGLo() {
		return GLo;
	}
	public void setGLo(double gLo) {
		GLo = gLo;
	}
	public double getGLa() {
		return GLa;
	}
	public void setGLa(double gLa) {
		GLa = gLa;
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
