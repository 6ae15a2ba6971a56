/*
 * Hosts NewAddressFragment, building it with the address that AddressListView's edit action leaves
 * under "modifyAddress", then nulling that key so a later add starts blank.
 */
package com.alravia.address;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class NewAdressActivity extends BaseActivity{
	private NewAddressFragment activityFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		// On recreation no new fragment is built; the retained one is restored by the fragment
		// manager instead.
		if (savedInstanceState == null) {
			initUI();
		}
	}
	
	private void initUI(){
		JsonStructAddress address = (JsonStructAddress)MyUser.getInstance().objMap.get("modifyAddress");
		MyUser.getInstance().objMap.put("modifyAddress", null);
		activityFragment = new NewAddressFragment(address);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction(); 
		fragmentTransaction.add(R.id.id_content,activityFragment);
		fragmentTransaction.commit();
	}
}
