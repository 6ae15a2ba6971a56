/*
 * Produces a lowercase hex SHA-1 digest of a UTF-8 string for payment signing.
 */
package com.alravia.pay;

import java.security.MessageDigest;

/**
 * 支付签名用的工具
 */
public class Util {

	/**
	 * SHA-1 摘要, 小写十六进制; 出错返回 null
	 */
	public static String sha1(String str) {
		// Both null and empty input return null rather than a digest.
		if (str == null || str.length() == 0) {
			return null;
		}
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
			mdTemp.update(str.getBytes("UTF-8"));
			byte[] md = mdTemp.digest();
			char buf[] = new char[md.length * 2];
			int k = 0;
			for (int i = 0; i < md.length; i++) {
				byte byte0 = md[i];
				// Each byte becomes two hex characters, high nibble first. The & 0xf drops sign
				// bits, so byte -1 gives 'ff', and a 20-byte digest gives 40 characters.
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
				buf[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(buf);
		} catch (Exception e) {
			return null;
		}
	}
}
