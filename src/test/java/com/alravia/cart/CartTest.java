/*
 * Exercises the cart end to end against the test server. It adds the first home-tab goods from the
 * home tab and from the goods page, merges a guest's local cart into the server's at login, and
 * changes quantities and deletes lines on the cart tab. countInCart reads the server's state and
 * inCart wraps that check as a condition for waitFor, so each step waits until the server reflects
 * the click.
 */
package com.alravia.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.home.GoodsInfoActivity;
import com.alravia.home.MainTabActivity;
import com.alravia.my.ActivityLogin;
import com.alravia.order.OrderTest;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** 购物车: 首页和详情加入 (游客和登录), 登录时合并游客购物车, 改数量和删除 */
public class CartTest extends AppHarness {

	/** 首页第一个商品块是红富士苹果 */
	private static final int APPLE = 1001;

	/** 服务器上用户购物车里该商品的数量, 没有为 0 */
	static int countInCart(int uid, int productId) throws Exception {
		// The reply groups products by shop, so both levels are walked and the first matching
		// line's count is returned.
		JSONObject req = new JSONObject().put("user_id", uid);
		JSONArray data = server.dispatch(30030024, req).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONArray products = data.getJSONObject(i).getJSONArray("products");
			for (int j = 0; j < products.length(); j++) {
				if (products.getJSONObject(j).getInt("product_id") == productId) {
					return products.getJSONObject(j).getInt("count");
				}
			}
		}
		// Absent from every shop means zero, which lets tests wait for a deletion.
		return 0;
	}

	static Callable<Boolean> inCart(final int uid, final int productId, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return countInCart(uid, productId) == count;
			}
		};
	}

	/** 点首页第一个商品块, 打开它的详情并等它显示 */
	static Activity openFirstGoodsInfo(MainTabActivity main) throws Exception {
		// The first goods block on the home tab; APPLE assumes it is that product.
		main.findViewById(R.id.on_click_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), intent.getComponent().getClassName());
		Activity info = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
		waitForText(info, "红富士苹果");
		return info;
	}

	@Test
	public void addFromHomeTabLoggedIn() throws Exception {
		Store.User user = loggedInEarlier();
		MainTabActivity main = launchMain();

		main.findViewById(R.id.home_add_2_cart).performClick();
		waitFor("the apple in the server's cart", inCart(user.id, APPLE, 1));
		// Waited for rather than asserted, since the toast may show after the server change.
		waitFor("the toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已加入购物车".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void addFromGoodsInfoLoggedIn() throws Exception {
		Store.User user = loggedInEarlier();
		MainTabActivity main = launchMain();
		Activity info = openFirstGoodsInfo(main);

		info.findViewById(R.id.goods_info_add_2_cart).performClick();
		waitFor("the apple in the server's cart", inCart(user.id, APPLE, 1));
	}

	@Test
	public void guestCartMergedAtLogin() throws Exception {
		// The controller is kept so the tabs can be paused and resumed after login.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = tabs.get();
		waitForText(main, "已售");
		// 游客: 首页加一件, 详情再加一件, 都只在本地
		main.findViewById(R.id.home_add_2_cart).performClick();
		Activity info = openFirstGoodsInfo(main);
		info.findViewById(R.id.goods_info_add_2_cart).performClick();
		Store.User user = server.store().userByMobile(DEMO_MOBILE);
		// Nothing on the server yet, so both adds stayed in the local cart.
		assertEquals(0, countInCart(user.id, APPLE));

		// 购物车页的 "登录"
		main.findViewById(R.id.id_tab_bottom_cart).performClick();
		idle();
		main.findViewById(R.id.id_login).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_account_edit_text)).setText(DEMO_MOBILE);
		((EditText) login.findViewById(R.id.login_pwd_edit_text)).setText("123456");
		login.findViewById(R.id.login_login_layout).performClick();

		// Two: one added from the home tab and one from the goods page, sent together at login.
		waitFor("the guest's two apples merged", inCart(user.id, APPLE, 2));

		// 登录页关闭, 回到标签页: 首页读回本地 token, 服务器购物车不再累加
		user.nick_name = "回来了";
		tabs.pause().resume();
		waitFor("the user info read again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "回来了".equals(MyUser.getInstance().getNikeName());
			}
		});
		assertEquals(2, countInCart(user.id, APPLE));
	}

	@Test
	public void changeQuantityAndDeleteLine() throws Exception {
		Store.User user = loggedInEarlier();
		// Seeds the cart through the server before launch: the apple and the rice, then the apple
		// deselected.
		server.dispatch(30001, new JSONObject().put("user_id", user.id).put("product_id", APPLE));
		// 另一家店的大米, 选中的只有它
		server.dispatch(30001, new JSONObject().put("user_id", user.id).put("product_id", OrderTest.RICE));
		server.dispatch(30005, new JSONObject().put("user_id", user.id).put("product_id", APPLE).put("selected", false));
		final MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_cart).performClick();
		waitForText(main, "东北大米");

		// 编辑 → 删除选中: 大米那家店的一栏也不再显示
		main.findViewById(R.id.cart_edit).performClick();
		main.findViewById(R.id.delecte_goods).performClick();
		waitFor("the rice gone from the server", inCart(user.id, OrderTest.RICE, 0));
		waitFor("the rice shop's row gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !hasText(main.getWindow().getDecorView(), "东北大米");
			}
		});
		// The unselected apple must survive the delete.
		assertTrue(hasText(main.getWindow().getDecorView(), "红富士苹果"));
		// A second click on edit ends edit mode before the quantity is changed.
		main.findViewById(R.id.cart_edit).performClick();

		// Only the apple's line remains, so this finds its add button and the count goes from 1 to
		// 2.
		main.findViewById(R.id.cart_item_add_layout).performClick();
		waitFor("count 2 on the server", inCart(user.id, APPLE, 2));
		waitFor("count 2 on the line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(((TextView) main.findViewById(R.id.cart_item_num)).getText().toString());
			}
		});

		main.findViewById(R.id.cart_delete_goods).performClick();
		// Deleting a line asks for confirmation; OK sends the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_ok).performClick();
		waitFor("the line gone from the server", inCart(user.id, APPLE, 0));
		waitFor("the empty cart", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With no line left the cart shows its empty view.
				return main.findViewById(R.id.cart_none_goods).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void recreatedCartScreenHoldsOneCart() throws Exception {
		loggedInEarlier();
		launchMain();
		ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class).setup();
		// After recreation the content container must hold one cart view, not one per creation.
		cart.recreate();
		idle();
		assertEquals(1, ((ViewGroup) cart.get().findViewById(R.id.id_content)).getChildCount());
	}
}
