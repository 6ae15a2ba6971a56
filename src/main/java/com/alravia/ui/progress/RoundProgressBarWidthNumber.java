/*
 * Draws a determinate circular progress indicator: a full track circle, an arc for the reached
 * part starting at the top, and the whole-number percentage centred inside. The constructor fixes
 * the range to 0..100 and reads the colour and pixel sizes once. onMeasure asks for a square of
 * the default diameter plus padding. onDraw fits the ring into the smaller side of the padded area
 * on every redraw, reusing one Paint and one RectF.
 */
package com.alravia.ui.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 圆环进度条, the percentage written in the middle. The ring and the number take the view's
 * android:textColor (red if none is given).
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

	private static final int DEFAULT_COLOR = 0xFFE94950;
	private static final int UNREACHED_COLOR = 0xFFDDDDDD;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcRect = new RectF();
	private int reachedColor;
	private float ringWidth;
	private float textSize;
	private int defaultDiameter;

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		// 横向样式才能显示确定的进度
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		// Index 0 refers to the single attribute requested above; the TypedArray is recycled right
		// away because only this value is needed.
		reachedColor = a.getColor(0, DEFAULT_COLOR);
		a.recycle();
		// Sizes are converted to pixels once here: a 3 dp ring, 12 sp text and a 50 dp default
		// diameter; at density 2 these are 6, 24 and 100 px, and the text also follows the user's
		// font scale.
		ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		defaultDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		// Progress is treated as determinate over 0..100 unless a caller later changes max; onDraw
		// scales by whatever getMax returns.
		setIndeterminate(false);
		setMax(100);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
		// parent's size under EXACTLY, so the view can end up non-square; onDraw then uses the
		// smaller side.
		int w = resolveSize(defaultDiameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(defaultDiameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the circle path, so half the ring width lies outside it, and
		// subtracting the full width keeps the ring inside; a 100 px square with a 6 px ring gives
		// diameter 94, radius 47 and an outer edge at 50.
		float diameter = Math.min(w, h) - ringWidth;
		// Nothing is drawn when padding and ring width leave no room.
		if (diameter <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		arcRect.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(UNREACHED_COLOR);
		canvas.drawCircle(cx, cy, diameter / 2, paint);

		// A non-positive max would divide by zero below, so 100 is used instead.
		int max = getMax() > 0 ? getMax() : 100;
		// Clamping keeps the arc between 0 and 360 degrees and the text between 0% and 100%.
		int progress = Math.max(0, Math.min(getProgress(), max));
		paint.setColor(reachedColor);
		// -90 starts the sweep at the top, and a positive sweep runs clockwise; progress 25 of 100
		// sweeps 90 degrees.
		canvas.drawArc(arcRect, -90, progress * 360f / max, false, paint);

		// Integer division truncates: progress 2 of max 3 shows 66%.
		String text = (progress * 100 / max) + "%";
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative and descent positive, so subtracting half their sum moves the
		// baseline down until the glyphs are centred vertically on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
