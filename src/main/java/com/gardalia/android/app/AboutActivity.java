/*
 * Shows the about screen by inflating R.layout.about, with no further logic.
 */
package com.gardalia.android.app;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

}
