/*
 * Reply of GetChannelURLAPI: the base message and error code plus one url.
 */
package com.gardalia.android.app.pluggyapi;

public class ChannelURLResult extends APIResult {	
	private String url;

	public String getUrl() {
		return url;
	}
}
