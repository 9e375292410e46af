/*
 * Keeps downloaded byte arrays and Bitmap thumbnails in memory under a string id. Once the total
 * length of the byte arrays passes a limit, it evicts the least recently accessed byte entries.
 * Both maps are access-ordered LinkedHashMaps, so each get moves an entry to the end and iteration
 * starts at the oldest. The size field counts only byte array lengths: put adds to it and then
 * calls checkSize to evict. Eviction, refreshCache and clear each drop the thumbnail stored under
 * the same id.
 */
package com.selmera;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCacheStream {
	private static final String TAG = "MemoryCacheStream";
	private Map<String, byte[]> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, byte[]>(10, 1.5f, true));// Last
																				// argument
																				// true
																				// for
																				// LRU
																				// ordering
	private Map<String, Bitmap> cacheThumbnail = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// Last
	// argument
	// true
	// for
	// LRU
	// ordering
	private long size = 0;// current allocated size
	private long limit = 1000000;// max memory in bytes

	/**
	 * With a 256 MB maximum heap, the cap becomes 64 MB.
	 */
	public MemoryCacheStream() {
		// use 25% of available heap size
		setLimit(Runtime.getRuntime().maxMemory() / 4);
	}

	public void setLimit(long new_limit) {
		limit = new_limit;
		// Dividing by 1024. forces double division, so the log shows fractional megabytes.
		Log.i(TAG, "MemoryCacheStream will use up to " + limit / 1024. / 1024.
				+ "MB");
	}

	/**
	 * containsKey leaves the access order unchanged; only the following get marks the entry as
	 * recently used.
	 */
	public byte[] get(String id) {
		try {
			if (!cache.containsKey(id))
				return null;
			return cache.get(id);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Bitmap getThumbnail(String id) {
		try {
			if (!cacheThumbnail.containsKey(id))
				return null;
			return cacheThumbnail.get(id);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Stores only the thumbnail and leaves size unchanged. checkSize and refreshCache iterate the
	 * byte map, so a thumbnail with no byte entry under its id is removed only by clear.
	 */
	public void putThumbnail(String id, Bitmap thumbnail) {
		cacheThumbnail.put(id, thumbnail);
	}

	public void put(String id, byte[] data, Bitmap thumbnail) {
		try {
			// A null data throws here, before any map changes; the catch below logs it and leaves
			// the cache untouched.
			Log.i(TAG, "url: " + id + " -> " + data.length);

			// Subtracting the replaced array keeps size equal to the sum of the stored lengths:
			// replacing 300 bytes with 500 adds a net 200.
			if (cache.containsKey(id))
				size -= cache.get(id).length;

			cache.put(id, data);
			cacheThumbnail.put(id, thumbnail);

			size += data.length;
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void checkSize() {
		Log.i(TAG, "cache size=" + size + " length=" + cache.size());
		// Example: limit 100, size 130, entries oldest first A(20), B(40), C(30). Removing A
		// leaves 110, still over; removing B leaves 70, and the loop stops with C kept.
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, byte[]>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, byte[]> entry = iter.next();
				String id = entry.getKey();
				cacheThumbnail.remove(id);
				size -= entry.getValue().length;
				iter.remove();
				if (size <= limit)
					break;
			}
			Log.i(TAG, "Clean cache. New size " + cache.size());
		}
	}

	public void clear() {
		try {
			cache.clear();
			cacheThumbnail.clear();
			size = 0;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Bitmap memory is row stride times height, e.g. 400 bytes per row over 100 rows gives 40000;
	 * a null bitmap counts as 0.
	 */
	long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	// removes every entry whose id is not in idsToKeep
	public void refreshCache(HashSet<String> idsToKeep) {
		// A null set removes nothing, while an empty set removes every byte entry along with its
		// thumbnail.
		if (idsToKeep == null)
			return;

		Iterator<Map.Entry<String, byte[]>> iterator = cache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, byte[]> entry = iterator.next();
			String id = entry.getKey();

			if (!idsToKeep.contains(id)) {
				size -= entry.getValue().length;
				iterator.remove();
				cacheThumbnail.remove(id);
				Log.i(TAG, "remove entry with id '" + id + "' from cache");
			}
		}
	}
}
