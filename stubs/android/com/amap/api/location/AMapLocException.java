// Stand-in for the old AMap location API's error of a location: code (0 when good) and message.
package com.amap.api.location;

public class AMapLocException {

    private final int errorCode;
    private final String errorMessage;

    AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
