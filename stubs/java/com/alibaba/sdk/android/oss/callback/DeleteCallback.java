/*
 * Replacement for the old Aliyun OSS client's DeleteCallback
 * (com.alibaba.sdk.android.oss.callback.DeleteCallback): the outcome of a delete, called on the
 * delete's thread.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface DeleteCallback {
	public void onSuccess(String objectKey);

	public void onFailure(String objectKey, OSSException ossException);
}
