package com.gardalia.android.app;

import android.app.Activity;
import android.util.Log;

import com.gardalia.android.app.pluggyapi.Channel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * - handles the parsing of the channel information.
 * - generates custom lists of channels based on the content and subscription status
 */
public class ContentManager {

	/**
	 * Replaced on every getListing call, but the favourites helper keeps the activity passed to
	 * the constructor.
	 */
	private Activity mActivity; /// The activity that manages the list

	/// --- listing processing
	private List<Content> mAll; /// The full list of contents which is a combination of free && paid channels. Used if the user is logging in
	/**
	 * Rebuilt by generateNotLoginList after each successful fetch, in the order free channels, one
	 * ad entry, paid channels.
	 */
	private List<Content> mNotLogIn; /// List of contents that are available to non logged in users (free, ads, paid channels).
	private List<Content> mFree; /// Free channels list
	private List<Content> mPaid; /// Paid channels list
	/**
	 * Holds the Content objects of the current listing, while mPrefFav holds only their ids;
	 * addFavourite and removeFavourite keep both in step with the database.
	 */
	private List<Content> mFav; /// The channels seleted as Favorites by the user, could be a mix of free && paid
	private Set<String> mPrefFav; /// Loaded from the database to populate the favorites
	/**
	 * Only ever set to true after a listing is fully processed, and nothing in this class sets it
	 * back to false.
	 */
	private boolean mDone; /// listing is done or not
	private FavouritesSQLHelper mFavouritesHelper; /// SQL db helper to handle favorites


	public ContentManager(Activity activity) {
		mActivity = activity;
		mAll = new ArrayList<Content>();
		mNotLogIn = new ArrayList<Content>();
		mFree = new ArrayList<Content>();
		mPaid = new ArrayList<Content>();
		mFav = new ArrayList<Content>();
		mPrefFav = new HashSet<String>();
		mDone = false;

		mFavouritesHelper = new FavouritesSQLHelper(mActivity);
	}

	/**
	 * Gets the Channel List from the API and parses its content,
	 * filling the internal lists of content separated into free and paid categories
	 * @param listingUrl
	 * @param activity
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public List<Content> getListing(String listingUrl, ContentListActivity activity)
			throws IOException, XmlPullParserException {
		// Clean up all lists to respect data consistency
		mAll.clear();
		// mNotLogIn is not cleared here; it is rebuilt only when a fetch succeeds, so after a
		// failed fetch it still holds the previous listing.
		mFree.clear();
		mPaid.clear();
		mFav.clear();

		mActivity = activity;

		/// Check if any of the contents has some value set as favorite (restored from the database)
		loadSaveFavouriteList();

		// get all the streams from the API providing pure JSON
		List<Content> listing = fetchAndParseChannelList("https://thedancehallchannel.tv/api/channel/all");

		// The fetch or the JSON handling failing throws IOException; the lists are then left
		// cleared, or partly filled if the failure came midway through the array.
		return listing;
	}


	/**
	 * Getter
	 */
	public List<Content> getAll() {
		// These return the live internal lists, so callers see the clear and refill done by the
		// next getListing.
		return mAll;
	}
	public List<Content> getNotLogIn() {
		return mNotLogIn;
	}
	public List<Content> getFree() {
		return mFree;
	}
	public List<Content> getPaid() {
		return mPaid;
	}
	public List<Content> getFavourites() {
		return mFav;
	}
	/**
	 * Helper function to check if listing should be refreshed
	 * @return
	 */
	public boolean isDone() {
		return mDone;
	}

	/**
	 * Favourites
	 * In case the channel is marked as fav, we add it to the respective list
	 * We also add it to the data base to persist it.
	 * @param content
	 */
	public void addFavourite(Content content) {
		// The two checks are separate, so an id already stored still gets its object into mFav,
		// and only a new id is inserted into the database.
		if(!mFav.contains(content)) {
			mFav.add(content);
		}
		if(!mPrefFav.contains(content.getContentId())) {
			mPrefFav.add(content.getContentId());
			mFavouritesHelper.addFavourite(content.getContentId());
		}
	}


	/**
	 * The database delete runs only when the id was in mPrefFav, so removing a content that is not
	 * a favourite touches no storage.
	 */
	public void removeFavourite(Content content) {
		mFav.remove(content);
		if(mPrefFav.remove(content.getContentId())) {
			mFavouritesHelper.removeFavourite(content.getContentId());
		}
	}

