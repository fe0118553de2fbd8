/*
 * Exception type for the API callbacks that may carry a Volley network response and a network
 * time. Only the NetworkResponse constructor fills response; every other constructor leaves it
 * null and sets only a message or cause.
 */
package com.oblanex.library.api;

import com.android.volley.NetworkResponse;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ApiError extends Exception{
    private long networkTime;

    /** The response code and response data */
    public final NetworkResponse response;

    public ApiError() {
        this.response = null;
    }

    public ApiError(NetworkResponse response) {
        this.response = response;
    }

    public ApiError(String exceptionMessage) {
        super(exceptionMessage);
        this.response = null;
    }

    public ApiError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        this.response = null;
    }

    public ApiError(Throwable cause) {
        super(cause);
        this.response = null;
    }

    // networkTime stays 0 until this is called.
    public void setNetworkTime(long networkTime) {
        this.networkTime = networkTime;
    }

    public long getNetworkTime() {
        return networkTime;
    }
}
