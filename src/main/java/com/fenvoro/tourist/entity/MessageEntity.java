/*
 * Describes one pushed alarm message for a terminal: identifiers, alarm type and text, push and
 * GPS times as strings, a read flag and an address, each exposed by a plain getter and setter.
 */
package com.fenvoro.tourist.entity;

public class MessageEntity
{
    private int ID;
    /**
     * terminalId and tsn are stored separately and are never checked against each other here.
     */
    private int terminalId;
    private String tsn;
    private String alarmType;
    private String alarmStr;
    private String date;  //推送时间
    private String gpsTime;
    /**
     * Only an int is stored; this class defines no mapping from numbers to read or unread, and the
     * value starts at 0.
     */
    private int enabled;   //已读未读状态

    private String geo;   //地理位置信息

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public String getTsn() {
        return tsn;
    }

    public void setTsn(String tsn) {
        this.tsn = tsn;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmStr() {
        return alarmStr;
    }

    public void setAlarmStr(String alarmStr) {
        this.alarmStr = alarmStr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }
}