	/**
	 * ContentList
	 * Parses the XML content to fill the internal mAll list and also as an auxiliary mFree & mPaid
	 * @param inputStream
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private List<Content> parse(InputStream inputStream)
			throws XmlPullParserException, IOException {

		Random rnd = new Random();
		String text = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser parser = factory.newPullParser();
		Content lastContent = null;

		parser.setInput(inputStream, null);
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					// Initialize each element
					if (name.equalsIgnoreCase("channel")) {
						lastContent = new ContentLive();
						lastContent.setContentViews(0);
						/// We set randomly if the Channel is Paid or Free
						// Paid = "1" & Free = "0"
						lastContent.setIsPaidChannel(rnd.nextInt(2));
					}

					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("channel")) {
						// Processing the content depending on its type
						mAll.add(lastContent);
						/// Add it to paid or free lists depending on its paid status
						if (lastContent.getIsPaidChannel() == 1) {
							mPaid.add(lastContent);
						} else {
							mFree.add(lastContent);
						}
						// In case the channel is marked as a fav send it to its list
						if (mPrefFav.contains(lastContent.getContentId())) {
							lastContent.setIsFavorite(true);
							mFav.add(lastContent);
						}
					} else if (name.equalsIgnoreCase("name")) {
						lastContent.setContentName(text);
					} else if (name.equalsIgnoreCase("logo")) {
						lastContent.setThumbURL(text);
					} else if (name.equalsIgnoreCase("url")) {
						lastContent.setStreamUrl(text);
					} else if (name.equalsIgnoreCase("desc")) {
						lastContent.setContentDesc(text);
					} else if (name.equalsIgnoreCase("id")) {
						lastContent.setContentId(text);
					}
					break;
			}
			event = parser.next();
		}
		generateNotLoginList();
		mDone = true;
		return mAll;
	}


	/**
	 * Expects the response body to be one top level JSON array of channel objects; any exception
	 * ends the whole listing with an IOException.
	 */
	private List<Content> fetchAndParseChannelList(String apiUrl) throws IOException {
		try {
			// fetch the json array via restful api from the given url and store in the strings
			URL url = new URL(apiUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.getResponseCode();
			InputStream is = conn.getInputStream();
			// No charset is given, so the platform default is used, which is UTF-8 on Android.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line;
			// readLine drops line breaks; JSON allows them only as whitespace between tokens, so
			// joining lines without a separator keeps the text valid.
			while((line = reader.readLine()) != null){
				sb.append(line);
			}

			reader.close();

			// make a JSONArray with the fetched string
			JSONArray jsonArray = new JSONArray(sb.toString());
			// iterate through the JSONArray and put these stuffs into proper content objects
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Channel channel = new Channel(jsonObj);
				Content lastContent = new ContentLive();
				lastContent.setContentViews(0);
				lastContent.setContentType(Content.TYPE_CHANNEL);
				lastContent.setContentName(channel.getName());
				lastContent.setContentId(channel.getId());
				lastContent.setContentDesc(channel.getBody());
				lastContent.setThumbURL(channel.getLogo());
				lastContent.setStreamUrl(channel.getUrl());
				// Only the exact string "True" marks a free channel (0); any other value,
				// including "true", makes it paid (1).
				lastContent.setIsPaidChannel(channel.getFree().equals("True") ? 0 : 1);

				Log.d("ContentManager","content URl is " + channel.getUrl());
				// ending of content processing

				// Processing the content depending on its type
				mAll.add(lastContent);
				/// Add it to paid or free lists depending on its paid status
				if (lastContent.getIsPaidChannel() == 1) {
					mPaid.add(lastContent);
				} else {
					mFree.add(lastContent);
				}
				// In case the channel is marked as a fav send it to its list
				if (mPrefFav.contains(lastContent.getContentId())) {
					lastContent.setIsFavorite(true);
					mFav.add(lastContent);
				}
			}
			// End of the fetch and parse from API given URL
			generateNotLoginList();
			mDone = true;
			return mAll;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}


	/**
	 * Generates a list of contents to be showed in the case user is not logged
	 * and includes:
	 * - All free channels
	 * - One ad
	 * - All paid channels
	 */
	private void generateNotLoginList() {
		// The ad entry is always present, even with no channels. Example: 3 free and 2 paid give 6
		// entries with the ad at index 3.
		mNotLogIn.clear();
		mNotLogIn.addAll(mFree);
		mNotLogIn.add(Content.getAdsContent());
		mNotLogIn.addAll(mPaid);
	}

	/**
	 * Loads the favourites saved in the database
	 */
	private void loadSaveFavouriteList() {
		// The field is replaced by the set returned from the database on each listing.
		mPrefFav.clear();
		mPrefFav = mFavouritesHelper.queryFavourites();
	}
}
