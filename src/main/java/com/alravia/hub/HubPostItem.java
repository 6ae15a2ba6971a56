/*
 * Renders one hub post as a card row. setData stores a JsonStructHubPost, and initData copies its
 * names, text, counts, avatar, class tag, images and like/sign state into the inflated views.
 * initData also resets line limits, visibility and images, so a reused row keeps nothing from its
 * previous post. Taps on the card, share, comment, like, sign, images and the expand label go
 * through onClick, which checks login and hands the work to HubHelper. Like and share set waiting
 * flags on the post so the list can update it when the server answers.
 */
package com.alravia.hub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.my.ActivityLogin;
import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.ui.BaseActivity;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

public class HubPostItem extends LinearLayout implements View.OnClickListener {
	/**
	 * Built once in initView. The stub, empty-URI and failure cases all show the same drawable,
	 * and decoded images go to the disc cache but not the memory cache.
	 */
	private DisplayImageOptions options;
	private ImageView headIv, zanIv, signIv;
	private TextView hubNameTv, nicknameTv, timeTv, contentTv, commentTv, zanTv, classNameTv, openTv;
	private JsonStructHubPost mHubPostData;

	private OnHeightChangedListener mOnHeightChangedListener;

	private Context mContext;
	private LinearLayout mPicLayout, classLayout;
	private ImageView mPicIv;
	/**
	 * Static, so every item shares it. The first grid cell width measured becomes the height of
	 * all grid cells, which makes them square; 0 means nothing has been measured yet.
	 */
	private static int picHeight = 0;

	/**
	 * When false, tapping the card does nothing, the comment button shows mInputHelper instead of
	 * opening the detail, and initOpenTv expands the whole text.
	 */
	private boolean canGotoDetail = true;

	public HubPostItem(Context context) {
		super(context);
		initView(context);
	}

	public HubPostItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnHeightChangedListener(
			OnHeightChangedListener onHeightChangedListener) {
		this.mOnHeightChangedListener = onHeightChangedListener;
	}

	public void setData(JsonStructHubPost data) {
		mHubPostData = data;
		initData();
	}

	/**
	 * Does nothing before setData. Otherwise the post reloads itself from the context and the
	 * views are redrawn from it.
	 */
	public void refreshData() {
		if (mHubPostData != null) {
			mHubPostData.refreshData(getContext());
			initData();
		}
	}

	/**
	 * Only passes the URL to the post; no view is redrawn here.
	 */
	public void refreshShare(String url) {
		if (mHubPostData != null) {
			mHubPostData.refreshGetShareData(getContext(), url);
		}
	}

	public JsonStructHubPost getData() {
		return mHubPostData;
	}

	public void setCanGotoDetail(boolean canGotoDetail) {
		this.canGotoDetail = canGotoDetail;
	}

	public void recycle() {

	}

