/*
 * Plays an HLS video stream full screen after fetching a content description from the URL passed
 * in the intent. onCreate checks connectivity, registers a connectivity receiver, wires the
 * buttons and the surface, and starts LoadContentXmlTask in the background. When the task returns
 * a Content, playVideo runs if the surface already exists; otherwise surfaceCreated starts it
 * later, so whichever of the two comes second begins playback. playVideo builds a new MediaPlayer
 * and prepares it asynchronously, and onPrepared sizes the surface and starts it. The
 * playerReleased flag, set once by releasePlayer, makes every later callback and the once-a-second
 * updateStatus loop return early.
 */
package com.welnelia.android.sdk;

import android.app.Activity;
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
import android.util.Log;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity itself is registered as the error, buffering, prepared and info listener on each
 * MediaPlayer it creates, and as the surface holder callback.
 */
public class HLSPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, SurfaceHolder.Callback {

    private static final String TAG = "HLSPlayerActivity";

    /**
     * Read from the intent extra "CONTENT-URL" and passed to LoadContentXmlTask.
     */
    private String contentURL = null;
    /**
     * Stays null until LoadContentXmlTask delivers a Content; playVideo dereferences it, so
     * surfaceCreated checks it before playing.
     */
    private Content content = null;
    /**
     * Counts updateStatus ticks while the button bar is visible during playback; stopVideo resets
     * it to 0.
     */
    private int secsCount = 0;

    /**
     * Set true only in onPrepared and false in stopVideo; it decides which button action runs and
     * whether updateStatus auto-hides the bar.
     */
    private boolean isPlaying = false;
    private boolean surfaceStarted = false;
    /**
     * Becomes true in releasePlayer and is never reset; the guarded methods return early once it
     * is set.
     */
    private boolean playerReleased = false;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private ImageButton mPlay = null;
    private ImageButton mStop = null;
    private ImageButton mQuality = null;
    private TextView mQualityText = null;

    private LinearLayout mButtonBar = null;

    /**
     * Static, so one dialog slot is shared; each new dialog is shown only after the previous one
     * is dismissed and the field nulled.
     */
    private static ProgressDialog progressDialog;

    /**
     * Static and registered only when the network is connected at startup; it is nulled after
     * unregistering so a second release skips it.
     */
    private static BroadcastReceiver receiver;

