/*
 * Holds one location report for a member's terminal as plain fields, each with a getter and setter
 * that store and return the value unchanged. The record, member, zone and terminal ids are ints,
 * and the times are kept as strings. Two coordinate pairs, OldLo/OldLa and BaiDuLo/BaiDuLa, are
 * stored side by side and never converted into each other here.
 */
package com.fenvoro.tourist.bean;

/**
 * 位置实体
 */

public class TourLocationEntity {
    
	//定位基本字段
    private int ID;
    private int Mid; //MemberID
    private int ZId;
    private int Tid; //TerminalID
    private int Battery;
    private int ProductType;
    /**
     * The boolean getter is named isTest and the setter setIsTest, unlike the get-prefixed
     * accessors of the other fields.
     */
    private boolean IsTest;
    
    private String Tsn;
    /**
     * GpsTime, UpdateTime and UplineDatetime are unparsed strings, and no ordering between them is
     * checked.
     */
    private String GpsTime;
    private String UpdateTime;
    private String UplineDatetime;
    
    private String GpsStatus;
	/**
	 * The Old and BaiDu pairs are set independently, so code that fills one pair must also fill
	 * the other if both are read.
	 */
	private double OldLo;
	private double OldLa;
	private double BaiDuLo;
	private double BaiDuLa;
	private String Geo;
	/**
	 * IsOnline is an int here, while LocationEntity keeps its IsOnline as a String.
	 */
	private int IsOnline;
    
    
    private String MemberName;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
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
	public void setZId(int zId) {
		ZId = zId;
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
	public String getMemberName() {
		return MemberName;
	}
	public void setMemberName(String memberName) {
		MemberName = memberName;
	}
    
  
}
