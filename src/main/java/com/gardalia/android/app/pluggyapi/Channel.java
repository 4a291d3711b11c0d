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
	 * Fields are read in order, and a missing key stops the rest. If "logo" is absent, logo, url
	 * and body all stay null.
	 */
	public Channel(JSONObject jObject){
		try{
			id = jObject.getString("id");
			free = jObject.getString("free");
			name = jObject.getString("name");
			logo = jObject.getString("logo");
			url = jObject.getString("url");
			body = jObject.getString("body");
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
