/*
 * Data holder for a fence record with name, point list, type and state fields.
 */
package com.fenvoro.tourist.entity;

/**
 * 我的围栏的Entity
 */
public class SafezoneEntity
{
    /**
     * EPType : 类型
     * loandlastr : 经纬度
     * EPState : 状态
     * ID : 围栏ID
     */

    private String EPType;//类型
    private String EPState;//围栏启用状态
    public int ID;//围栏ID
    /**
     * This public field and the private Loandlastr below are separate values:
     * getLoandLastr/setLoandLastr use this one and getLoandlastr/setLoandlastr use the other, so
     * the letter case of the accessor decides which value is read.
     */
    public String loandlastr;//围栏围起来的点的经纬度（拼接）
    /**
     * Likewise EFNAME and Efname are separate fields, each with its own accessor pair.
     */
    public String EFNAME;//围栏名称
    private String Loandlastr;
    private String Status;//状态
    private String Efname;//围栏名称
    /**
     * Public with no accessor; it starts false.
     */
    public boolean idStatus;

    public String getEFNAME() {
        return EFNAME;
    }

    public void setEFNAME(String EFNAME) {
        this.EFNAME = EFNAME;
    }

    public String getEfname() {
        return Efname;
    }

    public void setEfname(String efname) {
        Efname = efname;
    }

    public String getEPState() {
        return EPState;
    }

    public void setEPState(String EPState) {
        this.EPState = EPState;
    }

    public String getLoandLastr() {
        return loandlastr;
    }

    public void setLoandLastr(String loandLastr) {
        loandlastr = loandLastr;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Reached through getEptype/setEptype rather than through a name matching the field.
     */
    public String getEptype() {
        return EPType;
    }

    public void setEptype(String EPType) {
        this.EPType = EPType;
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
