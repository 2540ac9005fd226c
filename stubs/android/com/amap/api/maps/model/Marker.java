// Stand-in for the AMap map SDK's Marker: a point the map keeps, with the object the code hangs on it and its info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public final class Marker {

    private final AMap map;
    private LatLng position;
    private Object object;

    /** Made by AMap.addMarker, from the options as they are at that moment. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Takes the marker (and its open info window) off the map. */
    public void remove() {
        hideInfoWindow();
        map.removeMarker(this);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void setAnimation(Animation animation) {
    }

    /** Nothing is drawn, so an animation has no frames to play. */
    public boolean startAnimation() {
        return false;
    }
}
