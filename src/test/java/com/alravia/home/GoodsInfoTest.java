package com.alravia.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.ui.ScanPhotoActivity;
import com.alravia.ui.banner.ViewFlow;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The goods detail screen, opened from the home tab's hot-sell goods. */
public class GoodsInfoTest extends AppHarness {

	@Test
	public void detailShowsNameAndPriceAndOpensTappedImage() throws Exception {
		final MainTabActivity main = launchMain();
		waitFor("hot-sell goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.home_hot_sell_list_img_1) != null;
			}
		});
		// 销量第二的红富士苹果 (两张图)
		main.findViewById(R.id.home_hot_sell_list_img_2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
		waitFor("the goods' details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.goods_info_name)).getText().length() > 0;
			}
		});
		assertEquals("红富士苹果", ((TextView) info.findViewById(R.id.goods_info_name)).getText().toString());
		assertEquals("9.9", ((TextView) info.findViewById(R.id.goods_info_price)).getText().toString());

		// 两张图: 第一张右边的是第二张
		ViewGroup images = (ViewFlow) info.findViewById(R.id.id_viewpager);
		View second = images.getChildAt(images.getChildCount() - 1);
		second.performClick();
		Intent scan = shadowOf(info).getNextStartedActivity();
		assertEquals(ScanPhotoActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(1, MyUser.getInstance().objMap.get(MyUser.TAG_SCANE_PHOTO_IDX));
	}
}
