/*
 * Live-type Content: same fields and constructors as Content, but getType reports "live" instead
 * of "none".
 */
package com.gardalia.android.app;

/**
 * Content of the live type
 */
public class ContentLive extends Content {
	private static final long serialVersionUID = -8985679398157349689L;

	public ContentLive() {
	}
	
	public ContentLive(String id, String name, String desc, 
			String streamURL, int views, String thumb) {
		
		super(id, name, desc, streamURL, views, thumb);
	}
	
	@Override
	public String getType() {
		return "live";
	}
}
