package com.welnelia.android.sdk;

/**
 * The streaming information of one content, as read from its content XML by ContentLoader.
 */
public class Content {
	private String contentID;
	private String p2pTrackerURL;
	private String hlsServerURL;
	private String p2pManifestURL;

	Content(String contentID, String p2pTrackerURL, String hlsServerURL, String p2pManifestURL) {
		this.contentID = contentID;
		this.p2pTrackerURL = p2pTrackerURL;
		this.hlsServerURL = hlsServerURL;
		this.p2pManifestURL = p2pManifestURL;
	}

	public String getContentID() {
		return contentID;
	}

	public String getP2pTrackerURL() {
		return p2pTrackerURL;
	}

	public String getHlsServerURL() {
		return hlsServerURL;
	}

	public String getP2pManifestURL() {
		return p2pManifestURL;
	}
}
