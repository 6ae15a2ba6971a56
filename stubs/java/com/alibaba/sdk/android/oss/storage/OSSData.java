/*
 * Replacement for the old Aliyun OSS client's OSSData
 * (com.alibaba.sdk.android.oss.storage.OSSData): one object of a bucket. Upload writes its bytes to
 * <oss.dir>/<bucket>/<key>, whose file:// URL is the object's URL, delete removes that file, each
 * on a thread of its own. As the real client does, every request is first signed by the installed
 * TokenGenerator (PUT or DELETE, MD5, type, date, OSS headers, /bucket/key); a request without a
 * token is refused with 403 AccessDenied. The token itself is not checked: the local store has no
 * secret to check it with.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class OSSData {
	private OSSBucket bucket;
	private String objectKey;
	private byte[] data;
	private String type = "";

	public OSSData(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String type) {
		this.data = data;
		this.type = type;
	}

	// 对象存在本地文件里, 地址就是那个文件
	public String getResourceURL() {
		return "file://" + getFile().getAbsolutePath();
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OSSException e = upload();
				if (e != null) {
					callback.onFailure(objectKey, e);
				} else {
					// Progress is reported once, after the file is written, with both counts equal
					// to the data length; the real client reports it as the bytes are sent.
					callback.onProgress(objectKey, data.length, data.length);
					callback.onSuccess(objectKey);
				}
			}
		}, "oss-upload").start();
	}

	public void deleteInBackground(final DeleteCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OSSException e = delete();
				if (e != null) {
					callback.onFailure(objectKey, e);
				} else {
					callback.onSuccess(objectKey);
				}
			}
		}, "oss-delete").start();
	}

	private OSSException upload() {
		if (data == null) {
			return new OSSException(objectKey, new IOException("no data to upload"));
		}
		if (!sign("PUT", type)) {
			return accessDenied();
		}
		File file = getFile();
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			return new OSSException(objectKey, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	private OSSException delete() {
		if (!sign("DELETE", "")) {
			return accessDenied();
		}
		// 对象不存在也算删除成功，与OSS一致
		File file = getFile();
		if (file.exists() && !file.delete()) {
			return new OSSException(objectKey, new IOException("cannot delete " + file));
		}
		return null;
	}

	// 向TokenGenerator申请本次请求的签名
	private boolean sign(String httpMethod, String contentType) {
		TokenGenerator generator = OSSServiceProvider.getService().getGlobalDefaultTokenGenerator();
		if (generator == null) {
			return false;
		}
		String resource = "/" + bucket.getBucketName() + "/" + objectKey;
		String token = generator.generateToken(httpMethod, "", contentType, gmtDate(), "",
				resource);
		return token != null && token.length() > 0;
	}

	private OSSException accessDenied() {
		String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
		String hostId = bucket.getBucketName() + "."
				+ OSSServiceProvider.getService().getGlobalDefaultHostId();
		return new OSSException(objectKey, new OSSResponseInfo(403, "AccessDenied",
				"The request has no valid signature.", requestId, hostId));
	}

	private File getFile() {
		OSSService service = OSSServiceProvider.getService();
		return new File(new File(service.getStorageDir(), bucket.getBucketName()), objectKey);
	}

	private static String gmtDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return fmt.format(new Date());
	}
}
