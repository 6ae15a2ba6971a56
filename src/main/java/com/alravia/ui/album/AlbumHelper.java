package com.alravia.ui.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取本机图片, grouped by folder (MediaStore bucket), newest first. The result is kept until a
 * refresh is asked for.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	private Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	private void buildImagesBucketList() {
		bucketMap.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cur != null) {
				int idIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cur.moveToNext()) {
					long id = cur.getLong(idIndex);
					String bucketId = cur.getString(bucketIdIndex);
					String bucketName = cur.getString(bucketNameIndex);

					ImageBucket bucket = bucketMap.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						bucketMap.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = String.valueOf(id);
					item.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					bucket.imageList.add(item);
					bucket.count++;
				}
			}
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			// 没有读取权限等, the album stays empty
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * @param refresh true 重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketMap.values());
	}
}
