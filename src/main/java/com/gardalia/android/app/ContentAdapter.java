/*
 * Turns a list of Content entries into list rows. Entries of the ads type get a freshly inflated
 * ads row. Every other entry gets a row, reused when possible, showing its name, its HTML-rendered
 * description, its thumbnail loaded through ImageLoader, and a favourite icon. Tapping the icon
 * toggles the entry through the shared ContentManager and updates both the entry's flag and the
 * icon in place. The list is stored as given, so changes to it show up on the next redraw.
 */
package com.gardalia.android.app;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

	// List view type
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int VIEW_TYPE_ADS = 1;
	
	// Attributes
	private Activity activity;

	/**
	 * Receives the add and remove calls when a favourite icon is tapped.
	 */
	private ContentManager manager = null;
	
	private List<Content> mContents = null;
	
	// LayoutInflater to get view from the xml layout format
	private LayoutInflater inflater = null;
	/**
	 * A single loader per adapter, used for every thumbnail in the list.
	 */
	public ImageLoader imageLoader;

	// Constructor
	public ContentAdapter(Activity activity, ContentManager manager, List<Content> data) {
		this.activity = activity;
		this.manager = manager;
		this.mContents = data;
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built with the application context rather than the activity itself.
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
		
	}

	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Content for this row
		final Content content = (Content) getItem(position);
		
		// If the type is ads, use dummy ads row
		if (content.getContentType() == Content.TYPE_ADS) {
			// Ads rows ignore convertView and are inflated anew on each call.
			return inflater.inflate(R.layout.ads_row, null);
		}
		
		// View to draw the row
		View vi = convertView;

		// Recycling is grouped by view type (see getItemViewType), so a non-null convertView here
		// is a list_row view.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_row, null);
		}

		TextView title = (TextView) vi.findViewById(R.id.title); // title
		TextView description = (TextView) vi.findViewById(R.id.description); // description
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image); // thumb image
		
		final ImageView favourite = (ImageView) vi.findViewById(R.id.favourite); // fav icon
		favourite.setImageResource(content.getIsFavorite() ? R.drawable.favorite : R.drawable.unfavorite);
		// The listener is replaced on every bind, so a recycled view always acts on the entry
		// currently shown and not on the one it showed before.
		favourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at tap time, so repeated taps alternate between remove and add.
				if (content.getIsFavorite()) {
					// It is already in favourite list, remove it
					manager.removeFavourite(content);
					content.setIsFavorite(false);
					favourite.setImageResource(R.drawable.unfavorite);
				} else {
					// Add to favourites
					manager.addFavourite(content);
					content.setIsFavorite(true);
					favourite.setImageResource(R.drawable.favorite);
				}
			}
		});

		// Setting all values in list
		title.setText(content.getContentName());

		// The description is parsed as HTML; getContentDesc never returns null here.
		description.setText(Html.fromHtml(content.getContentDesc()));
		imageLoader.DisplayImage(content.getThumbURL(), thumb);

		return vi;
	}

	@Override
	public int getItemViewType(int position) {
		Content content = (Content) getItem(position);
		// Only TYPE_CHANNEL maps to the content view type; every other type value maps to the ads
		// view type.
		return ((content.getContentType() == Content.TYPE_CHANNEL) ? VIEW_TYPE_CONTENT : VIEW_TYPE_ADS);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types (0 and 1); the count must stay one above the highest view type id.
		return VIEW_TYPE_ADS + 1;
	}

}
