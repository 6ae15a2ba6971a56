/*
 * A TextView that draws its own text, moving it left from the right edge by a fixed step each
 * frame until it has fully left, then stopping and calling the completion listener. A main-thread
 * Handler runs the frame Runnable only while the view is attached. init must run after the text is
 * set, so the text length and fallback width are known; before init, the view draws as a plain
 * TextView.
 */
package com.alravia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 公告跑马灯: the text enters at the right edge and leaves at the left one, once per
 * startScroll; then the TextScrollCompleteListener is told, so the caller can show the next
 * notice.
 */
public class AutoScrollTextView extends TextView {

	// 每帧移动的距离(dp)和间隔
	private static final float STEP_DP = 2f;
	/**
	 * Delay between frames, in milliseconds.
	 */
	private static final int FRAME_DELAY = 20;

	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	/**
	 * STEP_DP converted to pixels for the screen density. For example, density 2 gives 4px per
	 * frame.
	 */
	private float stepPx;
	private String text = "";
	private boolean isStarting = false;
	private boolean attached = false;
	private Paint paint;
	private TextScrollCompleteListener completeListener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isStarting) {
				return;
			}
			step += stepPx;
			// The pass ends once the text has moved the view width plus its own length. For
			// example, width 1080 and text 300 give 1380px, which is 345 frames at 4px, about 6.9
			// s.
			if (step > getScrollWidth() + textLength) {
				// 一遍滚完
				isStarting = false;
				invalidate();
				if (completeListener != null) {
					completeListener.textScrollComplete();
				}
				return;
			}
			invalidate();
			// No frame is scheduled while detached; onAttachedToWindow resumes the scroll if it is
			// still running.
			if (attached) {
				handler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stepPx = STEP_DP * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 量出文字长度; the screen width is used until the view has its own
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		text = getText().toString();
		textLength = paint.measureText(text);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		viewWidth = dm.widthPixels;
		step = 0f;
	}

	private float getScrollWidth() {
		// Falls back to the screen width from init until layout gives the view a width.
		return getWidth() > 0 ? getWidth() : viewWidth;
	}

	public void startScroll() {
		isStarting = true;
		// Removing pending frames first keeps two Runnables from running together and doubling the
		// speed.
		handler.removeCallbacks(scrollRunnable);
		if (attached) {
			handler.postDelayed(scrollRunnable, FRAME_DELAY);
		}
		invalidate();
	}

	public void setTextScrollCompleteListener(TextScrollCompleteListener listener) {
		completeListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		if (isStarting) {
			handler.removeCallbacks(scrollRunnable);
			handler.postDelayed(scrollRunnable, FRAME_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		handler.removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		// Nothing is drawn while idle, so the text is hidden before a start and after a pass ends.
		if (!isStarting) {
			return;
		}
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Because ascent is negative, this baseline centres the glyphs vertically.
		float y = (getHeight() - fm.descent - fm.ascent) / 2;
		// x starts at the right edge and shrinks by the accumulated step.
		canvas.drawText(text, getScrollWidth() - step, y, paint);
	}

	public interface TextScrollCompleteListener {
		void textScrollComplete();
	}
}
