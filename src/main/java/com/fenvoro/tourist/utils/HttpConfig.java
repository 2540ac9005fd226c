/*
 * Holds the service base address and the fixed string literals for each remote operation the app
 * uses. The base address is read from the tourist.ws system property when the class is first
 * loaded, and a built-in address is used when the property is absent, so setting the property
 * after that point has no effect. Every other field is a compile-time constant, which the Java
 * compiler copies into calling classes, so a changed value only reaches callers that are
 * recompiled.
 */
package com.fenvoro.tourist.utils;

/**
 * 与服务器的交互数据的功能类
 *
 */
public class HttpConfig {
    /**
     * 服务器的地址
     */
    public static final String WS_ADDR = System.getProperty("tourist.ws", "http://api.service.example:8085/Services/");
    /**
     * Callers get the literal, not the constant name. Renaming a constant is harmless, but editing
     * a value changes the string for every caller.
     */
    public static final String APK_CHECK_UPDATE = "ApkCheckUpdate";
    public static final String SET_TRIP = "CrateTrip";
    public static final String DEL_TRIP = "DeleTrip";  //删除行程
    public static final String DEL_ALL_TRIP = "DeleAllTrip";  //删除所有行程
    public static final String SET_WHITELIST_NAME = "SetWhiteListName"; //增加手表亲情号或者短号并且修改名字
    /**
     * Counterpart of SET_WHITELIST_NAME. The two values differ only by that Name suffix, so a slip
     * between them still compiles and gives the other string.
     */
    public static final String SET_WHITELIST = "SetWhiteList";
    public static final String GET_WHITELIST_NAME = "GetWhiteListName"; // 获取亲情号以及对应姓名
    public static final String GET_WHITELIST = "GetWhiteList"; //获取白名单信息


    public static final String GET_TOUR_TRIP = "GetTrip"; //根据设备TSN号获取跟随者团队信息
    public static final String GET_TOUR_MODES = "GetTourTerminalDetailState";
    public static final String SET_TRIP_WORK_MODE = "SetTripWorkingMode"; //设置设备在团队的工作模式
    public static final String GET_ALARM_MSG = "GetAlarm4MNewForAour"; //获取消息详细
    public static final String SET_TEAM_GPS = "SetTeamHandGps"; // 设置高频率行程
    public static final String DEL_TEAM = "DelGrpTeam";  //团队解散

    public static final String AOUR_MEMBER_PWD = "AourMemberPassword"; //获取游客端密码
    public static final String AOUR_MEMBER_LIST = "AourMemberList"; //获取家人信息列表
    public static final String SAVE_TOUR_GUARDIAN = "NewsTripSOSPhone"; //创建行程SOS号码
    public static final String SAVE_TOUR_GUARDIAN_NAME = "SetTripSosName"; //创建行程SOS号码,备注名
    public static final String GET_TOUR_GUARDIAN = "GetSosTourByTSN"; // 获取行程紧急联系人
    public static final String GET_TOUR_GUARDIAN_NAME = "GetSosTourName"; // 获取行程紧急联系人,备注名
    public static final String GET_TOUR_INTERVAL = "GetTourUploadingIntervalByTSN"; //获取行程的间隔时间
    public static final String UPDATE_UP_INTERVAL = "UpdateUploadingIntervalByTrip"; //修改行程的间隔时间


    /**
     * GET_TSN_MEMBER and GET_TOUR_MEMBER are distinct literals that differ only in their last
     * word, so pick by the value rather than by the similar names.
     */
    public static final String GET_TSN_MEMBER = "GetMemberForTsn";  // 获取团队成员列表
    public static final String GET_TOUR_MEMBER = "GetMemberForTour"; // 获取行程成员列表
    public static final String UPDATE_VISITORS_MEMBER = "TourUpdateMember";
    public static final String ADD_VISITORS_MEMBER = "AddAourMember";
    public static final String DEL_TOUR_MEMBER = "DelAourMember";  //删除游客

    public static final String SET_SOS_CALL = "SetSOSPostCall";   //  保存sos通知手机列表
    public static final String GET_SOS_CALL = "GetSOSPostCall";   //  获取sos通知成员列表
    public static final String GET_BATTERY_CODE = "GetBatteryBytsnCode";   // 根据TSN号获取电量数据

    public static final String GET_FENCE_NOW = "GetElectronicFenceNow";   // 获取当前电子围笼数据
    public static final String GET_LOCATION = "GetLoactionLastNyTsn"; // 获取定位位置

    public static final String GET_FENCE_LIST = "GetElectronicFenceList";   // 获取电子围笼响应列表
    public static final String UPDATE_TOUR_FENCE = "UpdateRailAllAour";
    public static final String GET_TERMINAL_VIEW_LIST = "GettTerminalViewList";  // 获取工作人员列表
    public static final String GET_ROUTE = "TourGetTrajectoryLocation";  //  获取历史定位列表
    public static final String WATCH_LOCATE_CMD = "TourHandGPS";   //  定时精准定位
    public static final String SET_TRIP_CLOSE_WATCH = "SetTripCloseWatch";   //  调取手表锁屏接口
}
