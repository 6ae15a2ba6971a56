/*
 * Drives a lottery screen. It reads the lottery id handed over through MyUser, asks the server for
 * the draw page, and redraws prizes, winners and login state whenever a 60004 reply reaches
 * handleCommand. Draw, my-prize and share-bonus requests go out through AwardHelper. Their replies
 * update the shared remain count, which decides whether tapping start draws or opens the enter
 * dialog. Share results arrive through ShareSDK callbacks posted to shareHandler, which closes the
 * loading dialog and, on success, asks the server for an extra chance.
 */
package com.alravia.award;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alravia.data.MyUser;
import com.alravia.my.ActivityLogin;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_60004_Award_Info;
import com.alravia.net.protocol.Json_60005_Award;
import com.alravia.net.protocol.Json_60006_Award_Share;
import com.alravia.net.protocol.Json_60007_Award_My;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.LoadingNetDialog;
import com.alravia.util.Utilities;
import com.alravia.widget.ScrollListenerHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

import org.hpin.ics.lehuijia.R;

/**
 * 抽奖
 */
public class AwardFragement extends BaseFragment implements View.OnClickListener,
		PlatformActionListener {
	private View mView;
	/**
	 * Last known login state; onResume compares it with MyUser to decide whether the page data
	 * must be fetched again.
	 */
	private boolean isLogin;
	private DisplayImageOptions options;
	private LinearLayout rewardListLayout;
	private LinearLayout peopleListLayout;
	private ScrollListenerHorizontalScrollView rewardListHSV;
	/**
	 * Lottery id sent with every request; stays 0 when nothing was handed over under
	 * awardTotteryId.
	 */
	private int totteryId;
	private Json_60004_Award_Info awardData;
	/**
	 * Delay in milliseconds between auto-scroll steps of the prize row.
	 */
	private static int timeSpan = 5;
	/**
	 * Draw chances left, updated from the info, draw and share replies; the start button tests it
	 * against 0.
	 */
	private int remain;
	private ImageView rightIv;
	private ImageView leftIv;
	private Handler moveHandler;
	private float moveIvStartX = 0;
	private float moveIvStartY = 0;
	/**
	 * True while the auto-scroll loop runs; it blocks a second start, and clearing it stops the
	 * reposting.
	 */
	private boolean isClickedMove = false;

	/**
	 * Created lazily and set to null on close, so each show after a close builds a new instance.
	 */
	private LoadingNetDialog dialog;

	private void showLoadingDialog() {
		if (dialog == null) {
			dialog = new LoadingNetDialog(getActivity());
		}
		dialog.show();
	}

	private void closeLoadingDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AwardHelper.gotoAward puts the id under this key before the screen starts; a null result
		// leaves totteryId at 0.
		Integer tid = (Integer) MyUser.getInstance().getObjectAndClean(
				"awardTotteryId");
		if (tid != null)
			totteryId = tid;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_all)
				.showImageForEmptyUri(R.drawable.loading_all)
				.showImageOnFail(R.drawable.loading_all).cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		registCommandHander();
		// Stored inverted so the first onResume always sees a mismatch and requests the page once.
		// Example: a logged-in user gives false here, onResume reads true, and the two differ.
		isLogin = !MyUser.getInstance().isLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.award_main_layout, container, false);
		initUI();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Switches panels from local state before any server reply arrives; returning from the
		// login screen with a changed state triggers a fresh request below.
		initLogin(MyUser.getInstance().isLogin());

		if (isLogin != MyUser.getInstance().isLogin()) {
			isLogin = MyUser.getInstance().isLogin();
			AwardHelper.requestAwardInfo(getActivity(), totteryId);
		}
		// Closes a loading dialog left open by a share that sent no result message, such as a
		// cancel.
		closeLoadingDialog();
	}

	@SuppressLint("NewApi")
	private void initUI() {
		if (mView == null)
			return;

		// 导航栏返回按钮点击事件
		mView.findViewById(R.id.id_go_back).setOnClickListener(this);
		mView.findViewById(R.id.award_login_my_reward)
				.setOnClickListener(this);
		mView.findViewById(R.id.award_login_reward_list).setOnClickListener(
				this);
		mView.findViewById(R.id.award_login_rule_iv).setOnClickListener(this);
		mView.findViewById(R.id.award_login_start_tv).setOnClickListener(this);
		mView.findViewById(R.id.award_not_login_btn_tv)
				.setOnClickListener(this);

		rewardListLayout = (LinearLayout) mView
				.findViewById(R.id.award_login_reward_layout);
		peopleListLayout = (LinearLayout) mView
				.findViewById(R.id.award_people_layout);
		rewardListHSV = (ScrollListenerHorizontalScrollView) mView
				.findViewById(R.id.award_login_reward_hsv);
		// Left arrow shows once x > 0; right arrow shows while the viewport's right edge is short
		// of the content. Example: viewport 720, content 1000, x 200 gives 920 < 1000, so it stays
		// visible; at x 280 it reaches 1000 and hides.
		rewardListHSV
				.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(int x, int y, int oldx, int oldy) {
						int hsvW = rewardListHSV.getWidth();
						int layW = rewardListLayout.getWidth();

						if (x > 0) {
							leftIv.setVisibility(View.VISIBLE);
						} else {
							leftIv.setVisibility(View.INVISIBLE);
						}

						if (hsvW + x < layW) {
							rightIv.setVisibility(View.VISIBLE);
						} else {
							rightIv.setVisibility(View.INVISIBLE);
						}
					}
				});

		rightIv = (ImageView) mView.findViewById(R.id.award_login_right_iv);
		leftIv = (ImageView) mView.findViewById(R.id.award_login_left_iv);
		// Both arrows start hidden; the layout listener in initLoginData reveals the right one
		// when prizes overflow.
		leftIv.setVisibility(View.INVISIBLE);
		rightIv.setVisibility(View.INVISIBLE);

		rightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rewardListHSV.pageScroll(View.FOCUS_RIGHT);
			}
		});
		leftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rewardListHSV.pageScroll(View.FOCUS_LEFT);
			}
		});
	}

	/**
	 * Self-reposting loop: each message scrolls the prize row 5 px and queues the next one after
	 * timeSpan ms, nominally about 1000 px per second, until stopMoveRewardList clears the flag.
	 */
	private void startMoveRewardList() {
		if (!isClickedMove) {
			isClickedMove = true;
			moveHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (isClickedMove) {
						rewardListLayout.scrollBy(5, 0);

						if (moveHandler != null) {
							Message message = moveHandler.obtainMessage(0);
							sendMessageDelayed(message, timeSpan);
						}
					}
				}
			};
			Message message = moveHandler.obtainMessage(0);
			moveHandler.sendMessageDelayed(message, timeSpan);
		}
	}

	private void stopMoveRewardList() {
		if (isClickedMove) {
			// The flag is cleared before the queued message is removed, so a message already being
			// handled does not queue another.
			isClickedMove = false;
			moveHandler.removeMessages(0);
		}
	}

	/**
	 * 显示是否登录
	 * 
	 * @param isLogin
	 */
	private void initLogin(boolean isLogin) {
		// Does nothing before onCreateView has inflated mView.
		if (mView != null) {
			if (isLogin) {
				mView.findViewById(R.id.award_not_login).setVisibility(
						View.GONE);
				mView.findViewById(R.id.award_login).setVisibility(
						View.VISIBLE);
			} else {
				mView.findViewById(R.id.award_login).setVisibility(View.GONE);
				mView.findViewById(R.id.award_not_login).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initLoginData() {
		if (rewardListLayout != null) {
			// 添加奖品
			rewardListLayout.removeAllViews();
			if (awardData == null || !awardData.is_login
					|| awardData.login == null || awardData.login.prizes == null) {
				return;
			}

			// 显示向右箭头
			rewardListLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int hsvW = rewardListHSV.getWidth();
							int layW = rewardListLayout.getWidth();

							if (hsvW >= layW) {
								rightIv.setVisibility(View.INVISIBLE);
							} else {
								rightIv.setVisibility(View.VISIBLE);
							}
						}
					});

			for (Json_60004_Award_Info.LoginData.Reward reward : awardData.login.prizes) {
				// Prizes without an image URL get no tile.
				if (Utilities.isEmpty(reward.image)) {
					continue;
				}
				View child = LayoutInflater.from(this.getActivity()).inflate(
						R.layout.award_reward_item, null);
				rewardListLayout.addView(child);
				ImageLoader.getInstance().displayImage(reward.image,
						(ImageView) child.findViewById(R.id.award_reward_iv),
						options);
			}
		}
	}

	/**
	 * 获奖名单
	 */
	private void initPeople() {
		if (peopleListLayout != null) {
			// Cleared first, so a missing list empties the winners area.
			peopleListLayout.removeAllViews();
			if (awardData == null || awardData.name_list == null) {
				return;
			}

			for (String name : awardData.name_list) {
				if (Utilities.isEmpty(name)) {
					continue;
				}
				View child = LayoutInflater.from(this.getActivity()).inflate(
						R.layout.award_people_item, null);
				child.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				peopleListLayout.addView(child);
				TextView tv = (TextView) child
						.findViewById(R.id.award_people_tv);
				tv.setText(name);
			}
		}
	}

	/**
	 * 刷新页面
	 */
	private void refresh() {
		if (awardData == null)
			return;
		// The server's is_login overrides local state: when it says logged out, the local session
		// is ended as well. The stored flag then matches MyUser, so onResume will not refetch
		// until the login state changes.
		isLogin = awardData.is_login;
		if (!isLogin) {
			MyUser.getInstance().logOut(getActivity());
		}
		initLogin(awardData.is_login);
		initLoginData();
		initPeople();
		// 显示进入弹框
		if (awardData.is_login) {
			AwardHelper.showEnterDialog(getActivity(), remain,
					gotoShareClickListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;
		case R.id.award_login_rule_iv:
			// 抽奖规则
			if (awardData == null || awardData.login == null) {
				return;
			}
			AwardHelper.showAwradRuleDialog(getActivity(),
					awardData.login.describe);
			break;
		case R.id.award_login_my_reward:
			// 我的奖品
			AwardHelper.requestMyAward(getActivity(), totteryId);
			break;
		case R.id.award_login_reward_list:
			// 奖品一览
			if (awardData == null || awardData.login == null
					|| awardData.login.prizes == null)
				return;
			// Joins prize names one per line, so prizes A and B give A\nB\n; an empty list gives
			// an empty string, which the helper ignores.
			String des = "";
			for (Json_60004_Award_Info.LoginData.Reward reward : awardData.login.prizes) {
				des += reward.name + "\n";
			}
			AwardHelper.showAwardRewardListDialog(getActivity(), des);
			break;
		case R.id.award_login_start_tv:
			// With chances left a draw is requested; at 0 or below the enter dialog is shown
			// instead, and its listener opens the share dialog.
			if (remain > 0) {
				AwardHelper.requestAward(getActivity(), totteryId);
			} else {
				AwardHelper.showEnterDialog(getActivity(), remain,
						gotoShareClickListener);
			}
			break;
		case R.id.award_not_login_btn_tv:
			// 登录
			getActivity().startActivity(
					new Intent(getActivity(), ActivityLogin.class));
			break;
		}
	}

	/**
	 * 分享按钮点击事件
	 */
	private View.OnClickListener gotoShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The loading dialog opens before the share dialog and is closed by shareHandler or
			// the next onResume. If the share URL is empty, the helper shows nothing and the
			// loading dialog stays until then.
			if (awardData == null) {
				return;
			}
			showLoadingDialog();
			AwardHelper.showShareDialog(getActivity(), awardData.share,
					AwardFragement.this);
		}
	};

	@Override
	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_AWARD_INFO_60004:
			if (sc.isStateSuccess()) {
				// Each successful reply replaces awardData wholly; remain is taken only when a
				// login section is present, otherwise the previous count stays.
				awardData = new Json_60004_Award_Info(sc.getJsonStr());
				if (awardData != null && awardData.login != null) {
					remain = awardData.login.remain;
				}

				refresh();
			}
			return true;
		case ProtocolCMD.CMD_AWARD_60005:
			if (sc.isStateSuccess()) {
				Json_60005_Award data = new Json_60005_Award(sc.getJsonStr());
				// The count from the draw reply replaces remain before either result dialog shows
				// it.
				remain = data.remain;
				// state:0 未中奖，1 中奖
				boolean isSuccess = false;
				if (data.state == 1) {
					isSuccess = AwardHelper.showGetDialog(getActivity(),
							data.url, data.name);
				}

				// A win whose image URL and name are both empty falls back to the no-win dialog,
				// because showGetDialog then returns false.
				if (!isSuccess) {
					AwardHelper.showGetNoDialog(getActivity(), remain,
							gotoShareClickListener);
				}
			}
			// This case breaks instead of returning, so the command also goes on to
			// super.handleCommand.
			break;
		case ProtocolCMD.CMD_AWARD_SHARD_60006:
			if (sc.isStateSuccess()) {
				Json_60006_Award_Share data = new Json_60006_Award_Share(
						sc.getJsonStr());
				if (data != null) {
					// The share bonus only updates the count; no dialog appears, and the start
					// button reads the new value.
					remain = data.remain;
				}
			}
			return true;
		case ProtocolCMD.CMD_AWARD_MY_60007:
			if (sc.isStateSuccess()) {
				Json_60007_Award_My data = new Json_60007_Award_My(
						sc.getJsonStr());
				// Prize lines joined with newlines; a missing list passes an empty string, which
				// the my-prize dialog shows as its empty state.
				String des = "";
				if (data != null && data.data != null) {
					for (String st : data.data) {
						des += st + "\n";
					}
				}

				AwardHelper.showAwardMy(getActivity(), des);
			}
			return true;
		}
		return super.handleCommand(sc);
	}

	/*** ShareSDK与分享有关 ******************************************************/
	// 分享结果回调的Handler
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Built with the no-argument Handler constructor, it runs on the looper of the thread
			// that created the fragment, so toasts and dialog work happen there. what 0 means
			// success and 1 means failure.
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
				// Only a successful share asks for the extra chance; its reply lands in the 60006
				// case of handleCommand.
				AwardHelper.requestAwardShare(getActivity(), totteryId);
				break;
			case 1:
				Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			// Runs for every message, closing the dialog opened by gotoShareClickListener.
			closeLoadingDialog();
		}
	};

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> paramHashMap) {
		// Posts to shareHandler instead of touching the UI from the callback.
		shareHandler.sendEmptyMessage(0);
	}

	@Override
	public void onError(Platform platform, int action, Throwable paramThrowable) {
		shareHandler.sendEmptyMessage(1);
	}

	/**
	 * Cancel posts nothing, so the loading dialog stays open until onResume closes it.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		/* 分享取消 */
	}
}
