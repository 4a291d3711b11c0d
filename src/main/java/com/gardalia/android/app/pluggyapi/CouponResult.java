package com.gardalia.android.app.pluggyapi;

/**
 * Reply of payment/verify for a coupon: the error code and the server's message.
 */
public class CouponResult extends APIResult {
}
