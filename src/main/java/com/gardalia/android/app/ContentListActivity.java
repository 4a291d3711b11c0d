/*
 * Runs the main screen. It shows the channel listing in two action-bar tabs (all and favourites),
 * loads the listing in the background through ContentManager, and plays a tapped entry after
 * asking the server for its stream URL. onCreate requests storage permission, loads the saved
 * login info, builds the tabs, configures the streaming SDK from preferences and, when online,
 * starts the load; once the load yields a list, the selected tab is drawn. Login runs in
 * LoginActivity via startActivityForResult, and its result sets the token, subscription fields and
 * login flag that decide which entries are listed and whether paid channels play.
 */
package com.gardalia.android.app;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardalia.android.app.pluggyapi.APIResult;
import com.gardalia.android.app.pluggyapi.ChannelURLResult;
import com.gardalia.android.app.pluggyapi.GetChannelURLAPI;
import com.gardalia.android.app.util.CommonUtility;
import com.welnelia.android.sdk.WelneLiaPlus;
import com.welnelia.android.sdk.Log;

import java.util.List;

public class ContentListActivity extends FragmentActivity implements
		ActionBar.TabListener {
	private static final String TAG = "ContentListActivity";

	// The number of tabs in the listing
	private static final int NUM_TABS = 2;

	// Some tabs
	private static final int TAB_ALL = 0;
	/**
	 * These indices match the tab positions in the order onCreate adds them; R.array.tab_names
	 * must list titles in the same order, with at least NUM_TABS entries.
	 */
	private static final int TAB_FAV = 1;

	// Values for request code when login
	private static final int LOGIN_REQUEST_CODE = 1;

	// SDK to handle the streaming of video
	private WelneLiaPlus sdk = null;

	// Content manager to handle the listing
	private ContentManager mContentManager = null;

	// Setting database connection and content connection
	private SettingsSQLHelper mSettings = null;

	/**
	 * Set true only in onLoginResult and never reset here; it is not restored from saved
	 * credentials, so every new instance starts logged out.
	 */
	private boolean login = false;
	/**
	 * The first menu item, whose title is replaced by the username after login.
	 */
	private MenuItem mUserItem = null;

	/**
	 * Loaded from the settings database; showLoginActivity reloads it before opening the login
	 * form.
	 */
	private UserInfo mUserInfo = null;

	/**
	 * Null until a login result arrives; it is still passed to the channel URL request for free
	 * channels.
	 */
	private String authToken = null;
	private String subscriptionStatus = null;
	private String subscriptionExpiration = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// request permitted if not permitted
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED

				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Asked only when not yet granted and no rationale should be shown; request code 1 is
			// matched in onRequestPermissionsResult, which refreshes the listing on grant.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);
		}

		// onTabSelected reads mContentManager, so it is created before any tab is added.
		mContentManager = new ContentManager(this);
		
		mSettings = new SettingsSQLHelper(this);
		// Needs mSettings, so it runs after the helper is built.
		queryUserInfo();
		
		// Set up navigation
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Use this with resource in string-array
		String[] titles = getResources().getStringArray(R.array.tab_names);

		// Loop through number of tabs to add them to the action bar
		for (int i = 0; i < NUM_TABS; i++) {
			// Create a tab the listener is called when the tab is clicked
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(titles[i]);
			
			// Tab listener is this class implemented in this class
			tab.setTabListener(this);
			// Add the tab
			actionBar.addTab(tab);
		}
		
		// Now to bind WelneLiaSDK
		setContentView(R.layout.activity_content_list);
		// readAgain is false, so preference defaults are written only the first time; the
		// getString calls below can then find them.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		try {
			sdk = WelneLiaPlus.getInstance();
			// Buffer and streaming settings are applied only when initialize returns true;
			// otherwise the SDK keeps its own settings.
			if (sdk.initialize(getApplicationContext(), 2)) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

				// Buffer sizes are stored as strings; a missing key yields "0" before parsing.
				int initBuffer = CommonUtility.parseInt(prefs.getString("initBuffer", "0"), 0);
				sdk.setInitialBufferSize(initBuffer);

				int urgenBuffer = CommonUtility.parseInt(prefs.getString("urgentBuffer", "0"), 0);
				sdk.setUrgentBufferSize(urgenBuffer);

				// Only the exact value "HTTP Progressive Download" selects progressive download;
				// any other value, including the default, selects live streaming.
				int streamType = prefs.getString("streamingMethod", "HTTP Live Streaming").equals("HTTP Progressive Download") ?
									WelneLiaPlus.STREAMING_PROGRESSIVE_DOWNLOAD :
									WelneLiaPlus.STREAMING_LIVE;

				sdk.setStreamingType(streamType);
			}

		} catch (Exception e) {
			e.printStackTrace();

			// Any Exception from getting or setting up the SDK ends in this toast and finish();
			// finish() does not return, so the listing load below still runs.
			CommonUtility.showToast(this, "This app is not compatible with your phone processor.");
			finish();
		} catch (Error e) {
			e.printStackTrace();
			
			CommonUtility.showToast(this, "This app is not compatible with your phone processor.");
			finish();
		}

		// Retrieve data
		if (CommonUtility.isNetworkAvailable(this)) {
			refreshListing();
		} else {
			CommonUtility.showToast(this, "No Internet Connection");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.content_list, menu);
		
		// The user item is taken to be the first entry of the content_list menu;
		// onOptionsItemSelected also records it if it is still null.
		this.mUserItem = menu.getItem(0);
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
	}
	
	// Function to handle the onClick event for the menu item
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.refresh:
			if (CommonUtility.isNetworkAvailable(this)) {
				refreshListing();
			} else {
				CommonUtility.showToast(this, "No Internet Connection");
			}
			return true;
		case R.id.user:
			// Covers the case where the item was not captured when the menu was built.
			if (this.mUserItem == null) {
				this.mUserItem = item;
			}
			doLogin();
			return true;
		case R.id.about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			return true;
		case R.id.settings:
			Intent prefIntent = new Intent(this, PrefActivity.class);
			startActivity(prefIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {		
		
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		Log.v(TAG, "Tab selected " + tab.getText());
		// Selected, we update the listing by the selected tab
		if (mContentManager.isDone()) {
			updateListingForTab(tab.getPosition());
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}
	
	@Override
	protected void onDestroy() {
		// sdk stays null only if getInstance threw, so destroy is skipped then.
		if (sdk != null) {
			sdk.destroy(getApplicationContext());
		}
		
		super.onDestroy();
	}

	private void refreshListing() {
		((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.textView1)).setText("Loading");
		findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.listingLayout).setVisibility(View.GONE);
		
		// Get the listing link from default shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The listing address comes from preferences, with "not" passed as the fallback when it is
		// unset.
		String listingUrl = prefs.getString("listingUrl", "not");
		
		 // Start the listing for this
		new LoadXmlTask(this).execute(listingUrl);
	}
	
	// Task class use for extraction of xml file, use async task to prevent blocking the UI thread
	private class LoadXmlTask extends AsyncTask<String, Void, Object> {
		
		// The caller 
		private ContentListActivity caller;
		
		/**
		 * The caller is handed to ContentManager.getListing along with the URL.
		 */
		public LoadXmlTask(ContentListActivity caller) {
			this.caller = caller;
		}
	
		@Override
		protected Object doInBackground(String... params) {
			// Any exception from loading becomes the parsing-error string, so the Object result is
			// a String on failure and a List on success.
			try {
				return mContentManager.getListing(params[0], caller);
			} catch (Exception e) {
				return getResources().getString(R.string.xml_parsing_error);
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Any result that is neither a String nor a List, such as null, leaves the loading
			// view as it is.
			if (result instanceof String) {
				((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.textView1)).setText((String)result);
			} else if (result instanceof List) {
				// The returned list is not used directly; the selected tab is redrawn from the
				// manager's stored data.
				updateListing();
			}
	    }
	}

	
	private void updateListing() {
		updateListingForTab(getActionBar().getSelectedTab().getPosition());
	}
	
	private void updateListingForTab(int index) {
		switch (index) {
		case TAB_ALL:
			// Logged-in users see every entry; others see only the manager's not-logged-in subset.
			drawListing(isLoggin()? mContentManager.getAll(): mContentManager.getNotLogIn());
			break;
		case TAB_FAV:
			drawListing(mContentManager.getFavourites());
			break;
		default:
			break;
		}
	}
	
	/**
	 * A new adapter and click listener are set on each draw, replacing the previous ones.
	 */
	private void drawListing(List<Content> data) {
		findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		findViewById(R.id.listingLayout).setVisibility(View.VISIBLE);
		
		final ListView listView = (ListView)findViewById(R.id.list);
		
		ContentAdapter adapter = new ContentAdapter(this, mContentManager, data);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		
		// The listener when a row is clicked
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Content content = (Content)listView.getItemAtPosition(position);
				
				if (content.getContentType() == Content.TYPE_ADS) {
					Toast.makeText(getApplicationContext(), 
							"ads will be shown - but that is the future!", Toast.LENGTH_SHORT).show();
				} else {
					// Check if this needs the user to log in
					if (content.getIsPaidChannel() == 1 && !isLoggin()) {
						showRequireLoginDialog();
					} else {
						GetChannelURLAPI api = new GetChannelURLAPI();
						api.setParams(authToken , content.getContentId());

						// The result is checked in this order: null gives a network message; an
						// expired token gives a relogin message or the login prompt; an expired
						// subscription gives the renew dialog; any other non-zero code gives its
						// mapped message; an OK code with an empty URL gives a server message;
						// only then does the player launch.
						api.setEventListener(new GetChannelURLAPI.APIListener() {
							@Override
							public void onResult(ChannelURLResult result) {
								if (result == null) {
									Log.d(TAG, "For some reason, we could not get channel url");
									showMessage("Unable to get channel url, please check your network settings");
									return;
								}
								// User not logged in
								if (result.getErrorCode() == APIResult.ERR_AUTH_TOKEN_EXPIRED) {
									if (isLoggin()) {
										showMessage("Please try to relogin!");
									} else {
										showRequireLoginDialog();
									}
									return;
								}
								// Subscription expired
								if (result.getErrorCode() == APIResult.ERR_PAYMENT_SUBS_EXPIRED) {
									Log.d(TAG, "Ok, subscription expired!");
									// And check with the user if she wants to renewal subscription
									showRenewSubscriptionDialog();
									return;
								}
								if (result.getErrorCode() != 0) {
									int resId = APIResult.getErrorMessageResourceId(result.getErrorCode());
									// A resource id of 0 means the error code has no mapped
									// message, so the generic unknown-error string is shown.
									if (resId == 0) {
										Log.d(TAG, "Ok, we got some unknown error message for channel url " 
												+ result.getErrorCode());
										showMessage(getString(R.string.err_unknow_error));
									} else {
										showMessage(getString(resId));
									}
									return;
								}
								
								// With an OK code the URL is taken to be non-null; only an empty
								// URL is rejected.
								if (result.getUrl().isEmpty()) {
									Log.d(TAG, "Some how, server is miss configured since its return empty url with OK errorCode");
									showMessage("Some how, server is miss configured since its return empty url with OK errorCode");
									return;
								}
								
								Log.d(TAG, "ok, let's open the url: " + result.getUrl());
								// OK, we got the url, launch the player here
								launchPlayer(result.getUrl());
							}
						});

						// Starts the request; all outcomes arrive through the listener above.
						api.doAPI();
					}
				}
			}
		});
		
		// Putting focus to the list
		listView.requestFocus();
	}
	
	/**
	 * Logged-in users are sent to the user info screen; everyone else goes to the login form.
	 */
	private void doLogin() {
		// if user already login, user can logout
		if (isLoggin()) {
			showUserInfoActivity();
		} else {
			showLoginActivity();
		}
	}

    /**
     * Reads mUserInfo, which onCreate has already loaded, and passes the username, token and
     * subscription values as extras.
     */
    private void showUserInfoActivity() {
        Intent uiIntent = new Intent(this, UserInfoActivity.class);
		uiIntent.putExtra(Constants.LOGIN_USERNAME, mUserInfo.getUserName());
		Log.d(TAG, "Login token present: " + (authToken != null));
		uiIntent.putExtra(Constants.LOGIN_TOKEN, authToken);
		uiIntent.putExtra(Constants.SUBSCRIPTION_STATUS, subscriptionStatus);
		uiIntent.putExtra(Constants.SUBSCRIBED_EXPIRATION, subscriptionExpiration);
		startActivity(uiIntent);
    }

    private void showLoginActivity() {
		// Reloads the saved credentials so the login form is prefilled with the latest saved
		// username and password.
		queryUserInfo();
		Intent loginIntent = new Intent(this, LoginActivity.class);
		Log.d(TAG, "Some info username: " + mUserInfo.getUserName());
		loginIntent.putExtra(Constants.LOGIN_USERNAME, mUserInfo.getUserName());
		loginIntent.putExtra(Constants.LOGIN_PASSWORD, mUserInfo.getUserPassword());
		startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
    }

	// Process login result
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the login request are handled; cancelled or failed logins change
		// nothing.
		if (requestCode == LOGIN_REQUEST_CODE) {
			// If result is not OK, just forget about this
			if (resultCode != Activity.RESULT_OK) {
				Log.d(TAG, "Just return from login activity w/o login");
				return;
			}

			// If OK, let's process the result
			onLoginResult(data);
		}
	}

	/**
	 * Called only for a RESULT_OK login. It copies the token and subscription extras into fields,
	 * saves the credentials, marks the user as logged in, and redraws the listing.
	 */
	protected void onLoginResult(Intent data) {
		
		if (data == null) {
			Log.d(TAG, "Hmm, don't understand why the there's no login result?");
			return;
		}
		
		String username = data.getStringExtra(Constants.LOGIN_USERNAME);
		String userpassword = data.getStringExtra(Constants.LOGIN_PASSWORD);

		this.authToken = data.getStringExtra(Constants.LOGIN_TOKEN);
		this.subscriptionExpiration = data.getStringExtra(Constants.SUBSCRIBED_EXPIRATION);
		this.subscriptionStatus = data.getStringExtra(Constants.SUBSCRIPTION_STATUS);

		Log.d(TAG, "Ok, onLoginResult and we got: userName "+ username);
		
		// Update the user info
		mSettings.saveLoginInfo(username, userpassword);

		this.login = true;
		this.mUserInfo.setUserName(username);
		// The balance is set to the constant 100.00, not to a value from the login result.
		this.mUserInfo.setAccountBalance(100.00);
		
		// Set username in the menu item
		if (this.mUserItem != null) {
			this.mUserItem.setTitle(username);
		}
		
		// Query the subscription status with the new token
        SubscriptionHelper subHelper = PluggyApplication.getInstance().getSubscriptionHelper();
        // The shared helper needs the new token before getStatus is called; the listing is then
        // redrawn with the login-only entries.
        subHelper.setAuthToken(this.authToken);
		subHelper.getStatus();
		
		// Update the listing
		updateListing();
	}
	
	private boolean isLoggin() {
		return this.login;
	}
	
	/**
	 * Replaces mUserInfo with whatever the settings database holds now.
	 */
	private void queryUserInfo() {
		this.mUserInfo = mSettings.loadLoginInfo();
	}
	
	private void showMessage(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A non-zero return from sdk.play means the SDK did not play the URL; the URL then goes to
	 * CustomPlayerActivity under the extra key "URL".
	 */
	private void launchPlayer(String url) {
		// first try play it with Welnelia SDK.
		if(sdk.play(getApplicationContext(), url)!=0)
		{
			// SDK did not play it, fall back to the custom player activity
			Intent myIntent=new Intent();
			myIntent.setClass(getApplicationContext(), CustomPlayerActivity.class);
			// URL string
			myIntent.putExtra("URL", url);
			startActivity(myIntent);
		}
	}
	
	/**
	 * Title, message and button labels are string resource ids; a null listener leaves that button
	 * simply closing the dialog.
	 */
	private void showYesNoDialog(final Context context, final int title, final int question,
			final int yesTitle, final int noTitle, DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(question)
			.setTitle(title)
			.setPositiveButton(yesTitle, yesListener)
			.setNegativeButton(noTitle, noListener);			
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Confirming opens the login form; cancelling passes no listener and only closes the dialog.
	 */
	private void showRequireLoginDialog() {
		
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoginActivity();
			}
		};
		
		showYesNoDialog(this, 
				R.string.login_dialog_title, 
				R.string.play_video_msg_require_login, 
				R.string.login_dialog_login, 
				R.string.login_dialog_cancel, 
				yesListener, 
				null);				
	}

    /**
     * Confirming opens the user info screen with the current token and subscription values.
     */
    private void showRenewSubscriptionDialog() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showUserInfoActivity();
            }
        };
        showYesNoDialog(this,
                R.string.dlg_renew_subscrible_title,
                R.string.dlg_renew_subscrible_msg,
                R.string.dlg_renew_ok,
                R.string.dlg_renew_cancel,
                yesListener,
                null);
    }


	/**
	 * Request code 1 matches the storage request in onCreate; the result arrays are empty if the
	 * request was cancelled, and the listing reloads only on grant, without a network check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 1 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			refreshListing();
		}
	}

}
