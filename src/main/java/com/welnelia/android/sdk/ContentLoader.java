/*
 * Opens the URL, pull-parses the XML and maps each element name to the last text seen before its
 * end tag, then builds a Content when id and hls are present; the stream is closed whether parsing
 * returns or throws.
 */
package com.welnelia.android.sdk;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches a content XML and reads it into a Content:
 * &lt;content&gt;&lt;id/&gt;&lt;tracker/&gt;&lt;hls/&gt;&lt;manifest/&gt;&lt;/content&gt;
 */
public class ContentLoader {

	public Content getContent(String url) throws IOException, XmlPullParserException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// The text of each element, by element name
			Map<String, String> values = new HashMap<String, String>();
			String text = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.TEXT) {
					text = parser.getText().trim();
				} else if (event == XmlPullParser.END_TAG) {
					// text is not reset between elements, so the closing content tag records the
					// manifest's text and a repeated name keeps its last value.
					values.put(parser.getName(), text);
				}
			}
			if (values.get("id") == null || values.get("hls") == null) {
				throw new XmlPullParserException("Not a content XML: " + url);
			}
			return new Content(values.get("id"), values.get("tracker"), values.get("hls"), values.get("manifest"));
		} finally {
			in.close();
		}
	}
}
