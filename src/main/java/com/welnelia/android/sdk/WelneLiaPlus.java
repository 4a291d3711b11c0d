package com.welnelia.android.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the SDK: its settings, play() and the P2P sessions of P2PPlayerActivity.
 *
 * The P2P engine behind the sessions is native code outside this project and is not rebuilt
 * here: the session calls are a plain stand-in that serves the stream straight from the HLS
 * server. A session reads its HLS master playlist off the UI thread; until then getPlayerURL
 * returns null. Its qualities are the playlist's variants, with ids from 0 in playlist order.
 */
public class WelneLiaPlus {
	private static final String TAG = "WelneLiaPlus";

	// Streaming types, chosen by the setting "streamingMethod"
	public static final int STREAMING_PROGRESSIVE_DOWNLOAD = 1;
	public static final int STREAMING_LIVE = 2;

	private static WelneLiaPlus instance = null;

	private int streamingType = STREAMING_LIVE;
	private int initialBufferSize = 0;
	private int urgentBufferSize = 0;

	private int lastSessionID = 0;
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();

	/**
	 * A stand-in session: its HLS URL, the variants of its master playlist ({kbps, url} each,
	 * null until read) and the chosen quality (-1 automatic).
	 */
	private static class Session {
		final String hlsURL;
		volatile List<String[]> variants = null;
		volatile int quality = -1;

		Session(String hlsURL) {
			this.hlsURL = hlsURL;
		}
	}

	public static synchronized WelneLiaPlus getInstance() {
		if (instance == null) {
			instance = new WelneLiaPlus();
		}
		return instance;
	}

	public boolean initialize(Context context, int streamingType) {
		setStreamingType(streamingType);
		return true;
	}

	public synchronized void destroy(Context context) {
		sessions.clear();
	}

	public void setInitialBufferSize(int size) {
		initialBufferSize = size;
		Log.d(TAG, "Initial buffer size: " + initialBufferSize);
	}

	public void setUrgentBufferSize(int size) {
		urgentBufferSize = size;
		Log.d(TAG, "Urgent buffer size: " + urgentBufferSize);
	}

	public void setStreamingType(int type) {
		streamingType = type;
		Log.d(TAG, "Streaming type: " + streamingType);
	}

	/**
	 * Opens the player of the streaming type for the content XML at url.
	 * @return 0 when the player was started, -1 when it could not be
	 */
	public int play(Context context, String url) {
		Intent intent;
		if (streamingType == STREAMING_PROGRESSIVE_DOWNLOAD) {
			intent = new Intent(context, P2PPlayerActivity.class);
			intent.putExtra("BASE-DIR", context.getFilesDir().getPath());
		} else {
			intent = new Intent(context, HLSPlayerActivity.class);
		}
		intent.putExtra("CONTENT-URL", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return 0;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No player activity: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * @return the id of the new session, 0 when it could not be created
	 */
	public synchronized int createSession(String contentId, String trackerUrl, String hlsUrl, String manifestUrl) {
		if (hlsUrl == null) {
			return 0;
		}
		final Session session = new Session(hlsUrl);
		lastSessionID++;
		sessions.put(lastSessionID, session);
		new Thread() {
			@Override
			public void run() {
				session.variants = readVariants(session.hlsURL);
			}
		}.start();
		return lastSessionID;
	}

	public synchronized void DeleteSession(int sessionID) {
		sessions.remove(sessionID);
	}

	/**
	 * @return the URL to play: the chosen variant's, the master playlist's when automatic, or
	 * null while the session is not ready
	 */
	public synchronized String getPlayerURL(int sessionID) {
		Session session = sessions.get(sessionID);
		if (session == null || session.variants == null) {
			return null;
		}
		if (session.quality < 0 || session.quality >= session.variants.size()) {
			return session.hlsURL;
		}
		return session.variants.get(session.quality)[1];
	}

	/**
	 * @return "id,kbps|id,kbps..." or null while the session is not ready
	 */
	public synchronized String getQualities(int sessionID) {
		Session session = sessions.get(sessionID);
		if (session == null || session.variants == null) {
			return null;
		}
		StringBuilder qualities = new StringBuilder();
		for (int i = 0; i < session.variants.size(); i++) {
			if (i > 0) {
				qualities.append('|');
			}
			qualities.append(i).append(',').append(session.variants.get(i)[0]);
		}
		return qualities.toString();
	}

	public synchronized int getQuality(int sessionID) {
		Session session = sessions.get(sessionID);
		return session == null ? -1 : session.quality;
	}

	public synchronized void setQuality(int sessionID, int qualityID) {
		Session session = sessions.get(sessionID);
		if (session != null) {
			session.quality = qualityID;
		}
	}

	/**
	 * Reads the variants of an HLS master playlist: each #EXT-X-STREAM-INF line's BANDWIDTH
	 * in kbps, with the URI on the next line. Null when the playlist can't be read.
	 */
	private static List<String[]> readVariants(String playlistURL) {
		try {
			URL base = new URL(playlistURL);
			BufferedReader reader = new BufferedReader(new InputStreamReader(base.openStream(), "UTF-8"));
			List<String[]> variants = new ArrayList<String[]>();
			String kbps = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXT-X-STREAM-INF:")) {
					for (String attribute : line.substring(line.indexOf(':') + 1).split(",")) {
						if (attribute.startsWith("BANDWIDTH=")) {
							kbps = String.valueOf(Long.parseLong(attribute.substring(10)) / 1000);
						}
					}
				} else if (kbps != null && line.length() > 0 && !line.startsWith("#")) {
					variants.add(new String[] { kbps, new URL(base, line).toString() });
					kbps = null;
				}
			}
			reader.close();
			return variants;
		} catch (Exception e) {
			Log.e(TAG, "Could not read the playlist " + playlistURL + ": " + e);
			return null;
		}
	}
}
