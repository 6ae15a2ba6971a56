/*
 * Configures a shared object-storage client and uploads or deletes objects in one fixed bucket.
 * init must run first: it sets the host, private access and timeouts. It also installs a token
 * generator that signs each request by asking the app's server and blocking until the reply
 * arrives. upload names the object, attaches the bytes and reports the outcome through
 * UploadEndListener from the SDK's background callbacks; uploadBmp converts a bitmap first. The
 * CommandListener methods do nothing here.
 */
package com.alravia.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alravia.data.MyUser;
import com.alravia.data.PublicHandler;
import com.alravia.net.CommandListener;
import com.alravia.net.ServerCommand;

public class OSSHelper implements CommandListener {
	private static final String BUCKET = "lehuipic";
	/**
	 * Doubles as the lock and wait/notify monitor that ties a signing request to the server's
	 * reply; it stays null until init runs.
	 */
	public static TokenGenerator tokenGenerator = null;

	public static void init(Context ctx) {
		OSSService ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(ctx.getApplicationContext());
		ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);

		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com"); // 设置访问的域名

		ClientConfiguration conf = new ClientConfiguration();
		// 15 * 1000 is 15,000 milliseconds, so both the connect and the socket timeouts are 15
		// seconds.
		conf.setConnectTimeout(15 * 1000); // 设置全局网络连接超时时间
		conf.setSocketTimeout(15 * 1000); // 设置全局socket超时时间
		conf.setMaxConnections(50); // 设置全局最大并发网络链接数
		ossService.setClientConfiguration(conf);
		
		initTokenGenerator();
	}

	private static void initTokenGenerator() {
		tokenGenerator = new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5, String type, String date,
					String ossHeaders, String resource) {

				// Method, MD5, content type and date are joined with newlines, then headers and
				// resource are appended with no separator. For example, PUT, an empty MD5,
				// application/x-png, date d, no headers and resource /b/o give
				// PUT\n\napplication/x-png\nd\n/b/o.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
						+ ossHeaders + resource;

				// 等待服务器返回授权结果
				synchronized (tokenGenerator) {
					// 向服务器申请授权; asked while holding the lock, so the reply's notify
					// cannot come before the wait
					PublicHandler.getInstance().requestUploadAuthor(content);
					try {
						// Blocks the uploading thread until another thread calls notify on
						// tokenGenerator; an interrupt is only printed, and the code still goes on
						// to read the token.
						tokenGenerator.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The token is looked up by the same content string that was sent for signing.
				return MyUser.getInstance().getOssTokenAndClean(content);
			}
		};

		OSSService ossService = OSSServiceProvider.getService();
		ossService.setGlobalDefaultTokenGenerator(tokenGenerator);
	}

	private static OSSData getOSSData(String name, byte[] data) {
		OSSService ossService = OSSServiceProvider.getService();
		OSSBucket bucket = ossService.getOssBucket(BUCKET);
		String objectName = name;
		if (name == null) {
			// With no name, the key is the user id followed by the current time in milliseconds,
			// e.g. uid 42 at 123456 ms gives 42123456.
			objectName = MyUser.getInstance().getUid() + "" + System.currentTimeMillis();
		}

		OSSData ossData = ossService.getOssData(bucket, objectName);

		// Every upload is labelled application/x-png, whatever the bytes hold.
		ossData.setData(data, "application/x-png");

		return ossData;
	}

	public static void upload(String name, byte[] data, final UploadEndListener callback) {
		final OSSData ossData = getOSSData(name, data);
		ossData.uploadInBackground(new SaveCallback() {
			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				if (ossException.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION) {
					// 对象名
					ossException.getObjectKey();

					// 错误信息
					ossException.getMessage();

					ossException.toString();

					// 引发错误的Throwable对象
					ossException.getException();
					// 输出异常的堆栈日志
					ossException.printStackTrace();
				}

				if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
					// 对象名
					ossException.getObjectKey();

					// 服务端返回的响应信息
					OSSResponseInfo ossRespInfo = ossException.getOssRespInfo();
					// http的状态码
					ossRespInfo.getStatusCode();
					ossRespInfo.getResponseInfoDom();
					// 错误码
					ossRespInfo.getCode();
					// 唯一标识此次事件的requestid
					ossRespInfo.getRequestId();
					// 此错误发生的主机名称
					ossRespInfo.getHostId();
					// http返回的错误信息
					ossRespInfo.getMessage();

					ossException.toString();

					// 输出异常的堆栈日志
					ossException.printStackTrace();

				}

				// Local and service failures alike reach this point, so the listener hears of
				// either kind.
				if (callback != null) {
					callback.onUploadFailure();
				}
			}

			@Override
			public void onSuccess(String objectKey) {
				if (callback != null) {
					// The SDK's resource URL is rewritten to a different host before it reaches
					// the caller.
					String url = ossData.getResourceURL().replace(
							"lehuipic.oss-cn-beijing.aliyuncs.com", "images.example");
					callback.onUploadSuccess(url);
				}
			}
		});
	}

	public static void uploadBmp(String name, Bitmap bmp, UploadEndListener callback) {
		// A null bitmap returns silently and the callback is never called.
		if (bmp != null) {
			byte[] data = Utilities.Bitmap2Bytes(bmp);

			upload(name, data, callback);
		}
	}

	public static void deleteFile(String name) {
		if (!Utilities.isEmpty(name)) {
			OSSService ossService = OSSServiceProvider.getService();
			OSSBucket bucket = ossService.getOssBucket(BUCKET);

			OSSData ossData = ossService.getOssData(bucket, name);

			// The outcome of a delete is ignored; both callbacks are empty.
			ossData.deleteInBackground(new DeleteCallback() {
				@Override
				public void onSuccess(String objectKey) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
				}
			});
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		return false;
	}

	@Override
	public void connectionBroken() {

	}

	@Override
	public void connectionTimeout() {

	}

	public interface UploadEndListener {
		public void onUploadSuccess(String url);

		public void onUploadFailure();
	}
}
