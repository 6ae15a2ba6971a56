package com.alravia.ui.album;

import android.net.Uri;

/**
 * 一张本机图片: its MediaStore id and content uri.
 */
public class ImageItem {
	public String imageId;
	public Uri uri;
}
