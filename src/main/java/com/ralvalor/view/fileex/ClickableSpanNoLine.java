/*
 * A ClickableSpan that draws its text without an underline, optionally in a fixed colour, and
 * passes clicks to an IClickSpanHandler. The span itself is given to the handler, so the handler
 * can read the span's text and tag.
 */
package com.ralvalor.view.fileex;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableSpanNoLine extends ClickableSpan {
    /**
     * 链接自动识别文本字体颜色
     */
    public static final int LINK_AUTO_COLOR = 0x01000000;
    // 链接文本
    private String text = null;
    // 链接字体颜色
    private int textColor = LINK_AUTO_COLOR;
    //私有标识
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public ClickableSpanNoLine(String text) {
        this.text = text;
    }

    /**
     * 点击事件回调
     */
    private IClickSpanHandler clickCallBack;

    public interface IClickSpanHandler {
        public void clickCallBack(ClickableSpanNoLine span);
    }

    /**
     * Chains through the (text, color) constructor and then the (text) constructor, so every field
     * not set here keeps its default: color LINK_AUTO_COLOR, callback null.
     */
    public ClickableSpanNoLine(String text, int textColor, IClickSpanHandler clickCallBack) {
        this(text, textColor);
        this.clickCallBack = clickCallBack;
    }

    public ClickableSpanNoLine(String text, int textColor) {
        this(text);
        this.textColor = textColor;
    }

    public ClickableSpanNoLine(String text, IClickSpanHandler clickCallBack) {
        this(text);
        this.clickCallBack = clickCallBack;
    }

    public void setClickCallBack(IClickSpanHandler clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * 设置链接颜色
     *
     * @param color 链接颜色值
     */
    public void setLinkTextColor(int color) {
        textColor = color;
    }

    public int getLinkTextColor() {
        return textColor;
    }

    /**
     * 设置链接信息
     *
     * @param text 链接信息文本值
     */
    public void setLinkText(String text) {
        this.text = text;
    }

    public String getLinkText() {
        return text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {//设置文本颜色，去掉下划线
        // super sets the default link colour and underline first; the code below then overrides
        // the colour if one was given and always removes the underline.
        super.updateDrawState(ds);
        if (textColor != LINK_AUTO_COLOR)
            ds.setColor(textColor);

        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Clicks with no handler set are ignored.
        if (clickCallBack != null)
            clickCallBack.clickCallBack(this);
    }

}
