/*
 * Stand-in for the utdid Base64 (com.ta.utdid2.android.utils.Base64): hands on to
 * android.util.Base64, same flags.
 */
package com.ta.utdid2.android.utils;

public class Base64 {

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
