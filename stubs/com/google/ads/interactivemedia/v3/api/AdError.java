// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service that is not rebuilt here:
// an ad error: its type, a code (the HTTP status of the ad tag, or 0) and a message.
package com.google.ads.interactivemedia.v3.api;

public final class AdError {
    public enum AdErrorType { LOAD, PLAY }

    private final AdErrorType errorType;
    private final int errorCode;
    private final String message;

    AdError(AdErrorType errorType, int errorCode, String message) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.message = message;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
