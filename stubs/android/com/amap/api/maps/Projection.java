// Stand-in for the AMap map SDK's Projection: the part of the map the MapView shows, from the camera and the view's size.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        MapView view = map.mapView;
        LatLng southwest = map.fromScreen(0, view.getHeight());
        LatLng northeast = map.fromScreen(view.getWidth(), 0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
