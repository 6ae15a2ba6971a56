package com.alravia.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器: one dot per item of the ViewFlow, the current one filled. With the move indicator
 * on, the filled dot follows the finger while the pages are dragged.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private float radius;
	private float spacing;
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentScroll = 0;
	private int currentPosition = 0;
	private boolean showMove = true;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		spacing = 8 * density;
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(0xFFAAAAAA);
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(0xFFE94950);
	}

	private int getCount() {
		return viewFlow != null ? viewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float step = 2 * radius + spacing;
		float left = getPaddingLeft() + radius;
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, mPaintInactive);
		}
		float pos = currentPosition % count;
		int flowWidth = viewFlow.getWidth();
		if (showMove && flowWidth > 0) {
			pos = ((currentScroll / (float) flowWidth) % count + count) % count;
			// 最后一个到第一个之间不画中间位置
			if (pos > count - 1) {
				pos = pos - (count - 1) > 0.5f ? 0 : count - 1;
			}
		}
		canvas.drawCircle(left + pos * step, cy, radius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * spacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onSwitched(View view, int position) {
		int count = getCount();
		currentPosition = count > 0 ? position % count : 0;
		if (viewFlow != null) {
			currentScroll = currentPosition * viewFlow.getWidth();
		}
		invalidate();
	}

	@Override
	public void onStartSwitch(View view, int position) {
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		currentScroll = 0;
		currentPosition = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void setShowMoveIndicator(boolean show) {
		showMove = show;
		invalidate();
	}
}