	private void initView(Context context) {
		this.mContext = context;
		// The view is inflated with a null parent and then added, so LinearLayout gives it default
		// layout params. Their width is then forced to MATCH_PARENT so the card fills the row
		// instead of wrapping its content.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.hub_post_item, null);
		this.addView(view);
		ViewGroup.LayoutParams layoutParams = view
				.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(layoutParams);
		// initOnClickListerner
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the card body opens the detail with false. The comment button passes
				// true.
				if (canGotoDetail) {
					HubHelper.gotoHubDetail(mContext, mHubPostData,
							mHubPostData._id, false);
				}
			}
		});

		hubNameTv = (TextView) view.findViewById(R.id.hub_name_tv);
		headIv = (ImageView) view.findViewById(R.id.post_head_iv);
		zanIv = (ImageView) view.findViewById(R.id.hub_post_zan_iv);
		signIv = (ImageView) view.findViewById(R.id.hub_post_sign_iv);
		nicknameTv = (TextView) view.findViewById(R.id.post_name_tv);
		classLayout = (LinearLayout) view.findViewById(R.id.post_class_layout);
		classNameTv = (TextView) view.findViewById(R.id.post_class_name);
		timeTv = (TextView) view.findViewById(R.id.post_time_tv);
		contentTv = (TextView) view.findViewById(R.id.hub_post_content_tv);
		openTv = (TextView) view.findViewById(R.id.hub_post_open_tv);
		// The open label and the sign icon start INVISIBLE, which keeps their space. initOpenTv
		// and initData decide when they appear.
		openTv.setVisibility(View.INVISIBLE);
		openTv.setOnClickListener(this);
		commentTv = (TextView) view
				.findViewById(R.id.hub_post_comment_num_tv);
		zanTv = (TextView) view.findViewById(R.id.hub_post_zan_num_tv);
		signIv.setVisibility(View.INVISIBLE);
		signIv.setOnClickListener(this);

		mPicLayout = (LinearLayout) view.findViewById(R.id.hub_post_pic_layout);

		// Line count and ellipsis are only known after layout, so the open label is re-checked on
		// every global layout pass of the content view.
		contentTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				initOpenTv();
			}
		});

		findViewById(R.id.hub_post_share_layout).setOnClickListener(this);
		findViewById(R.id.hub_post_comment_layout).setOnClickListener(
				this);
		findViewById(R.id.hub_post_zan_layout).setOnClickListener(this);

		// init imageLoader
		mPicIv = (ImageView) view.findViewById(R.id.hub_post_pic_iv);
		mPicIv.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording)
				.showImageForEmptyUri(R.drawable.lording)
				.showImageOnFail(R.drawable.lording).cacheInMemory(false)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	private InputHelper mInputHelper = null;
	public void setInputHelper(InputHelper inputHelper) {
		mInputHelper = inputHelper;
	}
	
	/**
	 * Removes the line limit and the ellipsis and hides the label. It then notifies the listener
	 * so a containing list can re-measure this row.
	 */
	public void clickOpen() {
		contentTv.setMaxLines(Integer.MAX_VALUE);
		contentTv.setEllipsize(null);
		openTv.setVisibility(View.INVISIBLE);
		if (mOnHeightChangedListener != null) {
			mOnHeightChangedListener.onHeightChanged(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hub_post_sign_iv:
			// Signing is offered only while the user has not yet participated and the post carries
			// an action.
			if (mHubPostData != null && !mHubPostData.participate
					&& mHubPostData.action != null) {
				HubHelper.gotoSign(mContext, mHubPostData);
			}
			break;
		case R.id.hub_post_open_tv:
			clickOpen();
			break;
		case R.id.hub_post_pic_iv:
			Utilities.gotoScanPhoto(mContext, 0, mPicUrl);
			break;
		case R.id.hub_post_share_layout:
			// The waiting flag is set before the request so the answer can find this post. The
			// share image is the single picture if it is showing, otherwise the first cell of the
			// first grid line, and stays unchanged when neither applies. If requestShareUrl
			// returns false, the flag is cleared again so the post is not left waiting.
			if (checkLogin() && mHubPostData != null) {
				mHubPostData.isWaitingShare = true;
				if (mPicIv.getVisibility() == View.VISIBLE) {
					mHubPostData.shareView = mPicIv;
				} else if (mPicLayout.getVisibility() == View.VISIBLE
						&& picUrls.size() > 0) {
					View line = mPicLayout.getChildAt(0);
					mHubPostData.shareView = line.findViewById(R.id.hub_post_iv1);
				}
				if (!HubHelper.requestShareUrl(getContext(),
						mHubPostData._id)) {
					mHubPostData.isWaitingShare = false;
				}
			}
			break;
		case R.id.hub_post_comment_layout:
			if (canGotoDetail) {
				if (checkLogin()) {
					HubHelper.gotoHubDetail(mContext, mHubPostData, mHubPostData._id, true);
				}
			} else {
				if (mInputHelper != null) {
					mInputHelper.show();
				}
			}
			break;
		case R.id.hub_post_zan_layout:
			if (checkLogin()) {
				// An already-liked post only shows a toast. Otherwise isWaitingZan marks the post
				// and the like request is sent; the red icon appears only on a later initData.
				if (!mHubPostData.praiser) {
					mHubPostData.isWaitingZan = true;
					HubHelper.requestZanHubPost(mContext, mHubPostData._id);
				} else {
					Toast.makeText(getContext(), "您已经点过赞了！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Not logged in: opens the login screen as a side effect and returns false, so the caller
	 * drops the action.
	 */
	private boolean checkLogin() {
		boolean ret = true;
		if (!MyUser.getInstance().isLogin()) {
			ret = false;
			mContext.startActivity(new Intent(mContext, ActivityLogin.class));
		}
		return ret;
	}
	
	/**
	 * initData sets a limit of 3 lines, so more than 2 laid-out lines always shows the label, even
	 * when the text fits exactly. With 1 or 2 lines the label shows only if the last line was
	 * ellipsized. A null layout or 0 lines leaves the label as it is, and a null ellipsize means
	 * the text is already expanded.
	 */
	private void initOpenTv() {
		if (canGotoDetail) {
			Layout l = contentTv.getLayout();
			if (l != null && contentTv.getEllipsize() != null) {
				int lines = l.getLineCount();
				if (lines > 2) {
					openTv.setVisibility(View.VISIBLE);
				} else if (lines > 0) {
					if (l.getEllipsisCount(lines - 1) > 0) {
						openTv.setVisibility(View.VISIBLE);
					} else {
						openTv.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else if (contentTv.getEllipsize() != null) {
			contentTv.setMaxLines(Integer.MAX_VALUE);
			contentTv.setEllipsize(null);
			openTv.setVisibility(View.INVISIBLE);
		}
	}
	
	public void initData() {
		if (mHubPostData != null) {
			hubNameTv.setText(mHubPostData.coterie_name);
			nicknameTv.setText(mHubPostData.user_nick_name);
			classNameTv.setText(mHubPostData.class_name);
			timeTv.setText(mHubPostData.time_difference);
			contentTv.setText(mHubPostData.text);
			commentTv.setText(mHubPostData.reply_count + "");
			zanTv.setText(mHubPostData.praise_count + "");
			
			// A reused row starts again with the layout's line limit and ellipsis.
			contentTv.setMaxLines(3);
			contentTv.setEllipsize(TextUtils.TruncateAt.END);
			initOpenTv();

			// With no avatar URL, any pending load is cancelled so the previous post's avatar
			// cannot arrive late on a reused row, then the placeholder is shown.
			if (!Utilities.isEmpty(mHubPostData.user_icon)) {
				ImageLoader.getInstance().displayImage(
						mHubPostData.user_icon, headIv, options);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(headIv);
				headIv.setImageResource(R.drawable.lording);
			}

			// The class tag shows only when both color and class name are present. A missing '#'
			// is added, so "3a7bd5" becomes "#3a7bd5". Color.parseColor throws
			// IllegalArgumentException on a string it cannot parse. The tag background must be a
			// GradientDrawable for the cast to succeed.
			if (!Utilities.isEmpty(mHubPostData.color)
					&& !Utilities.isEmpty(mHubPostData.class_name)) {
				String colorStr = mHubPostData.color;
				if (!mHubPostData.color.startsWith("#")) {
					colorStr = "#" + colorStr;
				}
				int color = Color.parseColor(colorStr);
				GradientDrawable bgShape = (GradientDrawable)classLayout.getBackground();
				bgShape.setColor(color);
				classLayout.setVisibility(View.VISIBLE);
			} else {
				classLayout.setVisibility(View.INVISIBLE);
			}

			initPictures(mHubPostData.images);
			// zan pic
			if (mHubPostData.praiser) {
				zanIv.setImageResource(R.drawable.hub_zan_red);
			} else {
				zanIv.setImageResource(R.drawable.hub_zan);
			}

			// Hidden first so a reused row never keeps a sign icon. It is shown only for
			// ACTION_SIGN, with the icon chosen by participate.
			signIv.setVisibility(View.INVISIBLE);
			if (mHubPostData.action != null
					&& mHubPostData.action.type == JsonStructHubPost.ACTION_SIGN) {
				signIv.setVisibility(View.VISIBLE);
				if (mHubPostData.participate) {
					signIv.setImageResource(R.drawable.hub_signed);
				} else {
					signIv.setImageResource(R.drawable.hub_unsign);
				}
			}

		}

	}



	/**
	 * Holds the single-image URL handed to the photo viewer. It is created on first use.
	 */
	private List<String> mPicUrl;

	/**
	 * The grid's non-empty URLs, refilled on each initPictures call and shared with every cell's
	 * click handler.
	 */
	private List<String> picUrls = new ArrayList<String>();

	
	/**
	 * Sets the cell to full width and the shared picHeight. While picHeight is 0, it registers a
	 * layout listener that records the first measured width as the height and corrects this cell.
	 * A pos past the list makes the cell INVISIBLE, which keeps a partly filled line aligned.
	 */
	private void initSignlePicture(final List<String> imgs, final int pos,
			final ImageView iv) {
		if (iv != null) {
			android.view.ViewGroup.LayoutParams layoutParams = iv
					.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = picHeight;
			iv.setLayoutParams(layoutParams);
			if (picHeight == 0) {
				iv.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {

								if (picHeight == 0) {
									picHeight = iv.getWidth();
								}

								if (iv.getHeight() != picHeight) {
									android.view.ViewGroup.LayoutParams layoutParams = iv
											.getLayoutParams();
									layoutParams.height = picHeight;
									iv.setLayoutParams(layoutParams);
								}
							}
						});

			}
			if (pos < imgs.size()) {
				// The tag marks a view that has shown an image before, so its old bitmap is
				// recycled before the new load.
				if (iv.getTag() != null) {
					Utilities.recycleBitmap(iv, 0);
				}
				iv.setVisibility(View.VISIBLE);
				iv.setTag(true);
			    // The request size scales with screen width. For example, 1080 * 130 / 480 gives
			    // 292 by integer division, so "@292w_292h_100Q" is appended, and the host
			    // substring is replaced afterwards.
			    int size = BaseActivity.screenWidth * 130 / 480;
				String url = imgs.get(pos) + "@" + size + "w_" + size
						+ "h_100Q";
				url = url.replace("img-origin.example",
						"img-cdn.example");
				ImageLoader.getInstance()
						.displayImage(url, iv, options);
				
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the viewer at this cell's index over the whole picUrls list.
						Utilities.gotoScanPhoto(mContext, pos,
								picUrls);
					}
				});
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		 }
	}

	/**
	 * Exactly one image uses the large single view. Any other count, or no list, uses the
	 * three-per-line grid.
	 */
	private void initPictures(List<JsonStructHubPost.HubImages> imgs) {
		// A null or empty list still makes the grid visible, but no line is filled and every
		// existing line is hidden below.
		if (imgs == null || imgs.size() != 1) {
			mPicIv.setVisibility(View.GONE);
			mPicLayout.setVisibility(View.VISIBLE);
			
			picUrls.clear();
			if (imgs != null && imgs.size() > 0) {
				for (JsonStructHubPost.HubImages hi : imgs) {
					if (!Utilities.isEmpty(hi.url)) {
						picUrls.add(hi.url);
					}
				}
			}
			
			View view;
			int childCount = 0;
			int i;
			// each line holds three pictures; the loop's own i++ moves to the next line
			for (i = 0; i < picUrls.size(); i++) {
				view = mPicLayout.getChildAt(childCount++);
				if (view == null) {
					view = View
							.inflate(mContext,
									R.layout.hub_post_line_item, null);
					mPicLayout.addView(view);
				}
				view.setVisibility(View.VISIBLE);
				ImageView iv1 = (ImageView) view
						.findViewById(R.id.hub_post_iv1);
				ImageView iv2 = (ImageView) view
						.findViewById(R.id.hub_post_iv2);
				ImageView iv3 = (ImageView) view
						.findViewById(R.id.hub_post_iv3);
				initSignlePicture(picUrls, i++, iv1);
				initSignlePicture(picUrls, i++, iv2);
				initSignlePicture(picUrls, i, iv3);
			}
			// Lines left over from a post with more pictures are set GONE rather than removed, so
			// they can be reused.
			if (childCount < mPicLayout.getChildCount()) {
				for (i = childCount; i < mPicLayout.getChildCount(); i++) {
					view = mPicLayout.getChildAt(i);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// The single image loads its URL unchanged, without the size suffix or host
			// replacement that grid cells get.
			mPicIv.setVisibility(View.VISIBLE);
			mPicLayout.setVisibility(View.GONE);
			if (mPicUrl == null) {
				mPicUrl = new ArrayList<String>();
			}
			mPicUrl.clear();
			mPicUrl.add(imgs.get(0).url);
			ImageLoader.getInstance().displayImage(mPicUrl.get(0), mPicIv,
					options);
		}
	}

	/**
	 * Called by clickOpen after the text has been expanded.
	 */
	public interface OnHeightChangedListener {
		void onHeightChanged(HubPostItem item);
	}
}
