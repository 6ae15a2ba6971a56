/*
 * Saves a bitmap as a JPEG in a fixed folder on external storage and remembers the generated file
 * name so the path can be read back. saveBitmap2Crop clears and refills the shared fileName
 * builder. getRealFilePath joins cropDir with whatever that builder holds, so the path must be
 * read after a save and before the next one.
 */
package com.alravia.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * 剪切图片保存管理类  
 * 
 */
public class CropUtil {
	
	/**
	 * Computed once when the class loads, from the storage root at that moment.
	 */
	private static String cropDir = getSDCardPath() + "demo/Crop/";

	private static StringBuilder fileName = new StringBuilder();

	/**
	 * 根据需要保存的Bitmap到sdcard, 
	 * @param bitmap 需要保存的bitmap
	 * @return 返回保存状态信息
	 */
	public static boolean saveBitmap2Crop(Bitmap bitmap) {
		boolean flag = false;
		// When storage is not mounted, fileName is left untouched, so getRealFilePath still
		// returns the previous save's path.
		if (!sdCardExists()) {
			return flag;
		}

		resetStringBuilder();
		fileName.append(getCurrentTime());
		fileName.append(".jpg");

		creatDir(cropDir);

		File file = new File(cropDir, fileName.toString());
		OutputStream os;
		try {
			os = new FileOutputStream(file);
			// 用JPEG算法压缩图片，并且保存到文件流中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			// true only means the file could be written; the compress result is not checked here.
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 返回保存的剪切图的文件路径 
	 * @return 返回获得的文件路径
	 */
	public static String getRealFilePath() {
		return cropDir + fileName.toString();
	}

	/**
	 * 根据当前YYYY-MM-DD-HH-MM-SS生成文件名称
	 * 
	 * @return 当前时间的字符串序列，精确到秒
	 */
	private static CharSequence getCurrentTime() {
		// The hh pattern uses a 12-hour clock, so a save at 15:07:09 ends its name with 03-07-09
		// before the .jpg suffix.
		return DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());
	}

	/**
	 * 将StringBuilder数据清空
	 */
	private static void resetStringBuilder() {
		if (fileName.length() > 0) {
			fileName.delete(0, fileName.length());
		}
	}

	/**
	 * 生成对应保存图片的文件夹路径
	 */
	private static String creatDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs(); // 创建文件夹
		}
		return dirPath;
	}

	/**
	 * 获取存储卡是否存在
	 */
	private static boolean sdCardExists() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取sdCard路径地址
	 */
	private static String getSDCardPath() {
		if (sdCardExists()) {
			return Environment.getExternalStorageDirectory().toString() + "/";
		}
		return null;
	}
}
