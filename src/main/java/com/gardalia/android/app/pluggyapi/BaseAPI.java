/*
 * Joins a fixed base URL with the function path each subclass sets, and counts retries per
 * instance.
 */
package com.gardalia.android.app.pluggyapi;

public abstract class BaseAPI {
	private static final String baseURL = "https://service.example/api/";
	private String function = "";
	private int maxNumTries = 3;
	private int numTries = 0;
	
	protected void setFunction(String function){
		this.function = function;
	}
	
	
	protected String getURL(){
		return baseURL + function;
	}
	
	protected void setMaxNumTries(int num){
		maxNumTries = num;
	}
	
	/**
	 * Reruns doAPI on this same instance, so the same params are resent. With the default limit of
	 * 3, a call can run 4 times before false is returned.
	 */
	protected boolean checkAndRetry(){		
		if (numTries < maxNumTries){
			doAPI();
			numTries ++;
			return true;
		}
		//Reached maxNumTries times, and should make doAPI() fail
		return false;
	}
	
	public abstract void doAPI();
}
