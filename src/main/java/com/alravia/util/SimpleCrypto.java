/*
 * Encrypts UTF-8 text with AES and returns the ciphertext as uppercase hex. encrypt derives the
 * key through getRawKey, so a seed of any length yields a 128-bit key, and the same seed always
 * yields the same key. The cipher output is then encoded with toHex.
 */
package com.alravia.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密, 密钥由种子导出(SHA-256 的前16字节), 结果为十六进制
 */
public class SimpleCrypto {

	private final static String HEX = "0123456789ABCDEF";

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes("UTF-8"));
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// With PKCS5 padding the output is the input length rounded up to the next multiple of 16
		// bytes, with a full extra block when it is already a multiple, so 5 bytes of text give 32
		// hex characters.
		byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
		return toHex(result);
	}

	private static byte[] getRawKey(byte[] seed) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest(seed);
		byte[] raw = new byte[16];
		System.arraycopy(digest, 0, raw, 0, raw.length);
		return raw;
	}

	private static String toHex(byte[] buf) {
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// The & 0x0f masks away the sign extension of negative bytes; byte 0x3C appends '3'
			// then 'C'.
			result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
		}
		return result.toString();
	}
}
