/*
 * Holds one account record as four plain fields (a tsn, a related tsn, a password and an int
 * online status), each read and written through a matching getter and setter with no checks.
 */
package com.fenvoro.tourist.bean;

public class AccountEntity {
    
    private String Tsn;
    private String RelationTsn;
    private String PassWord;
    private int OnlineStatus;
	public String getTsn() {
		return Tsn;
	}
	public void setTsn(String tsn) {
		Tsn = tsn;
	}
	public String getRelationTsn() {
		return RelationTsn;
	}
	public void setRelationTsn(String relationTsn) {
		RelationTsn = relationTsn;
	}
	public String getPassWord() {
		return PassWord;
	}
	public void setPassWord(String passWord) {
		PassWord = passWord;
	}
	public int getOnlineStatus() {
		return OnlineStatus;
	}
	public void setOnlineStatus(int onlineStatus) {
		OnlineStatus = onlineStatus;
	}

    
}
