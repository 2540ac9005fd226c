package com.fenvoro.tourist.entity;

/**
 * One trip (route plan) as GetTrip / TourGetTrip return it.
 */
public class RouteListEntity
{
    private int ID;
    private String AddTime;//添加时间
    private String AourName;//团队账号
    private String Content;//行程内容

    public int getID() {
        return ID;
    }

    public String getAddTime() {
        return AddTime;
    }

    public String getAourName() {
        return AourName;
    }

    public String getContent() {
        return Content;
    }
}
