/*
 * Wraps one emoji string in a serializable value object; fromCodePoint builds it from a Unicode
 * code point.
 */
package com.ralvalor.bean.emojicon;

import java.io.Serializable;

/**
 * 一个表情: the emoji text itself (one code point, possibly two chars).
 */
public class Emojicon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		// Code points above 0xFFFF become a surrogate pair, so the string has length 2; 0x2764
		// gives length 1.
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
