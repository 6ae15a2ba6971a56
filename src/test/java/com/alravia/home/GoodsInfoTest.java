/*
 * Checks the goods detail screen reached from the home hot-sell grid: its name and price after
 * recreation, the image viewer opened from the second picture, the countdown stopping on destroy,
 * and adding to the cart before the details load. Goods are chosen either by clicking a home item
 * or by putting goodsID into MyUser before building the activity with no intent.
 */
package com.alravia.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.ui.ScanPhotoActivity;
import com.alravia.ui.banner.ViewFlow;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The goods detail screen, opened from the home tab's hot-sell goods. */
public class GoodsInfoTest extends AppHarness {

	@Test
	public void detailShowsNameAndPriceAndOpensTappedImage() throws Exception {
		final MainTabActivity main = launchMain();
		waitFor("hot-sell goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The image views exist only once the hot-sell data is laid out, so their presence
				// means the data has loaded.
				return main.findViewById(R.id.home_hot_sell_list_img_1) != null;
			}
		});
		// 销量第二的红富士苹果 (两张图)
		main.findViewById(R.id.home_hot_sell_list_img_2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// 重建 (如旋转) 后仍是这件商品
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().recreate()
				.get();
		waitFor("the goods' details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty name means the detail request has not been answered yet.
				return ((TextView) info.findViewById(R.id.goods_info_name)).getText().length() > 0;
			}
		});
		assertEquals("红富士苹果", ((TextView) info.findViewById(R.id.goods_info_name)).getText().toString());
		assertEquals("9.9", ((TextView) info.findViewById(R.id.goods_info_price)).getText().toString());

		// 两张图: 第一张右边的是第二张
		ViewGroup images = (ViewFlow) info.findViewById(R.id.id_viewpager);
		// The flow keeps views on both sides of the selected one, so with two images the last
		// child is the second image.
		View second = images.getChildAt(images.getChildCount() - 1);
		second.performClick();
		Intent scan = shadowOf(info).getNextStartedActivity();
		assertEquals(ScanPhotoActivity.class.getName(), scan.getComponent().getClassName());
		// The tapped image's index is handed to the viewer through MyUser's objMap, and it is 1
		// for the second image.
		assertEquals(1, MyUser.getInstance().objMap.get(MyUser.TAG_SCANE_PHOTO_IDX));
	}

	@Test
	public void countdownStopsWhenTheScreenCloses() throws Exception {
		launchMain();
		// 阳光玫瑰葡萄: 限时抢购进行中, 倒计时到结束
		MyUser.getInstance().put("goodsID", 1005);
		// Building with no intent makes the screen read goodsID from MyUser.
		ActivityController<GoodsInfoActivity> controller = Robolectric.buildActivity(GoodsInfoActivity.class).setup();
		final TextView seconds = (TextView) controller.get().findViewById(R.id.event_time_s);
		final String initial = seconds.getText().toString();
		waitFor("the countdown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !seconds.getText().toString().equals(initial);
			}
		});
		controller.pause().stop().destroy();
		idle();
		// The seconds text is sampled after destroy, then 1200 ms pass with the looper drained,
		// and the text must be unchanged.
		String shown = seconds.getText().toString();
		Thread.sleep(1200);
		idle();
		assertEquals(shown, seconds.getText().toString());
	}

	@Test
	public void addToCartBeforeTheDetailsArriveAddsNothing() throws Exception {
		launchMain();
		MyUser.getInstance().put("goodsID", 1005);
		// Only create runs and the looper is not drained, so the details response has not been
		// handled when the button is clicked, and the cart must stay empty.
		GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class).create().get();
		info.findViewById(R.id.goods_info_add_2_cart).performClick();
		assertEquals(0, MyCart.getInstance().getGoodsAllNum());
	}
}
