/*
 * Stores the user's favourite radio stations in a single SQLite table and reads them back in two
 * forms: as Shoutcast objects for lists, or as media metadata handed to MusicLibrary for playback.
 * Every public method reopens the shared db handle when it is null or closed, because most of them
 * close it when they finish, so calls can come in any order. Stations are matched by name for
 * lookup, update and delete, and rows are read by column position in the order set by the CREATE
 * statement.
 */
package com.music.radio.tamil.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.MediaMetadataCompat;

import com.music.radio.tamil.pojo.Shoutcast;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper
{
	private static final String database_NAME = "RadioTamilHD";
	private static final int database_VERSION = 1;
	private static final String table_fm_favorite = "tamilFmFavorite";

	private static final String fm_NAME = "fm_name";
	/**
	 * Shared handle reused across calls; methods that close it force the next call to reopen it
	 * through getWritableDatabase.
	 */
	private SQLiteDatabase db;
	private Context context;

	public SQLiteHelper(Context context)
	{
		super(context, database_NAME, null, database_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here (id, name, logo, url, favourite flag) is what the index-based
		// getString calls below rely on.
		String query = "CREATE TABLE "+table_fm_favorite+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, "+fm_NAME+" TEXT, fm_logo TEXT, fm_streamingUrl TEXT, fm_isAddedToFavorite TEXT )";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version bump drops the table, so stored favourites are discarded rather than
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + table_fm_favorite);
		onCreate(db);
	}

	/**
	 * Name has no unique constraint, so adding the same station twice leaves two rows.
	 */
	public void addFavoriteFm(String name, String logoUrl, String streamingUrl, int isFavorite)
	{
		if(db == null||!db.isOpen())
			db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(fm_NAME, name);
		values.put("fm_logo", logoUrl);
		values.put("fm_streamingUrl", streamingUrl);
		values.put("fm_isAddedToFavorite", isFavorite);

		db.insert(table_fm_favorite, null, values);
		db.close();
	}

	public List<Shoutcast> getAllFavoriteFm()
	{
		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		List<Shoutcast> favoriteList = new ArrayList<>();
		String selectQuery="SELECT * FROM "+table_fm_favorite;

		Cursor fmCursor = db.rawQuery(selectQuery, null);

		if(fmCursor.moveToFirst())
		{
			do
			{
				// Index 0 is the autoincrement id, so the station fields start at index 1.
				String fmName = fmCursor.getString(1);
				String iconUrl = fmCursor.getString(2);
				String streamingUrl = fmCursor.getString(3);

				String mediaId = String.valueOf(fmName.hashCode());

				// An empty stored logo becomes the default icon name, so the list always has an
				// icon value.
				if(iconUrl.equalsIgnoreCase(""))
					iconUrl = "ic_default.png";

				Shoutcast shoutcast = new Shoutcast();
				shoutcast.setFm_name(fmName);
				shoutcast.setIcon_name(iconUrl);
				shoutcast.setStreaming_url(streamingUrl);
				shoutcast.setLanguage("Tamil");

				favoriteList.add(shoutcast);
			}while(fmCursor.moveToNext());
		}
		fmCursor.close();
		db.close();
		return favoriteList;
	}

	public void getAllFavoriteFms()
	{
		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		String selectQuery="SELECT * FROM "+table_fm_favorite;

		Cursor fmCursor = db.rawQuery(selectQuery, null);

		if(fmCursor.moveToFirst())
		{
			do
			{
				String fmName = fmCursor.getString(1);
				String iconUrl = fmCursor.getString(2);
				String streamingUrl = fmCursor.getString(3);

				String mediaId = String.valueOf(fmName.hashCode());

				MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder()
						.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Tamil")
						.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Tamil")
						.putString(MediaMetadataCompat.METADATA_KEY_GENRE, "Tamil")
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUrl)
						.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, iconUrl)
						.putString(MediaMetadataCompat.METADATA_KEY_TITLE, fmName)
						.build();

				// For an iconUrl of "logos/suryan" this gives ["logos", "suryan"], and the last
				// element "suryan" is looked up as a drawable.
				String parts[] = iconUrl.split("\\/");

				// The last path segment of the icon URL names a drawable resource
				String iconName = parts[parts.length - 1];
				// getIdentifier returns 0 when no drawable has that name, and that 0 is passed on
				// to MusicLibrary unchanged.
				int iconResourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

				MusicLibrary.addFavouriteMediaItems(mediaId, mediaMetadataCompat, iconResourceId, streamingUrl);

			}while(fmCursor.moveToNext());
		}
		fmCursor.close();
		db.close();
	}

	public int getFavoriteFmCount()
	{
		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		int count = 0;
		// The count comes from the number of rows the full select returns.
		String selectQuery="SELECT * FROM "+table_fm_favorite;
		Cursor mCursor = db.rawQuery(selectQuery, null);
		count = mCursor.getCount();
		mCursor.close();
		db.close();
		return count;
	}

	public void deleteFavorite(String fmName)
	{
		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		// Removes every row with this name, including duplicates.
		db.delete(table_fm_favorite, fm_NAME+" = ? ",new String[] {fmName});
		db.close();
	}

	public void updateStreamingUrl(String fm_name,String newStreamingUrl, String logoUrl)
	{
		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("fm_streamingUrl", newStreamingUrl);
		values.put("fm_logo", logoUrl);

		// Every row matching the station name gets the new URL and logo; the favourite flag is
		// left as it was.
		db.update(table_fm_favorite, values, fm_NAME+" = ?", new String[] {fm_name});
	}

	public String checkWhetherFavoriteAdded(String stationName)
	{
		String whetherAdded = null;

		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		String query = "SELECT  * FROM " + table_fm_favorite + " WHERE " + fm_NAME + " = ?";

		// Yields null when no row matches. The int written by addFavoriteFm comes back in text
		// form because the column has TEXT affinity, for example 1 becomes "1".
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(stationName)});

		if (cursor.moveToFirst())
			whetherAdded = cursor.getString(4);
		cursor.close();

		return whetherAdded;
	}

	public int getFavouriteCount() {
		if (db == null|| !db.isOpen())
			db = getWritableDatabase();

		// Counts the same rows as getFavoriteFmCount, but only fetches the favourite-flag column.
		Cursor cursor = db.query(table_fm_favorite, new String[] {"fm_isAddedToFavorite"}, null, null, null, null, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}


	public void deleteAllFavorite()
	{
		if(db == null || !db.isOpen())
			db = this.getWritableDatabase();

		// A null where clause deletes all rows.
		db.delete(table_fm_favorite, null,null);
		db.close();
	}

}
