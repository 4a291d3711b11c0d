package com.gardalia.android.app.util;

/**
 * The store's answer to an in-app billing request: its response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
