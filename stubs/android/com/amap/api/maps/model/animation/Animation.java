// Stand-in for the AMap map SDK's marker Animation (nothing is drawn, so nothing plays).
package com.amap.api.maps.model.animation;

public abstract class Animation {

    public void setDuration(long duration) {
    }

    public void setAnimationListener(AnimationListener listener) {
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
