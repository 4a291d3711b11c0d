package com.gardalia.android.app;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the channel thumbnails off the UI thread, showing noimage until then and when the
 * load fails.
 */
public class ImageLoader {
	private Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		Glide.with(mContext).load(url).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(imageView);
	}
}
