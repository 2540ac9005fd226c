package com.fenvoro.tourist.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 已知一串轨迹坐标, 查询距离 point 最近的坐标
 * 计算结果如下, 开发者拿计算结果使用
 * <ul> <strong>结果处理例子</strong> </ul>
 * <li> 1.&nbsp;Pair&lt;Integer, LatLng>&nbsp;result </li>
 * <li> 2.&nbsp;if ( result &nbsp;!=&nbsp; null) </li>
 * <li> 3.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;int index = result.first &nbsp;&nbsp;&nbsp;&nbsp; // 上一点的坐标下标 </li>
 * <li> 4.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;LatLng  shortestPoint = result.second &nbsp; // 最近点的坐标 </li>
 * <li> 5. </li>
 * <li> 6.&nbsp;}&nbsp;else&nbsp;{ </li>
 * <li> 7.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp// 轨迹中不含 point 且少于两个点 </li>
 * <li> 8.&nbsp;} </li>
 * <ul> <strong>计算结果解析</strong></ul>
 * <li> Pair.first : 坐标索引 <br> 0 &lt;= first &lt; list.size()</li>
 * <li> Pair.second : <br> LatLng : 最近点的坐标 <br> 1. 是传入 LatLng 的时候, 表明 轨迹上有该点 <br>
 * 2. 否则是轨迹某一段线段上离 point 最近的点</li>
 */

// 已知一串轨迹坐标，查询距离最近的坐标
public class PointsUtil {

    /**
     * If the track contains point exactly, returns that index and point. Otherwise returns the
     * start index of the nearest segment and the closest spot on it. Returns null for fewer than
     * two points.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> list, LatLng point) {
        List<DPoint> dPoints = new ArrayList<>();
        int i = 0;
        for (LatLng latLng : list) {
            // Latitude becomes x and longitude y, so the distances below are planar in degrees,
            // not metres.
            dPoints.add(new DPoint(latLng.latitude, latLng.longitude));
            if (latLng.equals(point)) {
                return new Pair<>(i, point);
            }
            i++;
        }
        Pair<Integer, DPoint> dPoint = calShortestDistancePoint(dPoints, new DPoint(point.latitude, point.longitude));
        if (dPoint != null) {
            // Converting back relies on the same mapping, x to latitude and y to longitude.
            return new Pair<>(dPoint.first, new LatLng(dPoint.second.x, dPoint.second.y));
        }
        return null;
    }

    /**
     * Needs at least two points and returns null otherwise. The returned index is the segment's
     * start point, in the range 0 to size-2.
     */
    public static Pair<Integer, DPoint> calShortestDistancePoint(List<DPoint> list, DPoint point) {
        int len = list.size();
        if (len >= 2) {
            Pair<Integer, DPoint> minIndexPoint = null;
            // 计算 垂直距离
            double minDis = 0;
            DPoint FA = null;
            DPoint FB = null;
            DPoint FP = point;

            for (int i = 0; i < list.size() - 1; i++) {
                // 第一段以首点为 A, 之后每段以上一段的 B 为 A
                if (i == 0) {
                    FA = list.get(i);
                    // 已经存在的点
                    if (FA.equals(point)) {
                        minIndexPoint = new Pair<>(i, point);
                        break;
                    }
                } else {
                    FA = FB;
                }
                FB = list.get(i + 1);
                // 已经存在的点
                if (FB.equals(point)) {
                    minIndexPoint = new Pair<>(i + 1, point);
                    break;
                }

                // 计算到每两点之间的距离, 找出最小距离
                Pair<Double, DPoint> dis = pointToSegDist(FP.x, FP.y, FA.x, FA.y, FB.x, FB.y);
                if (minIndexPoint == null) {
                    // 初始第一个赋值
                    minDis = dis.first;
                    minIndexPoint = new Pair<>(i, dis.second);
                } else {
                    // Strict comparison, so on equal distances the earlier segment wins.
                    if (minDis > dis.first) {
                        minDis = dis.first;
                        minIndexPoint = new Pair<>(i, dis.second);
                    }
                }
            }
            return minIndexPoint;
        }
        return null;
    }

    /**
     * 计算点到线段的最短距离
     *
     * @param Px  x
     * @param Py  y
     * @param Sx1 线段A点x
     * @param Sy1 线段A点y
     * @param Sx2 线段B点x
     * @param Sy2 线段B点y
     * @return 最短距离及线段上最近的点
     */
    private static Pair<Double, DPoint> pointToSegDist(double Px, double Py, double Sx1, double Sy1, double Sx2, double Sy2) {
        // Dot product of AB and AP. Example: A=(0,0), B=(4,0), P=(2,3) gives cross 8 and d2 16. So
        // r=0.5, the foot is (2,0) and the distance is 3.
        double cross = (Sx2 - Sx1) * (Px - Sx1) + (Sy2 - Sy1) * (Py - Sy1);
        // 直线上的距离
        Pair<Double, DPoint> dis;
        // The projection falls at or before A, so A is nearest. A zero-length segment also gives 0
        // and lands here, so d2 is never 0 below.
        if (cross <= 0) {
            dis = new Pair<>(Math.sqrt((Px - Sx1) * (Px - Sx1) + (Py - Sy1) * (Py - Sy1)), new DPoint(Sx1, Sy1));
        } else {
            double d2 = (Sx2 - Sx1) * (Sx2 - Sx1) + (Sy2 - Sy1) * (Sy2 - Sy1);
            // The projection lies at or past B, so B is nearest.
            if (cross >= d2) {
                dis = new Pair<>(Math.sqrt((Px - Sx2) * (Px - Sx2) + (Py - Sy2) * (Py - Sy2)), new DPoint(Sx2, Sy2));
            } else {
                double r = cross / d2;
                double px = Sx1 + (Sx2 - Sx1) * r;
                double py = Sy1 + (Sy2 - Sy1) * r;
                dis = new Pair<>(Math.sqrt((Px - px) * (Px - px) + (py - Py) * (py - Py)), new DPoint(px, py));
            }
        }
        return dis;
    }

    /**
     * Built from LatLng, x holds latitude and y holds longitude.
     */
    public static class DPoint {
        public double x;
        public double y;

        public DPoint() {
        }

        public DPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
