/*
 * Drives ContentListActivity under Robolectric and checks the channel list it shows: free
 * channels, then one ad row, then paid channels, under the All and Favourites tabs. Other tests
 * cover a missing network, a list that cannot be fetched, the refresh menu item, and the favourite
 * star. A starred channel must survive a refresh and a new activity, and reading the favourites
 * must leave no cursor from queryFavourites unclosed. Each test builds its activities through
 * helpers inherited from AppTest, and it uses await wherever a result shows up only later.
 */
package com.gardalia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

public class ContentListActivityTest extends AppTest {

	/**
	 * Returns the row's title text, or "ad" when the row has no R.id.title view, so the expected
	 * arrays can mark the ad row's place with that word.
	 */
	private static String title(View row) {
		TextView title = (TextView) row.findViewById(R.id.title);
		return title == null ? "ad" : title.getText().toString();
	}

	@Test
	public void opensWithFreeChannelsOneAdThenPaidChannels() throws Exception {
		ContentListActivity activity = launchList();

		assertEquals("All", activity.getActionBar().getTabAt(0).getText());
		assertEquals("Favourites", activity.getActionBar().getTabAt(1).getText());
		// Two free channels come first, then the ad at index 2, then three paid ones. Nothing here
		// waits, so launchList has to return with the list already filled.
		String[] expected = { "Dancehall Live", "Island News", "ad", "Reggae Classics", "Sound System TV", "Carnival Channel" };
		assertEquals(expected.length, listOf(activity).getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], title(row(activity, i)));
		}
		View first = row(activity, 0);
		assertEquals("Dancehall music around the clock", ((TextView) first.findViewById(R.id.description)).getText().toString());
		// getCreatedFromResId tells which drawable resource the star was built from; a channel
		// that was never starred shows the unfavourite one.
		assertEquals(R.drawable.unfavorite, shadowOf(((ImageView) first.findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutNetworkSaysSoAndListsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means there is no connection. It is set before setup so that the
		// activity already sees it while it is being created.
		shadowOf(cm).setActiveNetworkInfo(null);
		ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class).setup().get();

		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.listingLayout).getVisibility());
	}

	@Test
	public void aListThatCannotBeFetchedSaysSo() throws Exception {
		// The default selector is kept so the finally block can restore it. Without that, later
		// tests in the same JVM would still go through the refusing proxy.
		ProxySelector direct = ProxySelector.getDefault();
		// The way to the server is refused
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			final ContentListActivity activity = Robolectric.buildActivity(ContentListActivity.class).setup().get();
			final TextView status = (TextView) activity.findViewById(R.id.textView1);
			// Waits until the status text is no longer "Loading". A fetch that fails is expected
			// to show the XML parsing error string, not a connection error, and to hide the
			// progress bar.
			await(() -> !"Loading".equals(status.getText().toString()));
			assertEquals(activity.getString(R.string.xml_parsing_error), status.getText().toString());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void refreshFetchesTheListAgain() throws Exception {
		final ContentListActivity activity = launchList();

		// Clicking refresh shows the loading layout at once. The listing comes back once the new
		// fetch ends, again with six rows.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
		await(() -> activity.findViewById(R.id.listingLayout).getVisibility() == View.VISIBLE);
		assertEquals(6, listOf(activity).getCount());
	}

	@Test
	public void starKeepsFavouritesAcrossListingsAndRestarts() throws Exception {
		final ContentListActivity activity = launchList();
		// Row 3 is Reggae Classics, the first paid channel after the ad.
		ImageView star = (ImageView) row(activity, 3).findViewById(R.id.favourite);
		star.performClick();
		assertEquals(R.drawable.favorite, shadowOf(star.getDrawable()).getCreatedFromResId());

		// Tab 1, Favourites, then lists only the starred channel.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		assertEquals(1, listOf(activity).getCount());
		assertEquals("Reggae Classics", title(row(activity, 0)));

		// Toggled off and on again, then listed anew and in a new activity
		star = (ImageView) row(activity, 0).findViewById(R.id.favourite);
		star.performClick();
		assertEquals(R.drawable.unfavorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		// After the second click the star is on again. The refreshed Favourites tab must therefore
		// still hold that one channel, with its Content item flagged as favourite.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		await(() -> activity.findViewById(R.id.listingLayout).getVisibility() == View.VISIBLE);
		assertEquals(1, listOf(activity).getCount());
		assertTrue(((Content) listOf(activity).getItemAtPosition(0)).getIsFavorite());

		// A fresh activity lists Reggae Classics at row 3 again, with its star kept, while row 0
		// has none. The favourite is therefore held outside any one activity.
		ContentListActivity restarted = launchList();
		assertEquals(R.drawable.favorite, shadowOf(((ImageView) row(restarted, 3).findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.unfavorite, shadowOf(((ImageView) row(restarted, 0).findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId());
		// Reading the favourites leaves no cursor open
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			// Each CloseGuard error carries the stack where its resource was opened. A stack that
			// passes through both CursorWindow and queryFavourites means a cursor was left open
			// there.
			String openedAt = Arrays.toString(open.getStackTrace());
			assertFalse(openedAt.contains("CursorWindow") && openedAt.contains("queryFavourites"));
		}
	}
}
