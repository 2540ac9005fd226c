// Stand-in for the AMap map SDK's marker ScaleAnimation (nothing is drawn, so nothing plays).
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
