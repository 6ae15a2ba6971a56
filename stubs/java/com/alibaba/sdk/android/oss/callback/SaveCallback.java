/*
 * Replacement for the old Aliyun OSS client's SaveCallback
 * (com.alibaba.sdk.android.oss.callback.SaveCallback): the outcome of an upload, called on the
 * upload's thread.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
	public void onProgress(String objectKey, int byteCount, int totalSize);

	public void onFailure(String objectKey, OSSException ossException);

	public void onSuccess(String objectKey);
}
