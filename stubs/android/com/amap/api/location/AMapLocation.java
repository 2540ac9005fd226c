// Stand-in for the AMap location SDK's AMapLocation: a position of the phone, or the error why there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 when the position is good. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The error as the old LocationManagerProxy API gives it. */
    public AMapLocException getAMapException() {
        return new AMapLocException(errorCode, errorInfo);
    }
}
