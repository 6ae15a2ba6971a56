/*
 * Static launchers for SurroundingActivity. The shop variants first put the screen type and the
 * shop object into MyUser's objMap, which SurroundingActivity reads in onCreate to pick its
 * fragment. gotoSurrounding stores no type, so it opens the list unless an earlier type is still
 * in the map.
 */
package com.alravia.surronding;

import android.content.Context;
import android.content.Intent;

import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonStructSurroundingShop;

public class SurroundingHelper {
    
    public static void gotoSurrounding(Context ctx) {
        Intent intent = new Intent(ctx, SurroundingActivity.class);
        ctx.startActivity(intent);
    }
    
    public static void gotoSurroundingShop(Context ctx,JsonStructSurroundingShop data) {
    	MyUser.getInstance().objMap.put(SurroundingActivity.SURROUNDINGS_TYPE, SurroundingActivity.SURROUNDINGS_SHOP);
    	// The shop object is stored under the key "SurroundingsShopData" for the shop screens;
    	// nothing here removes it.
    	MyUser.getInstance().objMap.put("SurroundingsShopData", data);
        Intent intent = new Intent(ctx, SurroundingActivity.class);
        ctx.startActivity(intent);
    }
    public static void gotoSurroundingShopMap(Context ctx,JsonStructSurroundingShop data) {
    	MyUser.getInstance().objMap.put(SurroundingActivity.SURROUNDINGS_TYPE, SurroundingActivity.SURROUNDINGS_SHOP_MAP);
    	MyUser.getInstance().objMap.put("SurroundingsShopData", data);
    	Intent intent = new Intent(ctx, SurroundingActivity.class);
    	ctx.startActivity(intent);
    }
    
}
