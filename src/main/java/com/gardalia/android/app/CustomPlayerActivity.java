package com.gardalia.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the stream given in the "URL" extra full screen, and finishes on completion, on error or
 * when back is pressed.
 */
public class CustomPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	/**
	 * Set to null once playback is prepared, so releasePlayer dismisses it only while loading.
	 */
	private ProgressDialog progressDialog;
	private VideoView mVideoView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry extras with a "URL" string; without any extras getExtras
		// returns null and the lookup below throws.
		super.onCreate(savedInstanceState);
		// Requesting to turn the title OFF
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Making it full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set the path of xml file to the view
		setContentView(R.layout.custom_player);
		// Initialize and assign variables
		String path = getIntent().getExtras().getString("URL");
		mVideoView = (VideoView) this.findViewById(R.id.videoView1);
		// Set video link
		mVideoView.setVideoURI(Uri.parse(path));
		// Set error listener and prepared listener
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		// This will focus
		mVideoView.requestFocus();
		/// Now a new MediaController overriding the back exit button for this view
		MediaController mediaControl = new MediaController(this) {
			// While the controller is shown it receives the key events, so back is handled here as
			// well as in onBackPressed.
			@Override
			public boolean dispatchKeyEvent(KeyEvent event)
			{
				// capute the BACK key if user presses it
				// exit the media player activity as well
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
					((Activity)getContext()).finish();
				}
				return super.dispatchKeyEvent(event);
			}
		};
		// And link the controller to the anchor video view
		mediaControl.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaControl);
		// Cancelling the loading dialog leaves the player screen before playback is ready.
		progressDialog = ProgressDialog.show(this, "", "Loading, please wait...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						progressDialog.dismiss();
						finish();
					}
				});
		// Start Playing
		mVideoView.start();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
		progressDialog = null;
	}
	@Override
	 public void onBackPressed() {
	        releasePlayer();
	        finish();
	    }
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releasePlayer();
		finish();
		return true;
	}
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		releasePlayer();
		finish();
	}

	/**
	 * Can run more than once, for example back followed by completion; after the first call
	 * mVideoView is null, so stopPlayback is not repeated.
	 */
	private void releasePlayer() {
		if (progressDialog != null) {
	        progressDialog.dismiss();
	    }

	    if (mVideoView != null) {
	    	mVideoView.stopPlayback();
	    	mVideoView = null;
	    }
	}
}
