/*
 * Shows the 到家 page. onCreate registers for replies and requests 30060040 for the user's
 * community. A successful reply fills the banner ViewFlow and two DaoJiaList goods lists; a failed
 * reply changes nothing.
 */
package com.alravia.daojia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_30060040_Dao_Jia;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseActivity;
import com.alravia.ui.banner.ViewFlow;

import org.hpin.ics.lehuijia.R;

/**
 * 到家: 顶部广告和两组商品 (30060040)
 */
public class DaoJiaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dao_jia_layout);

		((TextView) findViewById(R.id.screens_head_title)).setText(R.string.screens_dao_jia);
		findViewById(R.id.cart_head_go_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registration comes before the request so the reply is delivered to handleCommand.
		registCommandHander();
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Dao_Jia_30060040);
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.submit(this);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		if (sc.getCommandID() == ProtocolCMD.CMD_Dao_Jia_30060040) {
			if (sc.isStateSuccess()) {
				initData(new Json_30060040_Dao_Jia(sc.getJsonStr()));
			}
			return true;
		}
		return super.handleCommand(sc);
	}

	private void initData(Json_30060040_Dao_Jia data) {
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.dao_jia_viewflow);
		// Only the first banner group is shown. With no groups, the banner area is hidden.
		if (data.banners.size() > 0) {
			DaoJiaBannerAdapter adapter = new DaoJiaBannerAdapter(this, data.banners.get(0));
			// The side buffer equals the image count. Looping is on only with two or more images,
			// which matches the adapter's count of Integer.MAX_VALUE in that case.
			viewFlow.setmSideBuffer(adapter.getSize());
			viewFlow.setIsInfiniteLoop(adapter.getSize() > 1);
			viewFlow.setAdapter(adapter);
			// The banner auto-advances every 4500 ms.
			viewFlow.setTimeSpan(4500);
			viewFlow.startAutoFlowTimer();
		} else {
			viewFlow.setVisibility(View.GONE);
		}

		((DaoJiaList) findViewById(R.id.dao_jia_list_1)).setGoodsData(data.goods1);
		((DaoJiaList) findViewById(R.id.dao_jia_list_2)).setGoodsData(data.goods2);
	}
}
