/*
 * Extends ListView with a pull-down header that triggers onRefresh, and a footer that triggers
 * onLoadMore on pull-up, on tap or, when enabled, on reaching the end. onTouchEvent turns finger
 * movement into header height or footer bottom margin. On release it decides whether to start a
 * refresh or a load, and springs the view back with a Scroller driven from computeScroll. Work
 * ends only when the caller calls stopRefresh or stopLoadMore, and until then the busy flags block
 * new requests. The view listens to its own scroll events to track the row count and run auto
 * load.
 */
package com.alravia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import org.hpin.ics.lehuijia.R;

/**
 * 下拉刷新、上拉加载更多的列表. The pull header is always row 0 (callers count their rows from 1);
 * the "load more" footer is added with the first adapter.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 头部状态
	private static final int STATE_NORMAL = 0;
	/**
	 * Header and footer share these states: READY means that releasing now would start a request,
	 * and REFRESHING means one is running.
	 */
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	// 回弹动画的对象
	private static final int SCROLL_BACK_HEADER = 0;
	/**
	 * Tells computeScroll whether the running animation drives the header height or the footer
	 * margin.
	 */
	private static final int SCROLL_BACK_FOOTER = 1;

	/**
	 * Spring-back time in ms for both header and footer; drag is divided by OFFSET_RADIO, so a 90
	 * px finger move changes the header by 50 px, and the footer needs more than 90 px of pull to
	 * pass PULL_LOAD_MORE_DELTA.
	 */
	private static final int SCROLL_DURATION = 400;
	// 上拉超过这个距离(px)松开即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// 拖动的阻尼
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked; the next event stores its y, so the first delta is 0.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height as declared in the layout; pulling past it arms the refresh, and a
	 * running refresh rests at it.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mIsFooterAdded = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Set by setFooterState so that a release knows whether the footer was pulled past the
	 * threshold.
	 */
	private boolean mFooterReady;

	// 滑到底部时自动加载
	private boolean mIsAutoLoad = false;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * Includes the header and footer rows as reported by onScroll, so the footer row is at index
	 * mTotalItemCount - 1.
	 */
	private int mTotalItemCount;
	// 上次自动加载时的行数: 列表变长或滑离底部前不再自动加载
	private int mAutoLoadCount = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The view is its own scroll listener, which it uses for row counts and auto load.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Must be read before setHeaderVisibleHeight(0) below overwrites the same layout params.
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView);
		// 初始不可见
		setHeaderVisibleHeight(0);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer loads more, subject to the same guards as pulling.
				startLoadMore();
			}
		});
		// 默认关闭加载更多, until setPullLoadEnable(true)
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footer 要在最后一行, so it is added once, with the first adapter
		if (!mIsFooterAdded) {
			// Added once, so later setAdapter calls do not add a second footer; it goes in before
			// super.setAdapter so the wrapped adapter includes it.
			mIsFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only hides the header contents; the touch code also checks the flag, so the header
		// cannot be pulled.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			// Clears a running load so that re-enabling does not leave startLoadMore blocked; GONE
			// removes the footer content's space.
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 为true时, 用户滑到列表底部就自动加载更多, without pulling up.
	 */
	public void setIsAutoLoadWhenListScrollEnd(boolean isAuto) {
		mIsAutoLoad = isAuto;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; afterwards the header springs back to 0
		// height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// The flag is cleared even when loading is disabled, but the footer text is only reset
		// when the footer is shown.
		mPullLoading = false;
		if (mEnablePullLoad) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	// 列表把高 0 的行当作 wrap_content, so the height goes on the content inside the header row
	private void setHeaderVisibleHeight(int height) {
		// Negative heights from pushing up are clamped, so the header stops at fully hidden.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		// Skipping an unchanged state avoids resetting the text and rotation on every move event.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				// The arrow turns over when a release would refresh.
				mHeaderArrow.setRotation(180);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderArrow.setRotation(0);
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Any state other than READY, including REFRESHING, disarms the release check.
		mFooterReady = state == STATE_READY;
		if (state == STATE_REFRESHING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getFooterBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		return lp.bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Adds the damped delta to the current height, then re-evaluates READY against the full
		// content height unless refresh is disabled or already running.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderContentHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// 拉动时保持在顶部
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// 正在刷新且只露出一部分时不动
		if (mPullRefreshing && height <= mHeaderContentHeight) {
			return;
		}
		// The target is 0 unless a refresh is running and the header was pulled beyond full
		// height, in which case it settles at full height; while refreshing, height 120 with
		// content 80 animates from 120 to 80.
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderContentHeight) {
			finalHeight = mHeaderContentHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		// The Scroller animates y from height by the difference; computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// A positive delta, from the finger moving up, grows the bottom margin, which pushes the
		// footer content upwards.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// A margin above 50 px arms loading unless loading is disabled or already running.
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		// Animates only when the footer is pulled, bringing the margin back to 0.
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Single entry point for tap, release and auto load; the guard keeps a load from starting
		// twice before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a start point when no gesture is tracked, so a move without a prior down is not
		// measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen y is used, so the delta is unaffected by the list's own scrolling during
			// the drag.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header drag applies while row 0 is on top and the finger moves down or the
			// header is already open, so pushing up can close it again.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 第一行可见, 下拉头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 最后一行可见, 上拉底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// up / cancel
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header over full height starts the refresh; in every case the
				// header then springs back through resetHeaderHeight.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// After a footer pull, a release loads only if the footer was armed and this row count
			// was not already auto loaded.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// 这一长度已自动加载过时, 松开不再加载
				if (mEnablePullLoad && mFooterReady && mTotalItemCount != mAutoLoadCount) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame sets the current height or margin and invalidates
		// again, until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			// When scrolling settles, the visible count is taken from the child views, which
			// include the header and footer rows.
			checkAutoLoad(getFirstVisiblePosition(), getChildCount(), mTotalItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		// 只在用户滑动时触发, not on every relayout
		if (mScrollState != SCROLL_STATE_IDLE) {
			checkAutoLoad(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void checkAutoLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Leaving the bottom forgets the last auto-loaded count, so coming back loads again.
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			mAutoLoadCount = -1;
		}
		// 除了头部和底部还有数据行, the footer row is on screen, and not yet loaded at this length
		if (mIsAutoLoad && mEnablePullLoad && !mPullLoading
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mAutoLoadCount) {
			// With a header, 20 data rows and a footer there are 22 rows; once the footer at index
			// 21 shows, 22 is stored and a load starts, and no further auto load happens until the
			// count changes or the user scrolls up.
			mAutoLoadCount = totalItemCount;
			startLoadMore();
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on a release past the header height; the list stays refreshing until stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called at most once until stopLoadMore, from a pull, a footer tap or auto load.
		 */
		public void onLoadMore();
	}
}
