package com.gardalia.android.app.pluggyapi;

import org.json.JSONObject;

/* This class store the information about Channel */
public class Channel {
	private String id;
	private String free;
	private String name;
	private String logo;
	private String url;
	private String body;
	
	/**
	 * Each field is read on its own, so a missing key leaves only that field null. If "logo" is
	 * absent, logo stays null and url and body are still read.
	 */
	public Channel(JSONObject jObject){
		try{
			id = jObject.optString("id", null);
			free = jObject.optString("free", null);
			name = jObject.optString("name", null);
			logo = jObject.optString("logo", null);
			url = jObject.optString("url", null);
			body = jObject.optString("body", null);
		}catch(Exception e){}
	}
	
	public String getId(){
		return id;
	}
	
	public String getFree(){
		return free;
	}
	
	public String getName(){
		return name;
	}
	
	public String getLogo(){
		return logo;
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getBody(){
		return body;
	}
}
