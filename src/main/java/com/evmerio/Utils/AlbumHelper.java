/*
 * Builds a folder list of the device's pictures from two media store queries. Thumbnails are read
 * first into a map keyed by image id; then every picture is read and attached to its folder and
 * its thumbnail path. One shared instance caches the result. init must run before the first
 * getImagesBucketList, because load uses the resolver it stores, and passing a different resolver
 * marks the cache stale.
 */
package com.evmerio.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evmerio.Models.ImageBucket;
import com.evmerio.Models.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's pictures grouped by folder (bucket), read from the media store. */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver resolver;
	/**
	 * Insertion order is kept, so folders appear in the order of their first picture in the
	 * date-descending query: the folder holding the newest picture comes first.
	 */
	private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
	private boolean loaded;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		if (resolver != context.getContentResolver()) {
			resolver = context.getContentResolver();
			loaded = false;
		}
	}

	/** The folders, newest pictures first; read again when refresh is set. The list is a new one each call. */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !loaded)
			load();
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private void load() {
		buckets.clear();
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext())
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			cursor.close();
		}
		cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageBucket bucket = buckets.get(cursor.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(cursor.getString(1), bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(3);
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		// Set even when a query returns null, so an unavailable media store gives an empty list
		// until a refresh.
		loaded = true;
	}
}
