package com.fenvoro.tourist.bean;

/**
 * A visitor's (member's) details as GetMemberForTsn / GetMemberForTour / GetMember return them.
 */
public class VisitorsEntity {
	/**
	 * Getters only. If never set, ID reads as 0 and the strings as null.
	 */
	private int ID;
	private String CodeMachine;// 设备号
	private String Name;// 姓名
	private String Sex;// 性别
	private String Certificate;// 证件类型
	private String CertificateNumber;// 证件号码
	private String Phone;// 电话

	public int getID() {
		return ID;
	}

	public String getCodeMachine() {
		return CodeMachine;
	}

	public String getName() {
		return Name;
	}

	public String getSex() {
		return Sex;
	}

	public String getCertificate() {
		return Certificate;
	}

	public String getCertificateNumber() {
		return CertificateNumber;
	}

	public String getPhone() {
		return Phone;
	}
}
