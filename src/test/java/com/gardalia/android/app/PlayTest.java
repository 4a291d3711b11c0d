/*
 * Checks how a tapped channel reaches playback. A free row starts the SDK's HLSPlayerActivity with
 * the content URL, the ad row shows a toast, and paid rows ask for login, subscription renewal or
 * a new login, depending on the account. The player tests drive HLSPlayerActivity and
 * P2PPlayerActivity directly with a CONTENT-URL extra. They fake the creation of the video surface
 * and track each ShadowMediaPlayer made, covering play and stop, quality switching, release of old
 * players, error display and exit on network loss. WelneLiaPlus sessions are checked through
 * getPlayerURL and getQualities, and CustomPlayerActivity through its VideoView.
 */
package com.gardalia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardalia.android.app.pluggyapi.AuthResult;
import com.welnelia.android.sdk.HLSPlayerActivity;
import com.welnelia.android.sdk.P2PPlayerActivity;
import com.welnelia.android.sdk.WelneLiaPlus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayTest extends AppTest {
	private static final String CONTENT_1 = "https://service.example/content/1.xml";
	private static final String HLS_1 = "https://service.example/hls/1/master.m3u8";

	/**
	 * Clears earlier records of started activities so that awaitPlayerStarted sees only what this
	 * tap starts. The position is passed both as the list position and as the row id.
	 */
	private static void tap(ContentListActivity list, int position) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		listOf(list).performItemClick(row(list, position), position, position);
	}

	/**
	 * Waits with peek so that the check does not consume the intent, and then takes it.
	 */
	private static Intent awaitPlayerStarted() throws InterruptedException {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static AlertDialog awaitDialog() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** What the device does once the player's video surface exists. */
	private static void createSurface(Activity player) {
		// Robolectric's fake holder does not announce the surface on its own, so each callback the
		// activity registered on it is told here. Calling this a second time mimics a return from
		// the background.
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.video_surface);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private static Intent playerIntent(Class<?> player, String contentUrl) {
		return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("CONTENT-URL", contentUrl);
	}

	/** The media players created from now on, each refusing a call that its state does not allow, as a device does. */
	private static List<ShadowMediaPlayer> mediaPlayers() {
		// The listener records only players created after this call, in the order the code under
		// test makes them.
		final List<ShadowMediaPlayer> created = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			// With ASSERT, a call made in a state that does not allow it fails the test instead of
			// being ignored.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			created.add(shadow);
		});
		// The HLS master URL gets media info of 60000 ms length and 0 ms preparation delay,
		// because the shadow player plays only data sources it has media info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HLS_1), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return created;
	}

	@Test
	public void aFreeChannelOpensTheSdkPlayerWithItsContent() throws Exception {
		// Row 0 is a free channel, so no login is needed, and the SDK's HLS player receives the
		// channel's content XML URL.
		tap(launchList(), 0);
		Intent player = awaitPlayerStarted();
		assertEquals(HLSPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(CONTENT_1, player.getStringExtra("CONTENT-URL"));
	}

	@Test
	public void aPaidChannelAsksToLogInAndTheAdRowToasts() throws Exception {
		ContentListActivity list = launchList();
		// While logged out, row 2 is the ad row, and tapping it only shows a toast.
		tap(list, 2);
		assertEquals("ads will be shown - but that is the future!", ShadowToast.getTextOfLatestToast());

		// Row 3 is a paid channel. With no login, the dialog's positive button leads to
		// LoginActivity.
		tap(list, 3);
		AlertDialog dialog = awaitDialog();
		assertEquals(list.getString(R.string.play_video_msg_require_login), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click handler's work runs on the main looper; idling it lets the start request be
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredSubscriptionOffersRenewalOnTheAccountScreen() throws Exception {
		String userName = newUserName();
		ContentListActivity list = launchList();
		// After login the ad row is gone, so row 2 is the first paid channel. The new account's
		// subscription state makes the app offer renewal, and the renewal button opens
		// UserInfoActivity for that user.
		deliverLogin(list, userName, registerAndLogin(userName));
		tap(list, 2);
		AlertDialog dialog = awaitDialog();
		assertEquals(list.getString(R.string.dlg_renew_subscrible_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent account = shadowOf(list).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(userName, account.getStringExtra("userName"));
	}

	@Test
	public void aRejectedTokenAsksToLogInAgain() throws Exception {
		String userName = newUserName();
		AuthResult auth = registerAndLogin(userName);
		// The token is replaced after registering, so the app holds a token the server never
		// issued. Tapping a paid channel then shows a toast asking to log in again.
		auth.setAuthToken("no-such-token");
		ContentListActivity list = launchList();
		deliverLogin(list, userName, auth);
		tap(list, 2);
		await(() -> "Please try to relogin!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hlsPlayerPlaysTheHlsStreamAndStopsAndPlaysAgain() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HLS_1), new ShadowMediaPlayer.MediaInfo(60000, 0));
		HLSPlayerActivity player = Robolectric.buildActivity(HLSPlayerActivity.class, playerIntent(HLSPlayerActivity.class, CONTENT_1)).setup().get();
		createSurface(player);
		final View play = player.findViewById(R.id.video_play);
		final View stop = player.findViewById(R.id.video_stop);
		// An enabled stop button marks playback as under way. Play stays disabled until stop is
		// pressed, and the two buttons swap after each click.
		await(stop::isEnabled);
		assertFalse(play.isEnabled());

		stop.performClick();
		assertTrue(play.isEnabled());
		assertFalse(stop.isEnabled());
		play.performClick();
		await(stop::isEnabled);
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void hlsPlayerReleasesItsMediaPlayerOnANewSurfaceAndAfterAnError() throws Exception {
		final List<ShadowMediaPlayer> players = mediaPlayers();
		ActivityController<HLSPlayerActivity> controller = Robolectric.buildActivity(HLSPlayerActivity.class, playerIntent(HLSPlayerActivity.class, CONTENT_1)).setup();
		createSurface(controller.get());
		await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

		// Back from the background, the surface is created anew
		createSurface(controller.get());
		await(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
		// The first player has reached END, so it was released and not left running beside the
		// second one.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// An error from the current player finishes the activity. Its END state is checked after
		// destroy, once the activity's teardown has run.
		players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void playersShowWhyContentCannotBeRead() throws Exception {
		// Two failing cases for each kind of player. The first is a content URL for channel 99,
		// which is expected to show the connection error. The second is the HLS playlist URL
		// passed as content; its body is not content XML, so it is expected to show the parsing
		// error.
		String[][] cases = {
				{ "https://service.example/content/99.xml", RuntimeEnvironment.getApplication().getString(R.string.connection_error) },
				{ HLS_1, RuntimeEnvironment.getApplication().getString(R.string.xml_parsing_error) } };
		for (Class<? extends Activity> kind : List.of(HLSPlayerActivity.class, P2PPlayerActivity.class)) {
			for (String[] failing : cases) {
				Intent intent = playerIntent(kind, failing[0]).putExtra("BASE-DIR", RuntimeEnvironment.getApplication().getFilesDir().getPath());
				final Activity player = Robolectric.buildActivity(kind, intent).setup().get();
				await(() -> player.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
				assertEquals(failing[1], ((TextView) player.findViewById(R.id.errorBox)).getText().toString());
				// and the video still takes a touch
				player.findViewById(R.id.video_surface).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				// Back ends this player before the next case builds another one.
				player.onBackPressed();
			}
		}
	}

	@Test
	public void playersLeaveWhenTheNetworkIsLost() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that each round can restore it before building its
		// player, since the round before cleared it.
		NetworkInfo network = cm.getActiveNetworkInfo();
		for (Class<? extends Activity> kind : List.of(HLSPlayerActivity.class, P2PPlayerActivity.class)) {
			shadowOf(cm).setActiveNetworkInfo(network);
			Intent intent = playerIntent(kind, CONTENT_1).putExtra("BASE-DIR", app.getFilesDir().getPath());
			Activity player = Robolectric.buildActivity(kind, intent).setup().get();
			// Toasts are reset after setup, so the toast checked below is the message shown when
			// the network goes.
			ShadowToast.reset();
			shadowOf(cm).setActiveNetworkInfo(null);
			// The loss is announced with a CONNECTIVITY_ACTION broadcast, sent by hand after the
			// network is cleared. Idling the main looper delivers it.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());
			assertTrue(player.isFinishing());
		}
	}

	@Test
	public void p2pPlayerPlaysItsSessionAndSwitchesQuality() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HLS_1), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The P2P player gets its own empty directory, so the single entry found there later is
		// the session it created, named by its integer id.
		File baseDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p2p");
		baseDir.mkdirs();
		Intent intent = playerIntent(P2PPlayerActivity.class, CONTENT_1).putExtra("BASE-DIR", baseDir.getPath());
		P2PPlayerActivity player = Robolectric.buildActivity(P2PPlayerActivity.class, intent).setup().get();
		createSurface(player);
		final View play = player.findViewById(R.id.video_play);
		final View stop = player.findViewById(R.id.video_stop);
		// Play becoming disabled marks the session as playing.
		await(() -> !play.isEnabled());
		File[] sessions = baseDir.listFiles();
		assertEquals(1, sessions.length);
		int sessionID = Integer.parseInt(sessions[0].getName());
		// The content URL resolves to the channel's HLS master playlist, and that is the URL the
		// session plays.
		assertEquals(HLS_1, WelneLiaPlus.getInstance().getPlayerURL(sessionID));

		player.findViewById(R.id.video_quality).performClick();
		AlertDialog dialog = awaitDialog();
		// The list offers Automatic and then one entry per stream rate. Item 2 picks 1200 kbps;
		// the status then shows that rate twice, and the session's URL becomes the high playlist.
		assertEquals("Automatic|400 kbps|1200 kbps", String.join("|", shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(2);
		final TextView status = (TextView) player.findViewById(R.id.video_text);
		await(() -> "[1200 kbps|1200 kbps]".equals(status.getText().toString()));
		assertEquals("https://service.example/hls/1/high.m3u8", WelneLiaPlus.getInstance().getPlayerURL(sessionID));

		stop.performClick();
		// Stop ends the session, so it no longer has a player URL.
		assertNull(WelneLiaPlus.getInstance().getPlayerURL(sessionID));
		player.onBackPressed();
	}

	@Test
	public void p2pPlayerStartsOverOnANewSurfaceAndAfterAnError() throws Exception {
		final List<ShadowMediaPlayer> players = mediaPlayers();
		File baseDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p2p");
		baseDir.mkdirs();
		Intent intent = playerIntent(P2PPlayerActivity.class, CONTENT_1).putExtra("BASE-DIR", baseDir.getPath());
		P2PPlayerActivity player = Robolectric.buildActivity(P2PPlayerActivity.class, intent).setup().get();
		createSurface(player);
		await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The session id is read from the directory's only entry, as in the test above.
		int firstSession = Integer.parseInt(baseDir.listFiles()[0].getName());

		// Back from the background, the surface is created anew: the old session ends with its player
		createSurface(player);
		assertNull(WelneLiaPlus.getInstance().getPlayerURL(firstSession));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		await(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);

		// After an error a new player plays the session
		players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// Unlike the HLS player, which finishes on an error, the P2P player keeps the activity
		// going. The failed player is released before a third one starts.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		await(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED);
		player.onBackPressed();
	}

	@Test
	public void aSessionIsReadyOnlyOnceItsPlaylistIsRead() throws Exception {
		final WelneLiaPlus sdk = WelneLiaPlus.getInstance();
		// createSession returns an id at once, and with a null URL that id is 0. The other two
		// sessions fetch their playlists later, hence the wait below.
		assertEquals(0, sdk.createSession("1", null, null, null));
		int unreadable = sdk.createSession("99", null, "https://service.example/hls/99/master.m3u8", null);
		final int readable = sdk.createSession("1", null, HLS_1, null);
		await(() -> sdk.getQualities(readable) != null);
		// Qualities come as index,kbps pairs joined by |, here 400 and 1200. A playlist that
		// cannot be read leaves both its URL and its qualities null.
		assertEquals("0,400|1,1200", sdk.getQualities(readable));
		assertNull(sdk.getPlayerURL(unreadable));
		assertNull(sdk.getQualities(unreadable));
	}

	@Test
	public void customPlayerPlaysTheUrlAndFinishesWhenDone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPlayerActivity.class).putExtra("URL", HLS_1);
		CustomPlayerActivity player = Robolectric.buildActivity(CustomPlayerActivity.class, intent).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoView1);
		// The URL extra goes straight to the VideoView, and the end of playback finishes the
		// activity. The listener is called with null because the test has no MediaPlayer to pass.
		assertEquals(HLS_1, shadowOf(video).getVideoURIString());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