    /**
     * Each connectivity broadcast posts an empty message here, and the handler checks the network
     * again.
     */
    PlayerHandler messageHandler = new PlayerHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_layout);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connection the activity finishes before any view or player is set up, and
        // onDestroy still runs releasePlayer on those null fields.
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Message.obtain with a null object gives what 0 and no callback, so
                    // handleMessage receives it.
                    messageHandler.sendMessage(Message.obtain(messageHandler, null));
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(receiver, filter);
        } else {
            Toast.makeText(this, "Network not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mPlay = (ImageButton) findViewById(R.id.video_play);
        mStop = (ImageButton) findViewById(R.id.video_stop);
        mQuality = (ImageButton) findViewById(R.id.video_quality);
        mQualityText = (TextView) findViewById(R.id.video_text);

        mButtonBar = (LinearLayout) findViewById(R.id.video_bar);

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying) {
                    playVideo();
                }
            }
        });
        // Both buttons start disabled; onPrepared enables Stop and stopVideo enables Play.
        mPlay.setEnabled(false);
        mStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    stopVideo();
                }
            }
        });
        mStop.setEnabled(false);
        // The quality controls are hidden, and nothing in this class makes them visible again.
        mQuality.setVisibility(View.GONE);
        mQualityText.setVisibility(View.GONE);

        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On API 10 and below, a surface used for MediaPlayer video needs the push-buffers
            // type; later versions set it automatically.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // A touch shows the bar, and returning false leaves the event unconsumed; updateStatus
        // hides the bar again after a few seconds of playback.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mButtonBar.setVisibility(View.VISIBLE);
                return false;
            }
        });

        contentURL = getIntent().getExtras().getString("CONTENT-URL");

        configurePlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoSize();
    }

    @Override
    protected void onDestroy() {
        // releasePlayer can run more than once (back key, dialog, error, here); repeats do no harm
        // because the player, receiver and dialog are nulled after the first run.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the content has not arrived yet, only surfaceStarted is recorded and playerConfigured
        // starts playback later.
        if (!playerReleased) {
            surfaceStarted = true;
            if (content != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                });
            }
        }
    }

    /**
     * The player is kept when the surface goes away; playVideo replaces it when a surface is
     * created again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!playerReleased) {
            Log.d(TAG, "The MediaPlayer is prepared: " + mMediaPlayer.getVideoWidth() + "x" + mMediaPlayer.getVideoHeight());
            // The video dimensions are known at this point, so setVideoSize can fit the surface
            // before start replaces the loading dialog with the picture.
            isPlaying = true;
            setVideoSize();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            mPlay.setEnabled(false);
            mStop.setEnabled(true);
            mButtonBar.setVisibility(View.INVISIBLE);
            mMediaPlayer.start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (playerReleased) {
            return;
        }
    }

    @Override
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
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playerReleased) {
            return true;
        }

        Log.e(TAG, "MediaPlayer error (what:" + what + ", extra:" + extra + ")");
        // Finishing triggers onDestroy, which releases the player; returning true reports the
        // error as handled.
        finish();
        return true;
    }

    private void configurePlayer() {
        // This first dialog stays up until playVideo swaps it for the loading dialog or the task
        // reports an error.
        setupProgressDialog("Initializing streaming, please wait...");

        Log.d(TAG, "Getting content information");
        new LoadContentXmlTask().execute(contentURL);
    }

    private void playerConfigured() {
        if (playerReleased) {
            return;
        }

        Log.d(TAG, "Received content information:");
        Log.d(TAG, "    * content ID       = " + content.getContentID());
        Log.d(TAG, "    * tracker URL      = " + content.getP2pTrackerURL());
        Log.d(TAG, "    * HLS URL          = " + content.getHlsServerURL());
        Log.d(TAG, "    * p2p manifest URL = " + content.getP2pManifestURL());
        if (surfaceStarted) {
            playVideo();
        }
        // Called once per loaded content, this starts the updateStatus loop, which then
        // reschedules itself.
        updateStatus();
    }

    private void playVideo() {
        // The static field holds one dialog, so the old one is dismissed before the new one is
        // shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        setupProgressDialog("Loading, please wait...");
        try {
            Log.i(TAG, "Configuring the MediaPlayer");
            // Any reported size change refits the surface to the display using the player's
            // current dimensions.
            MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    setVideoSize();
                }
            };
            // A new surface plays again, so the player that played on the old one is released first.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse(content.getHlsServerURL()));
            mMediaPlayer.setOnInfoListener(this);
            // This returns at once; onPrepared starts playback. Any exception from the setup above
            // releases the whole player and closes the activity.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, "Error while starting the MediaPlayer", Toast.LENGTH_LONG).show();
            releasePlayer();
            finish();
        }
    }

    /**
     * Used by the Stop button and by releasePlayer; it returns the UI to its idle state with Play
     * enabled.
     */
    private void stopVideo() {
        Log.d(TAG, "Stopping MediaPlayer");
        if (mButtonBar != null) {
            mButtonBar.setVisibility(View.VISIBLE);
        }

        secsCount = 0;

        if (mMediaPlayer != null) {
            // reset, unlike stop, is valid in every state, also while preparing and after an error.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Nulling the field makes later stopVideo and setVideoSize calls skip the player.
            mMediaPlayer = null;
        }
        isPlaying = false;
        // The buttons are not set up when onCreate ended early without network
        if (mPlay != null) {
            mPlay.setEnabled(true);
        }
        if (mStop != null) {
            mStop.setEnabled(false);
        }
        Log.d(TAG, "MediaPlayer is stopped");
    }

    /**
     * Returns either a Content or an error message String; the Object result type lets
     * onPostExecute tell them apart with instanceof on the UI thread.
     */
    private class LoadContentXmlTask extends AsyncTask<String, Void, Object> {
        protected Object doInBackground(String... urlArray) {
            try {
                return new ContentLoader().getContent(urlArray[0]);
            } catch (IOException e) {
                // Only IO and XML parsing failures become messages here; any other exception is
                // not caught by this method.
                return getResources().getString(R.string.connection_error);
            } catch (XmlPullParserException e) {
                return getResources().getString(R.string.xml_parsing_error);
            }
        }

        protected void onPostExecute(Object result) {
            // A result that arrives after release is dropped.
            if (playerReleased) {
                return;
            }

            if (result instanceof String) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Log.d(TAG, "Error: " + result);
                // On failure the error text is shown in the layout and the activity stays open
                // without a player.
                findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.errorBox)).setText((String) result);
            }
            else if (result instanceof Content) {
                content = (Content) result;
                playerConfigured();
            }
        }
    }

    /**
     * Stops playback, unregisters the receiver, dismisses the dialog, then sets the flag that
     * blocks later dialogs and callbacks.
     */
    private void releasePlayer() {
        Log.d(TAG, "Releasing Player");
        stopVideo();
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        playerReleased = true;
        Log.d(TAG, "The Player was released");
    }

    /**
     * Runs about once a second on the main thread. While playing with the bar visible, the tick
     * that takes secsCount from 5 to 6 hides the bar, so a touch leaves it shown for about six
     * ticks. While idle, the bar stays shown.
     */
    private void updateStatus() {
        if (playerReleased) {
            return;
        }

        if (!isPlaying) {
            mQualityText.setText("");
            mButtonBar.setVisibility(View.VISIBLE);
        } else {
            if (mButtonBar.getVisibility() == View.VISIBLE) {
                secsCount++;
                if (secsCount > 5) {
                    mButtonBar.setVisibility(View.INVISIBLE);
                    secsCount = 0;
                }
            }
        }

        // The Handler binds to the calling main thread, so the Timer's background thread posts the
        // next updateStatus back there; each call schedules a single run 1000 ms later.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus();
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1000);
    }

    /**
     * Holding the activity through a WeakReference keeps this handler from holding it strongly. On
     * a lost connection it shows a message, unregisters the shared receiver, releases the player
     * and finishes.
     */
    static class PlayerHandler extends Handler {
        WeakReference<HLSPlayerActivity> player;

        PlayerHandler(HLSPlayerActivity activity) {
            player = new WeakReference<HLSPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectivityManager cm = (ConnectivityManager) player.get().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
                Toast.makeText(player.get(), R.string.message_no_network, Toast.LENGTH_SHORT).show();
                if (receiver != null) {
                    player.get().unregisterReceiver(receiver);
                    receiver = null;
                }
                player.get().releasePlayer();
                player.get().finish();
            }
        }
    }

    private void setupProgressDialog(String message) {

        if (playerReleased) {
            return;
        }

        // The dialog is indeterminate and not cancelable, so the key listener below is the only
        // way out with the back key; returning false leaves the key unconsumed.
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

    /**
     * Scales the surface to fill the display without cropping. For a 1280x720 video (1.78) on an
     * 800x1280 display (0.625), the video is wider, so the surface becomes 800x450. For a 640x480
     * video (1.33) on 1280x800 (1.6), it becomes 1066x800.
     */
    private void setVideoSize() {
        if (playerReleased) {
            return;
        }

        if (mMediaPlayer != null) {
            float vwidth = mMediaPlayer.getVideoWidth();
            float vheight = mMediaPlayer.getVideoHeight();
            float vproportion = vwidth / vheight;
            int dwidth = getWindowManager().getDefaultDisplay().getWidth();
            int dheight = getWindowManager().getDefaultDisplay().getHeight();
            float dproportion = (float) dwidth / dheight;

            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            if (vproportion > dproportion) {
                lp.width = dwidth;
                lp.height = (int) (dwidth / vproportion);
            } else {
                lp.width = (int) (vproportion * dheight);
                lp.height = dheight;
            }
            mSurfaceView.setLayoutParams(lp);
        }
    }
}
