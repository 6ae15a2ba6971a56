/*
 * Collects stateless Android helpers used across the app: string checks and formatting, soft
 * keyboard control, and launching the dialer, camera, gallery, crop screen and photo viewer. It
 * also reads and converts image data. The camera flow expects gotoCapture and handleCaptureResult
 * to receive the same path. gotoScanPhoto passes its data through MyUser's shared objMap instead
 * of the intent.
 */
package com.alravia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.ui.ScanPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class Utilities {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前时间, 用作列表刷新时间, 例如 "2015-06-01 12:30"
	 */
	public static String getCurrentTime(Context context) {
		// A new formatter is made on each call, so concurrent callers never share one
		// SimpleDateFormat instance.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return format.format(new Date());
	}

	/**
	 * 查看大图: 图片地址和起始位置经 objMap 交给 ScanPhotoActivity
	 */
	public static void gotoScanPhoto(Context context, int idx, List<String> urls) {
		// Both entries must be in the shared map before the activity starts.
		MyUser.getInstance().objMap.put(MyUser.TAG_SCANE_PHOTO, urls);
		MyUser.getInstance().objMap.put(MyUser.TAG_SCANE_PHOTO_IDX, idx);
		context.startActivity(new Intent(context, ScanPhotoActivity.class));
	}

	/**
	 * 四舍五入保留 scale 位小数
	 */
	public static BigDecimal round(double value, int scale) {
		// Going through Double.toString uses the shortest decimal form of the double, so 2.675
		// rounds to 2.68, where the exact binary value 2.67499... would give 2.67.
		BigDecimal b = new BigDecimal(Double.toString(value));
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeInputMethod(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of the window that holds this edit text, located through the view's
		// window token.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 切换软键盘的显示
	 */
	public static void toggleInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard if it is hidden and hides it if it is shown; HIDE_NOT_ALWAYS keeps it
		// open when it was forced open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 软键盘是否打开
	 */
	public static boolean isShowSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * 密码为6至16位字母或数字
	 */
	public static boolean checkPwd(String pwd) {
		// matches requires the whole string to fit, so 5 or 17 characters, spaces or symbols all
		// fail, and null fails too.
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean isMobile(String mobile) {
		// Requires exactly 11 digits with the first one being 1; null, 10 digits or 12 digits
		// fail.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * 存储卡上图片文件的路径(拍照、头像)
	 */
	public static String getImagePath(String fileName) {
		// Makes the images folder on external storage on first use and returns the full path; the
		// file itself is not created here.
		File dir = new File(Environment.getExternalStorageDirectory(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getPath();
	}

	/**
	 * 秒数转为时、分、秒, 各两位, 例如 3725 为 {"01", "02", "05"}
	 */
	public static String[] getHMSByTime(long seconds) {
		// Hours are not capped at 24: 90061 seconds gives {"25", "01", "01"}, and %02d only pads,
		// so 100 or more hours give three digits.
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		return new String[] { String.format(Locale.US, "%02d", h),
				String.format(Locale.US, "%02d", m),
				String.format(Locale.US, "%02d", s) };
	}

	/**
	 * 应用的版本名, 取不到时为""
	 */
	public static String getAppVersionName(Context context) {
		// Starts as an empty string so that a missing package or a null versionName still returns
		// a non-null value.
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (info.versionName != null) {
				versionName = info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * UTF-8 文本转 Base64(不换行)
	 */
	public static String encodeByBase64(String str) {
		byte[] data;
		try {
			data = str.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default charset if the UTF-8 lookup throws; NO_WRAP keeps
			// the result on one line with no trailing newline.
			data = str.getBytes();
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 打开拨号界面
	 */
	public static void call(Context context, String tel) {
		// ACTION_DIAL only fills the number into the dialer, and the user places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}

	/**
	 * 拍照, 照片存到 path
	 */
	public static void gotoCapture(Activity act, int requestCode, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this file instead of returning it; the same path
		// must later go to handleCaptureResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图
	 */
	public static void gotoGallery(Activity act, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪图片, 结果以 Bitmap "data" 返回
	 */
	public static void startPhotoZoom(Activity act, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 with a 200 px output forces a square 200 by 200 result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照返回: 裁剪存在 path 的照片
	 */
	public static void handleCaptureResult(Activity act, Intent data, int requestCode, String path) {
		// Without mounted external storage there is no photo file, so only a toast is shown and no
		// crop starts; otherwise requestCode is passed on to the crop request.
		if (hasSdcard()) {
			startPhotoZoom(act, Uri.fromFile(new File(path)), requestCode);
		} else {
			showToastShort(act, "未找到存储卡，无法存储照片！");
		}
	}

	/**
	 * 回收 ImageView 显示的图片, 改显示 resId(0 为不显示)
	 */
	public static void recycleBitmap(ImageView iv, int resId) {
		Drawable drawable = iv.getDrawable();
		// The new image is set before recycling, so the view never draws the recycled bitmap,
		// which would throw.
		iv.setImageResource(resId);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			// Skips bitmaps that are already recycled; anything that is not a BitmapDrawable is
			// just replaced.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	/**
	 * 读取 content:// 或 file:// 地址的全部字节, 失败返回 null
	 */
	public static byte[] readFromUri(Context context, String uri) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(Uri.parse(uri));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads 4 KB chunks until the end of the stream, holding the whole content in memory.
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			// Any failure, such as a bad uri or a missing file, returns null after printing the
			// trace; the stream is closed in finally either way.
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 是否有存储卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 去掉商品名里的特殊字符和换行
	 */
	public static String StringFilter(String str) {
		if (str == null) {
			return null;
		}
		// Removes the backtick, ~ @ # $ % ^ & * = |, braces, quotes, angle brackets, backslash,
		// square brackets, CR, LF and tab, then trims; "a[b]\n" becomes "ab", while symbols such
		// as ! or commas stay.
		return str.replaceAll("[`~@#$%^&*=|{}'\"<>\\\\\\[\\]\\r\\n\\t]", "").trim();
	}

	/**
	 * Bitmap 转 PNG 字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
