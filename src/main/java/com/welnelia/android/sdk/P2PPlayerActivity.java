package com.welnelia.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class P2PPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, SurfaceHolder.Callback {
	
	private static final String TAG = "WelneLiaPlusSDK.P2PPlayerActivity";
	
	/// The different player states.
	private static final int IDLE = 0;
	private static final int BUFFERING = 1;
	private static final int PLAYING = 2;
	/**
	 * Public mirrors of the private state values above.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_BUFFERING = 1;
	public static final int STATE_PLAYING = 2;
	
	// The content url that will be used.
	private String contentURL = null;
	private String baseDir = null;
	private Content content = null;
	private String sessionStreamingURL = null;
	
	/**
	 * Ticks of the one-second quality timer while the button bar is visible.
	 */
	private int secsCount = 0;
	private boolean surfaceStarted = false;
	private boolean playerReleased = false;
	
	// The current player state.
	private int state;
	
	/**
	 * 0 means no session.
	 */
	private int sessionID;
	/**
	 * -1 means automatic. Otherwise it is an index into sessionQualities.
	 */
	private int sessionQualityID;
	/**
	 * The index is the quality id and the value is its bitrate in kbps.
	 */
	private List<String> sessionQualities;

	private MediaPlayer mMediaPlayer = null;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	/**
	 * Static, so shared by every instance of this activity.
	 */
	private static ProgressDialog progressDialog;
	
	private ImageButton mPlay = null;
	private ImageButton mStop = null;
	private ImageButton mQuality = null;
	private TextView mQualityText = null;
	private LinearLayout mButtonBar = null;
	private static BroadcastReceiver receiver;
	
    /**
     * Created as a field on the UI thread, so messages from the receiver are handled on the main
     * looper.
     */
    PlayerHandler messageHandler = new PlayerHandler(this);

	static class PlayerHandler extends Handler {
	
        /**
         * A weak reference, so pending messages do not keep a finished activity alive.
         */
        WeakReference<P2PPlayerActivity> player;
	    
	    PlayerHandler(P2PPlayerActivity player) {
	        this.player = new WeakReference<P2PPlayerActivity>(player);
	    }
	
	    @Override
	    public void handleMessage(Message msg) {
            // The connection is checked again on every broadcast. Losing it tears the player down
            // and closes the activity.
            ConnectivityManager connectivityManager = (ConnectivityManager) player.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
                Toast.makeText(player.get(), R.string.message_no_network, Toast.LENGTH_LONG).show();
                if(P2PPlayerActivity.receiver != null) {
                    player.get().unregisterReceiver(P2PPlayerActivity.receiver);
                    P2PPlayerActivity.receiver = null;
                }
            	player.get().releasePlayer();
                player.get().finish();
            }
	    }
    }

	/**
     * Called when the activity is starting.
     * 
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the UI of this activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_layout);
        
        // check for network connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
        	Toast.makeText(this,"Network not available", Toast.LENGTH_SHORT).show();
        	finish();
            
        } else {
			// Register receiver to detect network changes
	        receiver = new BroadcastReceiver(){
	        	@Override
	            public void onReceive(Context context, Intent intent) {
	        		messageHandler.sendMessage(Message.obtain(messageHandler, null));
	            }
	        };
	        // The system's connectivity action triggers the check.
	        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	        registerReceiver(receiver, filter);
	        
			// Set the initial values for the GPA Player
			mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
			// On API 10 and below, MediaPlayer needs a push-buffer surface to render. Later
			// versions set the type automatically.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			
			mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The bar is looked up only once the content has loaded
					if (mButtonBar != null) {
						mButtonBar.setVisibility(View.VISIBLE);
					}
					// Returning false lets the touch continue to other handlers after the bar is
					// shown.
					return false;
				}
			});
		
			// Get the base directory and the content url from the activity's intent
			baseDir = getIntent().getExtras().getString("BASE-DIR");							
			contentURL = getIntent().getExtras().getString("CONTENT-URL");			
	
			// First we try to get the information of the content, once it arrives we continue with the configuration of the player
			configurePlayer();
        }
	}
	
	/**
     * Called when the device has changed its configuration (such as the screen rotation (device orientation) or language)
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	  {
	    super.onConfigurationChanged(newConfig);
	    	    
		// Refit the video after a rotation changes the display size.
		setVideoSize();
	  }
	
	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		releasePlayer();
		finish();
	}
	
	/**
     * Called when a surface is created.
     */
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface and the content XML can arrive in either order. Playback starts from
		// whichever comes second: here if content is already loaded, otherwise from
		// playerConfigured through surfaceStarted.
		if (!playerReleased) {
			surfaceStarted = true;
			if (content != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						startGPASession();
					}
				});			
			}
		}
	}
	
	/**
     * Called by after the media player has been prepared.
     */
	public void onPrepared(MediaPlayer mp) {
		if (!playerReleased) {
			Log.d(TAG, "The MediaPlayer is prepared: " + mMediaPlayer.getVideoWidth() + "x" + mMediaPlayer.getVideoHeight());
			setState(PLAYING);
			setVideoSize();
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
	
			mPlay.setEnabled(false);
			mStop.setEnabled(true);
			mQuality.setEnabled(true);
			mButtonBar.setVisibility(View.INVISIBLE);
			mMediaPlayer.start();
		}
	}
	
	/**
     * Implement the {@link MediaPlayer.OnBufferingUpdateListener} call back
     */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
     * Called to indicate an info or a warning.
     */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (playerReleased) {
			return true;
		}
		
		switch (what) {
		    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		    	Log.d(TAG, "Start buffering...");
		        break;
	        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	        	Log.d(TAG, "Buffering completed!!!");
	        	break;
	        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
	        	Log.d(TAG, "Media timeout!!!");
		        break;
		}
		
		return true;
	}

	/**
     * Called to indicate an error.
     */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (playerReleased) {
			return true;
		}
		
		Log.e(TAG, "MediaPlayer error (what:" + what + ", extra:" + extra +")");
	    
		// On any error the player is discarded and the state goes back to BUFFERING.
		// updateGPAStatus then fetches the URL again and builds a new MediaPlayer. Returning true
		// marks the error as handled. In the error state stop would throw, and reset does not.
		mMediaPlayer.reset();
		mMediaPlayer.release();
		mMediaPlayer = null;
		setState(BUFFERING);
		updateGPAStatus();
		return true;
	}
		
	/**
     * Called when the surface changes.
     */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
     * Called when the surface is been destroyed.
     */
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
     * Start configuring the player
     */
	private void configurePlayer() {
		sessionID = 0;
		sessionQualityID = -1;
		sessionQualities = new ArrayList<String>();
		
		setState(IDLE);
		setupProgressDialog("Initializing streaming, please wait...");
		
		// Get the url of the file to be played
		Log.d(TAG, "Getting content information");
		new LoadContentXmlTask().execute(contentURL);
	}

	/**
     * Continue configuring the player after the content information arrives
     */
	private void playerConfigured() {		
		if (!playerReleased) {
			Log.d(TAG, "Received content information:");
			Log.d(TAG, "    * content ID       = " + content.getContentID());
			Log.d(TAG, "    * tracker URL      = " + content.getP2pTrackerURL());
			Log.d(TAG, "    * HLS URL          = " + content.getHlsServerURL());
			Log.d(TAG, "    * p2p manifest URL = " + content.getP2pManifestURL());
			
		    //Creates the UI
			mPlay = (ImageButton) findViewById(R.id.video_play);
			mStop = (ImageButton) findViewById(R.id.video_stop);
			mQuality = (ImageButton) findViewById(R.id.video_quality);
			mQualityText = (TextView) findViewById(R.id.video_text);
			mButtonBar = (LinearLayout) findViewById(R.id.video_bar);
			mPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (state == IDLE) {
						startGPASession();
					}
				}
			});
			
			mStop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (state != IDLE) {
					   stopGPASession();
					}
				}
			});
			
			mQuality.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (state != IDLE) {
					     changeQuality();
					}
				}
			});
			
			// In case the surface had already been loaded, start the update again
			if (surfaceStarted) {
				startGPASession();
			}
			
			updateQualityStatus();
		}
	}
	
	/**
     * Method to create a new P2P session
     */
	private void startGPASession() {
		if (!playerReleased) {
			// Create a new session with the WelneLiaPlusSystem object
			Log.i(TAG, "Creating a new GPA session");
			
			// Stop a session still running, with its player, which also sets the IDLE state
			stopGPASession();
			
			// Dismiss any previous progress dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
	
			// Update the dialog message
			setupProgressDialog("Initializing streaming, please wait...");
	
			// Try to create a new P2P session
		    WelneLiaPlus welneLiaPlus = WelneLiaPlus.getInstance();
		    sessionID = welneLiaPlus.createSession(content.getContentID(), content.getP2pTrackerURL(), content.getHlsServerURL(), content.getP2pManifestURL());
			
	        // A session id of 0 means creation failed. IDLE also uses 0 to mean no session.
	        if (sessionID == 0) {
	            //An error occoured
	        	Toast.makeText(this,"Could not create P2P session",Toast.LENGTH_LONG).show();
	        	
	            releasePlayer();
	        } else {
				try {
					// The session folder is created if necessary
					String cdn = baseDir + File.separator + sessionID;
					
					File cdnFolder = new File(cdn);
					if (!cdnFolder.exists()) {
						if (!cdnFolder.mkdir()) {
							Log.e(TAG, "ERROR: Could not create folder: " + cdn);
			        		Toast.makeText(this,"Error while creating folder for P2P content!",Toast.LENGTH_LONG).show();
			        		
				            releasePlayer();
				            return;
						} 
					} 
				} catch (Exception e) {
					e.printStackTrace();
	        		Toast.makeText(this,"Error while creating folder for P2P content!",Toast.LENGTH_LONG).show();
	        		
		            releasePlayer();
		            return;
				}
	      
				// Update the session state
				setState(BUFFERING);
							
				// Update the dialog message
				updateGPAStatus();
				
				Log.d(TAG, "The GPA session " + sessionID + " was created");
	        }
		}
	}
	
	/**
     * Method to update the GPA status
     */
	private void updateGPAStatus() {
		// If the user requested an exit just finish
		if (playerReleased || state != BUFFERING) {
			return;
		}
		
		WelneLiaPlus welneLiaPlus = WelneLiaPlus.getInstance();
		// A null or empty URL means the session is not ready yet. The step is retried every 200 ms
		// until a URL arrives, the state leaves BUFFERING or the player is released.
		sessionStreamingURL = welneLiaPlus.getPlayerURL(sessionID);
		Log.d("JDOE", sessionStreamingURL);
		if (sessionStreamingURL == null || sessionStreamingURL.length() <= 0) {
			if (progressDialog == null) {
				setupProgressDialog("Loading, please wait...");
			} else {
				progressDialog.setMessage("Loading, please wait...");
			}
			
			// The Handler is created here on the UI thread, so the Timer thread posts the retry
			// back to it and updateGPAStatus always runs on the main thread.
			final Handler handler = new Handler();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateGPAStatus();
						}
					});
				}
			}, 200);
		} else {		
			// The qualities string has the form "id,bitrate|id,bitrate". For example "0,300|1,800"
			// gives the list ["300","800"]. Entries without exactly two fields are skipped. Each
			// id is used as a list position, so ids are expected in order from 0 with no gaps.
			String optionalQuality = welneLiaPlus.getQualities(sessionID);
			if (optionalQuality != null && optionalQuality.length() > 0) {
				// Parse the string to separate the different qualities
				String entries[] = optionalQuality.split("\\|");
				
				for (int i = 0; i < entries.length; i++) {				
					String items[] = entries[i].split(",");
					
					if (items.length == 2) {		
						Log.e(TAG, "Available qualities: " + items[0] + " = " + items[1]);
						
						// Add the quality to the list of available ones
						sessionQualities.add(Integer.parseInt(items[0]), items[1]);				
					}
				}
			}
			
			try {
				Log.i(TAG, "Configuring the MediaPlayer");
		    	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
	    			@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		    			setVideoSize();
					}
		    	};
		    	mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setDisplay(mSurfaceHolder);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse(sessionStreamingURL));
				mMediaPlayer.setOnInfoListener(this);
				// Playback continues in onPrepared. Every listener must be set before this call.
				mMediaPlayer.prepareAsync();
				
				// The rest will continue after the MediaPlayer is been prepared
		        // @see onPrepared()
			} catch (Exception e) {
				e.printStackTrace();
        		Toast.makeText(this,"Error while starting the MediaPlayer",Toast.LENGTH_LONG).show();
        		
	            releasePlayer();
	            finish();
	            return;
			}
			
			Log.e(TAG, "Update GPA status: buffering completed");
		}
	}
	
	private void stopGPASession() {
		Log.d(TAG, "Stopping GPA session");
		secsCount = 0;

        if (mButtonBar != null) {
        	mButtonBar.setVisibility(View.VISIBLE);
        }
		
		if (mMediaPlayer != null) {
			// stop() is only valid on a prepared or started MediaPlayer, so a player still
			// preparing is only released.
			if (state == PLAYING) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		// Update the state of player
		if (mPlay != null) {
			mPlay.setEnabled(true);
		}
		if (mStop != null) {
			mStop.setEnabled(false);
		}
		if (mQuality != null) {
			mQuality.setEnabled(false);
		}
		
		// Destroy the session
		WelneLiaPlus welneLiaPlus = WelneLiaPlus.getInstance();
	    welneLiaPlus.DeleteSession(sessionID);
	    
		// This must come after DeleteSession, because IDLE resets sessionID to 0 and the delete
		// would then target session 0.
		setState(IDLE);
		Log.d(TAG, "GPA session stopped");
	}
	
	/**
     * Stop the activity, release the player resources.
     */
	private void releasePlayer() {
		Log.d(TAG, "Releasing Player");
		
		stopGPASession();
		
        // The receiver is static and may already have been unregistered by PlayerHandler. Nulling
        // it keeps a second release from unregistering it again, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
        	unregisterReceiver(receiver);
        	receiver = null;
        }
        
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// This flag is never cleared. Once it is set, every callback, poll and dialog in this
		// activity becomes a no-op.
		playerReleased = true;
		
		Log.d(TAG, "The Player was released");
	}
	
	/**
	 * Only IDLE resets sessionID to 0 and sessionQualityID to -1, and both IDLE and BUFFERING
	 * empty sessionQualities, so the list must exist before the first call. Any other value is
	 * ignored and leaves the state unchanged.
	 */
	private void setState(int state) {
		switch (state) {
	        case IDLE: {
	        	Log.d(TAG, "GPA new state: IDLE");
	    	    this.state = state;
	    	    sessionID = 0;
	    	    sessionQualityID = -1;
	    	    sessionQualities.clear();
	    		break;
	        }
	        case BUFFERING:
	        	Log.d(TAG, "GPA new state: BUFFERING");
	    	    this.state = state;
	    	    sessionQualities.clear();
	        	break;
	        case PLAYING:
	        	Log.d(TAG, "GPA new state: PLAYING");
	    	    this.state = state;
	        	break;
		}
	}
	
	/***************************************************
	* CONTROLS AND NETWORK FEEDBACK
	****************************************************/
	/**
     * Allows to change the quality
     */
	private void changeQuality() {
		if (!playerReleased) {
			// Slot 0 is "automatic" and slot i is quality i-1, so sessionQualityID -1 checks slot
			// 0. With ["300","800"], picking "800 kbps" (slot 2) calls setQuality(1).
			CharSequence items[] = new CharSequence[sessionQualities.size() + 1];
			items[0] = getString(R.string.automatic);
			for (int i = 1; i <= sessionQualities.size(); i++) {
				items[i] = sessionQualities.get(i - 1) + " kbps";		        
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_activity_qualities);
		    
			// Get the saved value for quality
			int qualityID = sessionQualityID;

			// Ask the user to select the quality of the content. Use -1 for automatic and 0 for the first available.
			builder.setSingleChoiceItems(items, qualityID + 1, new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int item) {
		        	setQuality(item - 1);

		        	// Dismiss the dialog
		            dialog.dismiss();
		        }
		    });
			
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {		    	
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
				}
			});
			
			// Create the dialog
		    AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
     * Allows to change the quality
     */
	private void setQuality(int qualityID) {
		if (!playerReleased) {
			Log.i(TAG, "setQuality - id = " + qualityID);
			
			sessionQualityID = qualityID;
			WelneLiaPlus welneLiaPlus = WelneLiaPlus.getInstance();
		    welneLiaPlus.setQuality(sessionID, sessionQualityID);
		}
	}
	
	/**
     * Method that update the status of the quality layout.
     */
	private void updateQualityStatus() {
		if (!playerReleased) {
			if (state != PLAYING) {
				mQualityText.setText("");
				mButtonBar.setVisibility(View.VISIBLE);
			} else {		
				if (mButtonBar.getVisibility() == View.VISIBLE) {
					// Hide the button bar after a few seconds
					secsCount = secsCount + 1;
					// Counted in one-second ticks while the bar is visible, so the bar hides on
					// the sixth tick, about six seconds after it appears.
					if (secsCount > 5) {
						mButtonBar.setVisibility(View.INVISIBLE);
						secsCount = 0;
					}	
				}
				
				WelneLiaPlus welneLiaPlus = WelneLiaPlus.getInstance();
				int requestedQualityID = sessionQualityID;
				int reportedQualityID = welneLiaPlus.getQuality(sessionID);
				
				String requestedQuality = getString(R.string.automatic);
				if (requestedQualityID >= 0) {
					requestedQuality = sessionQualities.get(requestedQualityID) + " kbps";
				}
				
				String reportedQuality = getString(R.string.automatic);
				if (reportedQualityID >= 0) {
					reportedQuality = sessionQualities.get(reportedQualityID) + " kbps";
				}
				
				TextView view = (TextView) findViewById(R.id.video_text);
				// Shows "[requested|reported]". The first is the user's choice and the second is
				// what WelneLiaPlus reports, and a negative id shows as automatic.
				view.setText("[" + requestedQuality + "|" + reportedQuality + "]");
			}
			
    		// This method reschedules itself every 1000 ms until the player is released. It is
    		// started once from playerConfigured.
    		final Handler handler = new Handler();
   		    new Timer().schedule(new TimerTask() {
   		        @Override
   		        public void run() {
   		        	handler.post(new Runnable() {    

   						@Override
						public void run() {
							updateQualityStatus();		    
				        }
   		        	});
   		        }
   		    }, 1000);
		}
	}
	
	/**
     * Method to setup the progress dialog.
     */
	private void setupProgressDialog(String message) {
		if (!playerReleased) {
			// Indeterminate and not cancelable. Back is caught by the key listener instead, which
			// releases the player and finishes.
			progressDialog = ProgressDialog.show(this, "", message, true, false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			        	releasePlayer();
						finish();
			        }
					return false;
				}
			});
		}
	}
	
	/**
     * Method to setup the size of the video surface
     */
	private void setVideoSize() {
		if (!playerReleased) {
			if (mMediaPlayer != null) {
		        Display currentDisplay = getWindowManager().getDefaultDisplay();
			    int dw = currentDisplay.getWidth();
			    int dh = currentDisplay.getHeight();
			    // The video is fit inside the display while keeping its aspect ratio. On 1280x720
			    // (1.78), a 640x480 video (1.33) becomes 960x720, and a 1920x800 video (2.4)
			    // becomes 1280x533.
			    float dar = (float) dw / dh;
		        
		        float ar = (float) mMediaPlayer.getVideoWidth() / mMediaPlayer.getVideoHeight();
		        if (ar > dar) {
		        	ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		        	lp.width = dw;
		        	lp.height = (int) (dw / ar);
		        	mSurfaceView.setLayoutParams(lp);
		        } else {
		        	ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		        	lp.width = (int) (dh * ar);
		        	lp.height = dh;
		        	mSurfaceView.setLayoutParams(lp);
		        }
		        
			}
		}
	}

	private class LoadContentXmlTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
      		try {	
      			// Returns a Content on success or an error message String. onPostExecute tells
      			// them apart with instanceof.
      			return new ContentLoader().getContent(params[0]);
      		} catch (IOException e) {
      			return getResources().getString(R.string.connection_error);
      		} catch (XmlPullParserException e) {
      			return getResources().getString(R.string.xml_parsing_error);
      		}
		}
		
        @Override
	    protected void onPostExecute(Object result) {		
			// A result that arrives after the player was released is dropped.
			if (!playerReleased) {
				if (result instanceof String) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Log.d(TAG, "Error: " + result);
					// On failure only the error layout is shown. The buttons are never wired and
					// no session is created.
					findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
					TextView errorBox = (TextView) findViewById(R.id.errorBox);
					errorBox.setText((String) result);
				} else if (result instanceof Content) {
					content = (Content) result;
					playerConfigured();
				}
			}
		}
	}
}
