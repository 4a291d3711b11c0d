/*
 * Holds the fields a login reply carries beyond the base message and error code. Jackson fills
 * them through the setters when AuthAPI reads the JSON reply, so the setter names set the JSON
 * keys, e.g. setSubscribed_expiration binds "subscribed_expiration". Every value is kept as a
 * string.
 */
package com.gardalia.android.app.pluggyapi;

import java.io.Serializable;

/* This class is to store login result */
public class AuthResult extends APIResult implements Serializable{	
	
	private String authToken;
	private String subscribed;
	private String subscribed_expiration;
	private String devicePermitted;	
	
	public String getSubscribed_expiration() {
		return subscribed_expiration;
	}
	public void setSubscribed_expiration(String subscribed_expiration) {
		this.subscribed_expiration = subscribed_expiration;
	}
	public String getDevicePermitted() {
		return devicePermitted;
	}
	public void setDevicePermitted(String devicePermitted) {
		this.devicePermitted = devicePermitted;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public String getSubscribed() {
		return subscribed;
	}
	public void setSubscribed(String subscribed) {
		this.subscribed = subscribed;
	}
	public String getAuthToken(){
		return authToken;
	}
}
