/*
 * Stand-in for UMeng update's UmengUpdateListener (com.umeng.update).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
