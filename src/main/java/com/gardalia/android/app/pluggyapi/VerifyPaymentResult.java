/*
 * Payment verification reply, adding an integer googleCode to APIResult's fields.
 */
package com.gardalia.android.app.pluggyapi;

public class VerifyPaymentResult extends APIResult{

    private int googleCode;

    public int getGoogleCode(){
        return googleCode;
    }
}
