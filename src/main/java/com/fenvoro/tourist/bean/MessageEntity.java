/*
 * Carries one message record, an alarm tied to a terminal and a tsn, as plain fields with one
 * getter and setter each; nothing is validated or derived.
 */
package com.fenvoro.tourist.bean;

/**
 * 消息实体类
 */
public class MessageEntity {

	private int ID;
	/**
	 * terminalId is separate from ID, and the two are set independently.
	 */
	private int terminalId;
	private String tsn;
	/**
	 * alarmType is a raw int kept apart from alarmStr; setting one does not update the other.
	 */
	private int alarmType;
	private String alarmStr;
	private String date;
	private String gpsTime;
	/**
	 * enabled is an int, not a boolean, so whatever value the caller sets is kept.
	 */
	private int enabled;
	private String geo;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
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

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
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
