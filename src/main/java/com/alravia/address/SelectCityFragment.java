/*
 * Walks the user through city, then area, then community in one reused list, using data from the
 * MyAddressCityData singleton. Each tap records the chosen name, updates the running label, and
 * then either loads the next level or ends the selection. Selection ends when the next level is
 * null or empty, or once a community is tapped. At that point the three names go into the MyUser
 * object map under "selectCityInfo" and the activity finishes.
 */
package com.alravia.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alravia.data.MyAddressCityData;
import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonStructCommunity;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class SelectCityFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	public static final int STATE_CITY = 0;//显示的城市
	public static final int STATE_AREA = 1;//显示的县
	public static final int STATE_COMMUNITY = 2;//显示的小区
	
	private int curState;//当前的状态---STATE_CITY
	/**
	 * Read once from the MyUser object map under "isFromAddress2SelectCity". It stays 0 when the
	 * key is absent, and 0 makes the area level the last one.
	 */
	private int type;

	private SelectCityListener selectCityListener;
	
	private SelectCityListView cityListView;//显示列表
	
	public static interface SelectCityListener{
		public void selectCity(String cityInfo);
	}
	
	private View curSelectCityView;//当前选中城市/区/小区
	private TextView curSelectCityText;
	
	private String curCityInfo;
	private String curAreaInfo;
	private String curCommnityInfo;
	
	private View myView ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.address_new_select_city_jingdong, null);
		initUI();
		return myView ;
	}
	
	public void setSelectCityListener(SelectCityListener sl){
		selectCityListener = sl;
	}
	
	private void setState(int state){
		curState = state;
	}
	//初始化界面
	private void initUI(){
		
		// Casting a missing value and unboxing it into the int field would throw, so the key is
		// checked first.
		if(MyUser.getInstance().objMap.containsKey("isFromAddress2SelectCity")){
			type = (Integer)MyUser.getInstance().getObjectAndClean("isFromAddress2SelectCity");
		}

		
		cityListView = (SelectCityListView)myView.findViewById(R.id.city_name_list);
		cityListView.setOnItemClickListener(this);
		
		cityListView.setListData(MyAddressCityData.getInstance().getCityStringArr());
		setState(STATE_CITY);
		
		curSelectCityView = myView.findViewById(R.id.cur_select_city_layout);
		curSelectCityText = (TextView)myView.findViewById(R.id.cur_select_city_text);
		
		
		myView.findViewById(R.id.cart_head_go_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
	}
	

	/*
		 * 当前点击，是城市（0）/区（1）/小区（2）的哪个列表。
		 */
	//1. 获取当前的item的信息
	//2. 根据当前的状态，执行相应的操作
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String val = cityListView.getCurItem(position);
		
		
		if(curState == STATE_CITY){
			
			curCityInfo = val;
			curSelectCityView.setVisibility(View.VISIBLE);
			curSelectCityText.setText(curCityInfo);
			
			// A city with no entry, or an empty one, ends the selection here: the stored array
			// holds the city, with area and community still null.
			String[] areas = MyAddressCityData.getInstance().getCityMap().get(val);
			
			if(!checkIsOver(areas)){
				cityListView.setListData(areas);
				setState(STATE_AREA);
			}
			
		}else if(curState == STATE_AREA){
			
			curAreaInfo = val;
			curSelectCityText.setText(curCityInfo + curAreaInfo);
			
			JsonStructCommunity[] data = MyAddressCityData.getInstance().getAreaMap().get(val);
			
			String[] communityNames = MyAddressCityData.getInstance().getCommunityName(data);
			
			// With type 0 the community names are dropped, so checkIsOver ends the selection after
			// the area.
			if(type == 0)
				communityNames = null;
			
			if(!checkIsOver(communityNames)){
				cityListView.setListData(communityNames);
				setState(STATE_COMMUNITY);
			}
			
			
			
		}else {
			curCommnityInfo = val;
			curSelectCityText.setText(curCityInfo + curAreaInfo + curCommnityInfo);

			// Passing null forces the end, so the names are stored and finish is called before the
			// listener hears of it. The listener gets the names joined with no separator.
			checkIsOver(null);
			
			if(selectCityListener!=null)
				selectCityListener.selectCity(curCityInfo + curAreaInfo + curCommnityInfo);
			
		}
	}
	
	/**
	 * Callers change the list and the state only when this returns false. The stored array always
	 * has three slots, and a level not reached stays null.
	 */
	private boolean checkIsOver(String[] nextLevel){
		
		//没有下一级数据时，选择结束
		if(nextLevel == null || nextLevel.length == 0){
			
			//将数据放回去
			String[] cityInfo = {curCityInfo , curAreaInfo , curCommnityInfo};
			MyUser.getInstance().objMap.put("selectCityInfo", cityInfo);
			getActivity().finish();
			return true;
		}
		
		return false;
	}
}
