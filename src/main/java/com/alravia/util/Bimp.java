/*
 * Holds picture-selection state as static fields shared by every caller in the process; nothing
 * here resets them, so callers set and clear them themselves.
 */
package com.alravia.util;

import com.alravia.ui.album.ImageItem;

import java.util.ArrayList;

/**
 * 选图的共享状态. pre: pictures already chosen when the picker opens; max: how many more may be
 * chosen; tempSelectBitmap: the chosen pictures.
 */
public class Bimp {
	public static int max = 0;
	public static int pre = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
