package com.gardalia.android.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.gardalia.android.app.util.CommonUtility;
import com.welnelia.android.sdk.WelneLiaPlus;

public class PrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference mListPreference;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	    mListPreference = (ListPreference) getPreferenceScreen().findPreference("streamingMethod");
	  }
	  
	  @Override
	  protected void onResume() {
	    super.onResume();
	    // getEntry returns null when the stored value matches no entry in the list.
	    mListPreference.setSummary("Current value is " + mListPreference.getEntry().toString());
	    // Registered in onResume and removed in onPause, so changes are pushed to the player only
	    // while this screen is visible.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	  }
	  	@Override
	    protected void onPause() {
	        super.onPause();

	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	    }
	  @Override
	  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		  // Each changed setting goes straight to the WelneLiaPlus instance. Buffer values are
		  // stored as text, and an empty or non numeric value counts as 0. The streaming type is
		  // chosen from the displayed entry label, so renaming that label in the resources changes
		  // the result.
		  WelneLiaPlus sdk = WelneLiaPlus.getInstance();
	    if (key.equals("initBuffer")) {
	    	int setValue = CommonUtility.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("initBuffer", "0"), 0);
	    	sdk.setInitialBufferSize(setValue);
	    }
	    else if (key.equals("urgentBuffer")){
	    	int setValue = CommonUtility.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("urgentBuffer", "0"), 0);
	    	sdk.setUrgentBufferSize(setValue);
	    }
	    else if (key.equals("streamingMethod")) {
		  sdk.setStreamingType(mListPreference.getEntry().toString().equals("HTTP Progressive Download")
				  ? WelneLiaPlus.STREAMING_PROGRESSIVE_DOWNLOAD : WelneLiaPlus.STREAMING_LIVE);
	    }
	  }
}
