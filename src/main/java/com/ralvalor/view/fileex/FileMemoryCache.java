/*
 * Holds decoded bitmaps in memory under string keys and tracks their total pixel bytes. After each
 * put it evicts entries from the least recently used end until the total is back at or under the
 * cap.
 */
package com.ralvalor.view.fileex;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存. Keeps bitmaps by key in access order and drops the least recently used ones once
 * their bytes pass a quarter of the heap.
 */
public class FileMemoryCache {

	/**
	 * Access order is on, so each get moves its key to the end and iteration begins with the
	 * stalest entry.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

	// 已占用的字节数
	private long size = 0;

	private long limit = Runtime.getRuntime().maxMemory() / 4;

	public Bitmap get(String id) {
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		synchronized (cache) {
			Bitmap old = cache.put(id, bitmap);
			if (old != null) {
				// A replaced bitmap's bytes come off first, so a key is never counted twice.
				size -= getSizeInBytes(old);
			}
			size += getSizeInBytes(bitmap);
			checkSize();
		}
	}

	/**
	 * 超过上限时从最久未用的开始删除
	 */
	private void checkSize() {
		if (size > limit) {
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext() && size > limit) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
			}
		}
	}

	public void clear() {
		synchronized (cache) {
			cache.clear();
			size = 0;
		}
	}

	private long getSizeInBytes(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
