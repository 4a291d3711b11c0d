/*
 * Checks PrefActivity. Changing the streaming method or a buffer size passes the value to the SDK
 * straight away, as the last log line under the WelneLiaPlus tag shows. Choosing progressive
 * download makes the next channel open in P2PPlayerActivity with the files directory as BASE-DIR.
 * Saved values are passed again when the list activity starts, and buffer sizes that are empty or
 * not numbers are logged as 0. The about item opens AboutActivity with the about text.
 */
package com.gardalia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.android.sdk.P2PPlayerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AppTest {

	/**
	 * Returns the newest entry under the SDK's tag. With no entry at all, get(-1) throws and fails
	 * the test.
	 */
	private static String lastSdkLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WelneLiaPlus");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void settingsGoToTheSdkAtOnceAndChooseThePlayer() throws Exception {
		ContentListActivity list = launchList();
		shadowOf(list).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(list).getNextStartedActivity();
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		ListPreference method = (ListPreference) settings.getPreferenceScreen().findPreference("streamingMethod");
		assertEquals("Current value is HTTP Live Streaming", method.getSummary().toString());

		// HTTP Progressive Download is logged as streaming type 1, and that choice is what later
		// sends the tap to the P2P player.
		method.setValue("HTTP Progressive Download");
		assertEquals("Streaming type: 1", lastSdkLog());
		((EditTextPreference) settings.getPreferenceScreen().findPreference("initBuffer")).setText("20");
		assertEquals("Initial buffer size: 20", lastSdkLog());
		((EditTextPreference) settings.getPreferenceScreen().findPreference("urgentBuffer")).setText("3");
		assertEquals("Urgent buffer size: 3", lastSdkLog());

		// The next channel played opens the P2P player
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		listOf(list).performItemClick(row(list, 0), 0, 0);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(P2PPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), player.getStringExtra("BASE-DIR"));

		// and the saved settings reach the SDK when the app starts again
		ShadowLog.reset();
		launchList();
		assertEquals("Streaming type: 1", lastSdkLog());
	}

	@Test
	public void aBufferSizeThatIsNoNumberCountsAsNone() throws Exception {
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
		((EditTextPreference) settings.getPreferenceScreen().findPreference("initBuffer")).setText("");
		// An empty text is logged as 0 rather than failing to parse, and "fast" below is logged as
		// 0 too.
		assertEquals("Initial buffer size: 0", lastSdkLog());
		((EditTextPreference) settings.getPreferenceScreen().findPreference("urgentBuffer")).setText("fast");
		assertEquals("Urgent buffer size: 0", lastSdkLog());

		// and the app still starts with them
		assertFalse(launchList().isFinishing());
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		ContentListActivity list = launchList();
		shadowOf(list).clickMenuItem(R.id.about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The about text is the first child of the content frame, which is the view the activity
		// set as its content.
		assertEquals(about.getString(R.string.about_text), ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}
}
