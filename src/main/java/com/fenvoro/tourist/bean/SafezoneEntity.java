/*
 * Holds one zone record; some fields are public and used directly, others are private behind
 * accessors, and none are checked.
 */
package com.fenvoro.tourist.bean;

public class SafezoneEntity {
	/**
	 * idStatus has no accessor and is read or written only as a public field.
	 */
	public boolean idStatus;	
	private String Efname;
	private String EPState;
	public String loandlastr;
	private String EPType;
	private String Loandlastr;
	private String Status;
	public int ID;
	/**
	 * EFNAME and Efname are separate fields: getEFNAME/setEFNAME use EFNAME, while
	 * getEfname/setEfname use Efname.
	 */
	public String EFNAME;
	
	public String getEFNAME() {
		return EFNAME;
	}
	public void setEFNAME(String eFNAME) {
		EFNAME = eFNAME;
	}
	
	public String getEfname() {
		return Efname;
	}
	public void setEfname(String efname) {
		this.Efname = efname;
	}
	public String getEPState() {
		return EPState;
	}
	public void setEPState(String ePState) {
		this.EPState = ePState;
	}
	/**
	 * getLoandLastr/setLoandLastr use the public field loandlastr, while
	 * getLoandlastr/setLoandlastr below use the private Loandlastr, so the two can hold different
	 * values.
	 */
	public String getLoandLastr() {
		return loandlastr;
	}
	public void setLoandLastr(String loandLastr) {
		this.loandlastr = loandLastr;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	
	public String getEptype() {
		return EPType;
	}
	public void setEptype(String eptype) {
		this.EPType = eptype;
	}
	public String getLoandlastr() {
		return Loandlastr;
	}
	public void setLoandlastr(String loandlastr) {
		Loandlastr = loandlastr;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	
	
	
	

}
