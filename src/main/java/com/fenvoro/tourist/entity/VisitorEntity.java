/*
 * Describes one visit request that pairs a requester with the terminal being viewed, holding the
 * name, the numbers, the online flag and the last location time as strings.
 */
package com.fenvoro.tourist.entity;

public class VisitorEntity
{
    private int Id;
    private String AourMember;//请求人号码
    private String AourTsn;//GPS号码
    private String Tsn;//被访问人号码
    private String Name;//被访问人姓名
    private String IsOnline;//被访问人是否在线
    private String lastLocTime;//终端最后定位时间

    /**
     * The only constructor takes the visited person's name and number, while Id stays 0 and the
     * other strings stay null until their setters run. There is no no-argument constructor, so
     * every instance needs both values up front.
     */
    public VisitorEntity(String name, String tsn) {
        Name = name;
        Tsn = tsn;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getAourMember() {
        return AourMember;
    }

    public void setAourMember(String aourMember) {
        AourMember = aourMember;
    }

    public String getAourTsn() {
        return AourTsn;
    }

    public void setAourTsn(String aourTsn) {
        AourTsn = aourTsn;
    }

    public String getTsn() {
        return Tsn;
    }

    public void setTsn(String tsn) {
        Tsn = tsn;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(String isOnline) {
        IsOnline = isOnline;
    }

    public String getLastLocTime() {
        return lastLocTime;
    }

    public void setLastLocTime(String lastLocTime) {
        this.lastLocTime = lastLocTime;
    }
}
