/*
 * A horizontal scroll view that forwards every change of scroll position to one optional listener,
 * after the base class has handled it.
 */
package com.alravia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动位置的HorizontalScrollView
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener;

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds a single listener; setting another replaces it, and null stops the callbacks.
	 */
	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// Receives the new and previous scroll offsets in px.
			scrollViewListener.onScrollChanged(x, y, oldx, oldy);
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}
}
