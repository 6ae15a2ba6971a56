/*
 * Keeps the shopping cart as a single shared instance: a list of suppliers, each owning its goods,
 * filled either from the server's cart-list reply or rebuilt from SharedPreferences. While the
 * user is not logged in, adding or removing goods rewrites the whole cart into preferences as
 * separator-joined parallel strings. initCartBySP reverses that, restoring suppliers first so that
 * goods can be reattached to them. Queries walk the same supplier list to count goods, totals and
 * selections. sendSyncCart and sendReqCartList exchange the cart with the server, and
 * handleCommand replaces the list with the server's reply.
 */
package com.alravia.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructCartSupplier;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_30024_Cart_Goods_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCart implements CommandListener{
	private static MyCart instance;
	/**
	 * Every method reads this list, and setJson30002 replaces it outright, so a list obtained
	 * earlier from getSuppliers may no longer be the cart.
	 */
	private List<JsonStructCartSupplier> supplierArr = new ArrayList<JsonStructCartSupplier>();
	/**
	 * Follows every stored field, including the last one, and is passed to String.split as a
	 * regex, which this single character matches literally.
	 */
	public static final String SPLIT_TAG = "￥";
	public interface CartChangeListener{
	}
	
	/**
	 * Swaps in the server's supplier list, or an empty list when given null, and pushes the
	 * valid-goods total to the tab badge through MainTabActivity.instance, which must already
	 * exist.
	 */
	public void setJson30002(Json_30024_Cart_Goods_List json_30024_Cart_Goods_List) {
		this.json_30024_Cart_Goods_List = json_30024_Cart_Goods_List;
		if (this.json_30024_Cart_Goods_List != null) {
			supplierArr = json_30024_Cart_Goods_List.data;
		} else {
			supplierArr = new ArrayList<JsonStructCartSupplier>();
		}
		MainTabActivity.instance.setGoodsNum(getGoodsAllNum());
	}
	public void saveCartGoods() {
		if (MyUser.getInstance().isLogin()) { // 如果登录不保存SP
			return;
		}
		SharedPreferences	settings = MainTabActivity.instance.getSharedPreferences("my_cart.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		String supplierStr = "";
		String suppliernameStr = "";
		String freepostageStr = "";
		String supplierId_cartStr = "";
		String cartidStr = "";
		String cartnameStr = "";
		String cartnumStr = "";
		String carticonStr = "";
		String cartselectedStr = "";
		String cartpriceStr = "";
		
		// Goods are flattened across suppliers, and each goods repeats its supplier id in
		// cart_supplier_id so the loader can reattach it. For example, S1 with goods 5 and 6 plus
		// S2 with goods 7 give supplier_id "S1￥S2￥", cart_supplier_id "S1￥S1￥S2￥" and cart_id
		// "5￥6￥7￥".
		for (JsonStructCartSupplier js : supplierArr) {
			supplierStr = supplierStr + js.supplier_id + SPLIT_TAG;
			suppliernameStr = suppliernameStr + js.supplier_name + SPLIT_TAG;
			freepostageStr = freepostageStr + js.free_postage + SPLIT_TAG;
			
			for (JsonStructGoods gds : js.products) {
				supplierId_cartStr = supplierId_cartStr + js.supplier_id + SPLIT_TAG;
				cartidStr = cartidStr + gds.product_Id + SPLIT_TAG;
				cartnameStr = cartnameStr + gds.product_name + SPLIT_TAG;
				cartnumStr = cartnumStr + gds.count + SPLIT_TAG;
				carticonStr = carticonStr + gds.icon + SPLIT_TAG;
				// Selection is stored as "1" or "0" and read back by comparing the parsed int with
				// 1.
				String sel = gds.selected ? "1":"0";
				cartselectedStr = cartselectedStr + sel + SPLIT_TAG;
				cartpriceStr = cartpriceStr + gds.price + SPLIT_TAG;
			}
		}
		editor.putString("supplier_id", supplierStr);
		editor.putString("supplier_name", suppliernameStr);
		editor.putString("supplier_postage", freepostageStr);
		editor.putString("cart_supplier_id", supplierId_cartStr);
		editor.putString("cart_id", cartidStr);
		editor.putString("cart_name", cartnameStr);
		editor.putString("cart_num", cartnumStr);
		editor.putString("cart_icon", carticonStr);
		editor.putString("cart_select", cartselectedStr);
		editor.putString("cart_price", cartpriceStr);
		
		// Every key is rewritten, so an empty cart stores empty strings, which the loader's length
		// checks skip.
		editor.commit();
	}
	public void initCartBySP() { // 从SP初始化进程序时的购物车
		SharedPreferences	settings = MainTabActivity.instance.getSharedPreferences("my_cart.xml", Context.MODE_PRIVATE);
		
		//1.  先创建supplier基础数据
		String supplierStr = settings.getString("supplier_id", null);
		
		if (supplierStr != null && supplierStr.length() > 0) {
			String suppliernameStr = settings.getString("supplier_name", "");
			String freepostageStr = settings.getString("supplier_postage", "");
		
			// split drops trailing empty strings, so the final separator adds no element; the name
			// and postage arrays can still come out shorter, hence the length checks below.
			String[] supplierA = supplierStr.split(SPLIT_TAG);
			String[] suppliernameA = suppliernameStr.split(SPLIT_TAG);
			String[] freepostageA = freepostageStr.split(SPLIT_TAG);
			
			// Suppliers already in memory are discarded before the stored ones are rebuilt.
			supplierArr.clear();
			for (int i = 0; i < supplierA.length; i++) {
				JsonStructCartSupplier js = new JsonStructCartSupplier(null);
				js.supplier_id = supplierA[i];
				
				if (suppliernameA.length > i) {
					js.supplier_name = suppliernameA[i];
				}
				if (freepostageA.length > i) {
					js.free_postage = freepostageA[i];
				}
				
				supplierArr.add(js);
			}
		}
		 
		//2. 添加cart商品进去
		String cartIdsStr = settings.getString("cart_id", null);
		
		// Goods load only after the suppliers, because getSupplier must find each goods' supplier;
		// goods whose stored supplier id matches none are skipped.
		if (cartIdsStr != null && cartIdsStr.length() > 0) {
			String cart_supplierStr = settings.getString("cart_supplier_id", null);
			if (Utilities.isEmpty(cart_supplierStr)) {
				return;
			}
			String cartidStr = settings.getString("cart_id", null);
			String cartnameStr = settings.getString("cart_name", null);
			String cartnumStr = settings.getString("cart_num", null);
			String carticonStr = settings.getString("cart_icon", null);
			String cartselectedStr = settings.getString("cart_select", null);
			String cartpriceStr = settings.getString("cart_price", null);
			
			String[] cart_supplierA = cart_supplierStr.split(SPLIT_TAG);
			String[] cartidA = cartidStr.split(SPLIT_TAG);
			String[] cartnameA = cartnameStr.split(SPLIT_TAG);
			String[] cartnumA = cartnumStr.split(SPLIT_TAG);
			String[] carticonA = carticonStr.split(SPLIT_TAG);
			String[] cartselectedA = cartselectedStr.split(SPLIT_TAG);
			String[] cartpriceA = cartpriceStr.split(SPLIT_TAG);
			
			for (int i = 0; i < cartIdsStr.split(SPLIT_TAG).length; i++) {
				JsonStructCartSupplier js = getSupplier(cart_supplierA[i]);
				if (js != null) {
					JsonStructGoods gds = new JsonStructGoods(null);
					
					// Copying the supplier fields onto the goods lets removeGoods find the
					// supplier again by supplier_id.
					gds.supplier_id = js.supplier_id;
					gds.supplier_name = js.supplier_name;
					gds.free_postage = js.free_postage;
					
					// A malformed stored number makes these parses throw NumberFormatException,
					// which reaches the caller.
					gds.product_Id = Integer.valueOf(cartidA[i]);
					gds.product_name = cartnameA[i];
					gds.count = Integer.valueOf(cartnumA[i]);
					gds.icon = carticonA[i];
					int sele = Integer.valueOf(cartselectedA[i]);
					gds.selected = sele == 1;
					gds.price = Float.valueOf(cartpriceA[i]);
					
					js.products.add(gds);
				}
			}
		}
	}
	// 获取供应商基本数据
	public JsonStructCartSupplier getSupplier(String supplierId) {
		if (supplierArr == null || supplierId == null) {
			return null;
		}
		
		for (JsonStructCartSupplier js : supplierArr) {
			if (js != null) {
				if (js.supplier_id.equals(supplierId)) {
					return js;
				}
			}
		}
		return null;
	}
	/**
	 * Clears every key in the cart preferences file, using the given Context instead of
	 * MainTabActivity.instance.
	 */
	public void clearCartSP(Context context) {
		SharedPreferences	settings = context.getSharedPreferences("my_cart.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	private Json_30024_Cart_Goods_List json_30024_Cart_Goods_List;
	
	public Json_30024_Cart_Goods_List getJson30002() {
		return json_30024_Cart_Goods_List;
	}
	
	/**
	 * Creates the instance on first use; the constructor registers it with MainHandler, so it
	 * receives server replies from then on.
	 */
	public static MyCart getInstance() {
		if (instance == null) {
			instance = new MyCart();
		}
		return instance;
	}
	
	private MyCart() {
		MainHandler.getInstance().registHandler(this);
	}
	
	/**
	 * Goods already in the cart (matched by product_Id) get their count raised by one and are
	 * reselected, unless the incoming goods is invalid or its community is gone. New goods are
	 * stored as given with count forced to 1, under their existing supplier or under a new
	 * supplier built from the goods' supplier fields.
	 */
	public void addGoods(JsonStructGoods goods) {
		if (goods == null) {
			return;
		}
		
		JsonStructGoods sameGoods = getSameGoods(goods);
		if (sameGoods != null) {
			sameGoods.count ++;
			sameGoods.selected = true;
			if (goods.valid == false || goods.community_exist == false) {
				sameGoods.selected = false;
			}
		} else {
			if (goods.count != 1) {
				goods.count = 1;
			}
			String supplierId = goods.supplier_id;
			
			JsonStructCartSupplier js =  getSupplier(supplierId);
			
			if (js == null) {
				js = new JsonStructCartSupplier(null);
				js.supplier_id = supplierId;
				js.supplier_name = goods.supplier_name;
				js.free_postage = goods.free_postage;
				supplierArr.add(js);
			}
			
			js.products.add(goods);
		}
		/// 登录后不保存
		if (!MyUser.getInstance().isLogin()) {
			saveCartGoods();
		}
	}
	
	/**
	 * 添加商品到购物车
	 */
	public JsonStructGoods addGoodsByCommand() {
		// Takes the goods parked in MyUser's object map under "tempGoods", clearing that entry,
		// adds it and returns it; returns null when nothing is parked.
		if (MyUser.getInstance().objMap.containsKey("tempGoods")) {
			JsonStructGoods js = (JsonStructGoods)MyUser.getInstance().getObjectAndClean("tempGoods");
			addGoods(js);
			
			return js;
		}
		return null;
	}
	
	/**
	 * Lowers the count by one but never removes the goods, even at zero. It saves regardless of
	 * login, although saveCartGoods returns early for logged-in users.
	 */
	public void removeGoodsCout(JsonStructGoods goods) {
		JsonStructGoods js = getSameGoods(goods);
		
		if (js != null) {
			js.count--;
		}
		saveCartGoods();
	}
	
	/**
	 * 移除勾选的商品
	 */
	public void removeSelectedGoods() {
		// getSelectedGoods returns a fresh list, so removing goods from the supplier lists during
		// this loop does not disturb the iteration.
		ArrayList<JsonStructGoods> goods = getSelectedGoods();
		for (JsonStructGoods gds : goods) {
			removeGoods(gds);		
		}
	}
	
	/**
	 * Removes the matching entry from its supplier and drops that supplier once it has no goods
	 * left, so empty suppliers are neither kept nor saved.
	 */
	public void removeGoods(JsonStructGoods goods) {
		if (goods != null) {
			JsonStructCartSupplier supplier = getSupplier(goods.supplier_id);
			
			if (supplier != null) {
				supplier.products.remove(goods);
				if (supplier.products.size() <= 0) {
					supplierArr.remove(supplier);
				}
			}
			saveCartGoods();
		}
	}
	
	public void removeGoods(int productid) {
		JsonStructGoods js = getGoodsByID(productid);
		removeGoods(js);
	}
	
	// 按商品ID查找购物车中的商品
	public JsonStructGoods getGoodsByID(int productid) {
		if (supplierArr == null) {
			return null;
		}
		
		for (JsonStructCartSupplier js : supplierArr) {
			if (js == null || js.products == null) {
				continue;
			}
			
			// The first goods whose product_Id matches wins; null suppliers and goods are skipped.
			for (JsonStructGoods data : js.products) {
				if (data != null) {
					if (data.product_Id == productid) {
						return data;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Both compare product_Id only, so goods that differ in any other field still count as the
	 * same.
	 */
	public boolean isHaveSameGoods(JsonStructGoods goods) {
		return getGoodsByID(goods.product_Id) != null;
	}
	
	public JsonStructGoods getSameGoods(JsonStructGoods goods) {
		return getGoodsByID(goods.product_Id);
	}
	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		// Only a successful 30024 reply whose parsed body also reports success replaces the cart;
		// any other command leaves it untouched, and false is returned in every case.
		if (sc.getCommandID() == ProtocolCMD.CMD_Cart_Goods_List_30024 && sc.isStateSuccess()) {
			Json_30024_Cart_Goods_List js = new Json_30024_Cart_Goods_List(sc.getJsonStr());
			if (js.isStateSuccess()) {
				setJson30002(js);
				MainTabActivity.instance.setGoodsNum(getGoodsAllNum());
			}
		}
		return false;
	}
	
	@Override
	public void connectionBroken() {
		
	}
	@Override
	public void connectionTimeout() {
		
	}
	
	/**
	 * 是否有有效的购物
	 */
	public boolean hasValidGoods() {
		if (supplierArr == null || supplierArr.size() <= 0) {
			return false;
		}
		for (JsonStructCartSupplier cartSupplier : supplierArr) {
			if (cartSupplier != null) {
				if (cartSupplier.hasValidGoods()) {
						return true;
				}
			}
		}
		return false;
	}
	/**
	 * 是否全选
	 */
	public boolean isAllGoodsSelectedNormal() {
		if (supplierArr == null || supplierArr.size() <= 0) {
			return false;
		}
		// Each non-null supplier must have all its goods selected. The counter makes sure at least
		// one non-null supplier was checked, so a list holding only nulls returns false.
		int counter = 0;
		for (JsonStructCartSupplier cartSupplier : supplierArr) {
			if (cartSupplier != null) {
				if (cartSupplier.isSelectedAllGoods()) {
					++counter;
				} else {
					return false;
				}
			}
		}
		if (counter > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only valid goods whose community exists change; the rest keep their selection, unlike in
	 * changeSelectedStatusBySupplierId.
	 */
	public void setAllGoodsSelected(boolean selected) {
		if (supplierArr == null) {
			return;
		}
		
		for (JsonStructCartSupplier cartSupplier : supplierArr) {
			if (cartSupplier != null && cartSupplier.products != null) {
				for (JsonStructGoods pd : cartSupplier.products) {
					if (pd.valid && pd.community_exist) {
						pd.selected = selected;
					}
				}
			}
		}
	}
	
	/**
	 * Counts entries, not quantities: one goods with count 3 adds 1.
	 */
	public int getCartGoodsNum() {
		if (supplierArr == null) {
			return 0;
		}
		int count = 0;
		for (JsonStructCartSupplier cartSupplier : supplierArr) {
			if (cartSupplier != null && cartSupplier.products != null) {
				count += cartSupplier.products.size();
			}
		}
		
		return count;
	}
	
	public List<JsonStructCartSupplier> getSuppliers() {
		return supplierArr;
	}
	
	/**
	 * Builds a new flat list in supplier order; the goods objects themselves are the cart's own.
	 */
	public ArrayList<JsonStructGoods> getSelectedGoods() {
		ArrayList<JsonStructGoods> arr = new ArrayList<JsonStructGoods>();
		if (supplierArr == null) {
			return arr;
		}
		
		for (JsonStructCartSupplier supplier : supplierArr) {
			if (supplier != null && supplier.products != null) {
				for (JsonStructGoods gds : supplier.products) {
					if (gds.selected) {
						arr.add(gds);
					}
				}
			}
		}
		return arr;
	}
	
	/**
	 * Sums the quantities of selected goods: counts 2 and 3 give 5.
	 */
	public int getSelectGoodsNum() {
		int num = 0;
		ArrayList<JsonStructGoods> goods = getSelectedGoods();
		for (JsonStructGoods gds : goods) {
			num += gds.count;
		}
		return num;
	}
	
	/**
	 * Sends each goods' id, count and selection. Nothing is sent for an empty cart, buycar_num is
	 * the number of entries rather than the total quantity, and a JSONException only prints its
	 * stack trace.
	 */
	public void sendSyncCart() {
		try {
			if (supplierArr != null) {
				JSONArray arr = new JSONArray();
				for (JsonStructCartSupplier supplier : supplierArr) {
					if (supplier != null && supplier.products != null) {
						for (JsonStructGoods gds : supplier.products) {
							JSONObject job = new JSONObject();
							job.put("product_id", gds.product_Id);
							job.put("count", gds.count);
							job.put("selected", gds.selected);
							arr.put(job);
						}
					}
				}
				if (arr.length() > 0) {
					ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Sync_Cart_Goods_List_30006);
					cc.put("user_id", MyUser.getInstance().getUid());
					cc.put("data", arr);
					cc.put("buycar_num", arr.length());
					cc.submit();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Totals the quantities of valid goods in existing communities, treating a count of 0 as 1:
	 * counts 0 and 4 give 5.
	 */
	public int getGoodsAllNum() {
		if (supplierArr == null) {
			return 0;
		}
		int count = 0;
		for (JsonStructCartSupplier cartSupplier : supplierArr) {
			if (cartSupplier != null && cartSupplier.products != null) {
				for (JsonStructGoods gds : cartSupplier.products) {
					if (gds != null && gds.valid && gds.community_exist) {
						count += (gds.count == 0 ? 1 : gds.count);
					}
				}
			}
		}
		
		return count;
	}
	
	private float allPrice;
	/**
	 * Also writes into the server list when one is held, because getAllPrice reads it from there.
	 */
	public void setAllPrice(float price) {
		this.allPrice = price;
		
		if (json_30024_Cart_Goods_List != null) {
			json_30024_Cart_Goods_List.all_price = price;
		}
	}
	
	/**
	 * The server's total wins whenever a server list is held. Otherwise it sums price times count
	 * over selected goods and rounds to two decimals: 2.5 × 3 selected plus 1.0 × 1 unselected
	 * gives 7.5.
	 */
	public float getAllPrice() {
		if (json_30024_Cart_Goods_List != null) {
			return json_30024_Cart_Goods_List.all_price;
		}
		float price = 0f;
		if (supplierArr != null) {
			for (JsonStructCartSupplier cartSupplier : supplierArr) {
				if (cartSupplier != null && cartSupplier.products != null) {
					for (JsonStructGoods gds : cartSupplier.products) {
						if (gds.selected) {
							price += gds.price * gds.count;
						}
					}
				}
			}
		}
		price = Utilities.round(price, 2).floatValue();
		return price;
	}
	
	// 登录用户刷新购物车 
	public void sendReqCartList() {
		// handleCommand picks up successful replies carrying this same command id and replaces the
		// cart with them.
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Cart_Goods_List_30024);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(MainTabActivity.instance);
	}
	/**
	 * Sets every goods of that supplier, valid or not, without saving; an unknown id changes
	 * nothing.
	 */
	public void changeSelectedStatusBySupplierId(String supplier_id, boolean selected) {
		JsonStructCartSupplier js = getSupplier(supplier_id);
		
		if (js != null && js.products != null) {
			for (JsonStructGoods gds : js.products) {
				gds.selected = selected;
			}
		}
	}
}
