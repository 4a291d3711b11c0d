/*
 * Holds one listing entry as a serializable value object: id, name, description, stream and
 * thumbnail URLs, view count, paid flag, type and favourite flag. Every field starts at a default
 * (null, -1 views, channel type, unpaid, not favourite) until a constructor or setter fills it. A
 * single shared instance of the ads type serves as the placeholder row for ads.
 */
package com.gardalia.android.app;

import android.util.Log;

import java.io.Serializable;

public class Content implements Serializable{
	/**
	 * Fixed so serialized instances stay readable; changing it makes earlier serialized objects
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -8223543811162763253L;
	// Type definition for content
	public static final short TYPE_CHANNEL = 0;
	public static final short TYPE_ADS = 1; 
	
	// Attributes with default value (invalid)
	private String contentId = null;
	private String contentName = null;
	private String contentDesc = null;
	private String streamURL = null;
	private int contentViews = -1;
	private String contentThumb = null;
	/**
	 * Kept as an int flag; the listing screen treats the value 1 as a paid channel that needs
	 * login.
	 */
	private int isPaid = 0;
	private int contentType = TYPE_CHANNEL;
	private boolean isFav = false;
	
	// Shared ads placeholder, only instantiated once
	private static Content adsContent = null;
	
	// Default constructor
	public Content() {
		// build the object of the default values
	}
	
	/**
	 * Paid flag, type and favourite flag are not parameters; they are reset to the same values as
	 * the defaults and must be set through setters afterwards.
	 */
	public Content(String contentId, String contentName, String contentDesc, String streamURL, 
			int contentViews, String thumb) {
		
		this.contentId = contentId;
		this.contentName = contentName;
		this.contentDesc = contentDesc;
		this.streamURL = streamURL;
		this.contentViews = contentViews;
		this.contentThumb = thumb;
		this.isPaid = 0;
		this.contentType = Content.TYPE_CHANNEL;
		this.isFav = false;
	}
	
	/**
	 * Created on the first call and the same object returned after that, so any setter called on
	 * it changes every ads row that uses it.
	 */
	public static Content getAdsContent() {
		if (adsContent == null) {
			adsContent = new Content();
			adsContent.setContentType(Content.TYPE_ADS);
			adsContent.setContentName("Ads goes here :)");
		}
		
		return adsContent;
	}
	
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String id) {
		this.contentId = id;
	}
	
	public String getContentName() {
		return contentName;
	}
	public void setContentName(String name) {
		this.contentName = name;
	}
	
	/**
	 * Returns an empty string in place of null, so the adapter can pass it straight to
	 * Html.fromHtml; the other getters may still return null.
	 */
	public String getContentDesc() {
		if (contentDesc == null)
			return "";
		
		return contentDesc;
	}
	public void setContentDesc(String desc) {
		this.contentDesc = desc;
	}
	
	public String getStreamURL() {
		return streamURL;
	}
	public void setStreamUrl(String url) {
		this.streamURL = url;
	}
	
	public int getContentViews() {
		return contentViews;
	}
	public void setContentViews(int views) {
		this.contentViews = views;
	}
	
	public String getThumbURL() {
		return contentThumb;
	}
	public void setThumbURL(String url) {
		this.contentThumb = url;
	}
	
	public int getIsPaidChannel() {
		return isPaid;
	}
	public void setIsPaidChannel(int isPaid) {
		this.isPaid = isPaid;
	}
	
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int type) {
		this.contentType = type;
	}
	
	public boolean getIsFavorite() {
		return isFav;
	}
	public void setIsFavorite(boolean isFav) {
		this.isFav = isFav;
	}
	
	/**
	 * The base type reports "none"; ContentLive overrides it to "live".
	 */
	public String getType() {
		return "none";
	}
	
	/**
	 * Logs only id, name, description, views and stream URL under the tag "Content"; thumbnail,
	 * paid, type and favourite are left out.
	 */
	public void printDebug() {
		Log.d("Content", "Content ID    = " + contentId);
		Log.d("Content", "Content Name  = " + contentName);
		Log.d("Content", "Content Desc  = " + contentDesc);
		Log.d("Content", "Content Views = " + contentViews);
		Log.d("Content", "Content URL   = " + streamURL);
	}
}
