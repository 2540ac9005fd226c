// Stand-in for the AMap map SDK's MyLocationStyle: how the phone's own position is drawn (nothing is drawn here).
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }
}
