package com.gardalia.android.app.pluggyapi;

import com.gardalia.android.app.R;

/* This is the base class of all API results 
 * All API results will derive from this class
 */

public class APIResult {
	
	//text message of the result
	private String message;
	//Error code. 0: Ok, otherwise it is error
	private int errorCode =0;
	
	/* Get the text message of the result 
	 * @return: text message of the result
	 */
	public String getMessage(){
		return message;
	}
	
	public void setMessage(String msg){
		this.message = msg;
	}
		
	/* Get the error code of the result.
	 * return: the error code, 0: Ok. Otherwise it is being error
	 */
	public int getErrorCode(){
		return errorCode;
	}
	
	/**
	 * Error codes the server returns in errorCode. Only some of them map to a string resource
	 * below.
	 */
	public final static int ERR_OK = 0;
	public final static int ERR_LOGIN_INVALID_PARAMS = 1001;
	public final static int ERR_AUTH_INVALID_TOKEN = 1021;
	public final static int ERR_AUTH_TOKEN_EXPIRED = 1022;
	public final static int ERR_REG_USERNAME_INUSED = 1011;
	public final static int ERR_REG_EMAIL_INUSED = 1012;
	public final static int ERR_CHANNEL_INVALID_CHANNEL_ID = 2001;
	public final static int ERR_PAYMENT_SUBS_EXPIRED = 3001;	
	public final static int ERR_PAYMENT_INVALID_PURCHASED_TYPE = 3002;
	public final static int ERR_PAYMENT_INVALID_SKU = 3011;
	public final static int ERR_PAYMENT_INVALID_TOKEN = 3012;
	public final static int ERR_REG_INVALID_PARAMS = 1013;
	
	/**
	 * Returns 0 both for ERR_OK and for any code without a message, such as 1021 or 3001. Callers
	 * must treat 0 as "no resource".
	 */
	public static int getErrorMessageResourceId(int errorCode){
		switch(errorCode){
		case ERR_OK:
			return 0;
		case ERR_LOGIN_INVALID_PARAMS:
			return R.string.err_auth_invalid_params;
		case ERR_REG_USERNAME_INUSED:
			return R.string.err_reg_username_inused;
		case ERR_REG_EMAIL_INUSED:
			return R.string.err_reg_email_inused;
		case ERR_REG_INVALID_PARAMS:
			return R.string.err_reg_invalid_params;
		default:
			return 0;
		}
	}
}
