/*
 * An edit text used for emoji input; it adds no behaviour beyond EditText and only has the
 * constructor used by layout inflation.
 */
package com.ralvalor.view.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的输入框. Emoji are kept as plain Unicode text, which the system font draws.
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
