package com.fenvoro.tourist.bean;

/**
 * One track as GetTrajectoryLocation / TourGetTrajectoryLocation return it.
 */
public class RouteEntity {
	/**
	 * Read-only: only getters, so nothing in this class changes a value once set.
	 */
	private String Coordinates;// "lng,lat;lng,lat;..."
	private String StartTime;// 开始时间
	private String EndTime;// 结束时间
	private String ElapsedTime;// 用时

	public String getCoordinates() {
		return Coordinates;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public String getElapsedTime() {
		return ElapsedTime;
	}
}
