// Stand-in for the AMap location SDK's AMapLocationClientOption: how often the client reports.
package com.amap.api.location;

public class AMapLocationClientOption {

    long interval = 2000;

    /**
     * Ignored here, unlike the SDK.
     */
    public void setLocationMode(AMapLocationMode mode) {
    }

    /** Milliseconds between two reports. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
