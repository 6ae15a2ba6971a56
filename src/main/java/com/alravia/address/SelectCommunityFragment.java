/*
 * Lets the user pick a community. City and area come in through the "selectCityInfo" entry of the
 * MyUser object map in onResume, and the communities of that area are drawn as rows in an
 * expandable LinearLayout. On creation it asks the server for the full community list, and the
 * 50005 reply fills MyAddressCityData and rebuilds the rows for the area shown. Tapping a row sets
 * the current name and ID and collapses the list. The bottom button saves the choice on the
 * device, stores it for registration, or sends a 50006 request for a logged-in user.
 */
package com.alravia.address;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyAddressCityData;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.home.UnSelectCommunityActivity;
import com.alravia.my.ActivityLogin;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructCommunity;
import com.alravia.net.protocol.Json_50005_Req_Community_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class SelectCommunityFragment extends BaseFragment implements View.OnClickListener{

	private TextView cityText;
	private TextView areaText;
	private TextView communityText;

	private ImageView arrImgView;
	private LinearLayout communityListView;
	
	private MyAdapter adapter;
	
	/**
	 * Last city and area received, city at index 0 and area at 1. onResume compares against it to
	 * decide whether the rows must be rebuilt.
	 */
	private String[] curCityInfo;
	/**
	 * Null means nothing is chosen, which makes the bottom button only show a toast and leaves no
	 * row checked.
	 */
	private String curCommunity;
	/**
	 * Stays -1 until a row is tapped, even when the name was pre-filled from the logged-in user.
	 * In that case no 50006 request is sent.
	 */
	private int curCommnityID = -1;
	private JsonStructCommunity[] curCommunityData;
	
	/**
	 * Tracks whether the rows are visible; showList is the only writer.
	 */
	private boolean isShowList = false;
	
	private boolean isFromRegister = false;
	
	private View nextLayout;
	
	private boolean isFromUnlogin = false;//用户没有登录进入
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.select_community_layout, null);
		
		registCommandHander();
		
		// An absent entry leaves isFromRegister false.
		Object isFromRegist = MyUser.getInstance().getObjectAndClean("isFromRegistToSelectCommunity");
		
		if(isFromRegist != null){
			isFromRegister = (Boolean)isFromRegist;
		}
		
		
		//向服务器请求小区信息
		MyAddressCityData.getInstance().sendReqCommunityList();
		
		initView();
		return myView;
	}
	
	/**
	 * From register, the main tab switches to the first tab. From the not-logged-in entry with no
	 * community (0), UnSelectCommunityActivity is reopened. The screen finishes in every case.
	 */
	public void goBack(){
		if(isFromRegister && MainTabActivity.instance != null){
			MainTabActivity.instance.setTabSelection(MainTabActivity.TAB_HOME);
		}else if(isFromUnlogin ){//没有小区，强制选择小区，而且从 UnSelectCommunityActivity 跳转过来的，所以跳回到 UnSelectCommunityActivity
			if(MyUser.getInstance().getCommunityID() == 0)
			MainTabActivity.instance.startActivity(new Intent(MainTabActivity.instance , UnSelectCommunityActivity.class));
		}
		
		getActivity().finish();
	}
	
	private void initView(){
		View backView = myView.findViewById(R.id.cart_head_go_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				goBack();
			}
		});
		
		
		// The login shortcut appears only when this entry is present and true. onResume later
		// closes the screen once the user is logged in.
		if(MyUser.getInstance().objMap.containsKey("isFromUnloginToSelectCommunity")){
			isFromUnlogin = (Boolean)MyUser.getInstance().getObjectAndClean("isFromUnloginToSelectCommunity");
			if(isFromUnlogin){
				View loginView = myView.findViewById(R.id.select_community_login);
				loginView.setVisibility(View.VISIBLE);
				
				loginView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getActivity().startActivity(new Intent(getActivity() , ActivityLogin.class));
					}
				});
			}
		}
		
				
		adapter = new MyAdapter(getActivity());
		
		arrImgView = (ImageView)myView.findViewById(R.id.id_select_community_arr);
		
		View cityView = myView.findViewById(R.id.id_at_city_layout);
		cityView.setOnClickListener(this);
		
		View communityLayout = myView.findViewById(R.id.id_select_community_layout);
		communityLayout.setOnClickListener(this);
		
		View bottomBtnLayout = myView.findViewById(R.id.btn_click_layout);//底部的下一步
		bottomBtnLayout.setOnClickListener(this);
		
		communityListView = (LinearLayout)myView.findViewById(R.id.id_community_list);
		
		cityText = (TextView)myView.findViewById(R.id.id_at_city_text);
		areaText = (TextView)myView.findViewById(R.id.id_at_area_text);
		communityText = (TextView)myView.findViewById(R.id.id_at_communit_text);
		
		//初始化选中信息
		if(MyUser.getInstance().isLogin() && MyUser.getInstance().getCommunity() != null){
			cityText.setText(MyUser.getInstance().getCommunity().city_name);
			areaText.setText(MyUser.getInstance().getCommunity().area_name);
			communityText.setText(MyUser.getInstance().getCommunity().name);
			curCommunity = MyUser.getInstance().getCommunity().name;
		}
		
		nextLayout = myView.findViewById(R.id.bottom_btn_layout);
		
		
		// Starts collapsed, which also shows the bottom button and sets the unrotated arrow.
		showList(isShowList);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(MyUser.getInstance().objMap.containsKey("selectCityInfo")){
			
			String[] info = (String[])MyUser.getInstance().getObjectAndClean("selectCityInfo");
					
			// Needs at least city and area; any community slot in info is ignored here.
			if(info != null && info.length >1){
				cityText.setText(info[0]);
				areaText.setText(info[1]);
				boolean isSameArea = false;
				
				// Rows and the current choice are kept only if both city and area match the
				// previous pair by endsWith. For example, the same city with a new area rebuilds
				// the list and clears the chosen name.
				if(curCityInfo != null && curCityInfo.length > 0 && curCityInfo[0].endsWith(info[0]) && curCityInfo[1].endsWith(info[1])){
					isSameArea = true;
				}
				
				if(isSameArea == false){
					// A missing area key gives null, and initCommunityList then leaves the list
					// empty.
					curCommunityData = MyAddressCityData.getInstance().getAreaMap().get(info[1]);
					initCommunityList();
					curCommunity = null;
					communityText.setText("");
				}
				
				curCityInfo = info;
				
				
			}
			
		}
		
		
		if(isFromUnlogin && MyUser.getInstance().isLogin()){
			getActivity().finish();
		}
	}
	
	/**
	 * Rebinds each existing row in place through the adapter, so check marks follow curCommunity
	 * without new views. Child i must still match data index i.
	 */
	private void updateCommunityList(){
		
		int count = communityListView.getChildCount();
		
		for(int i=0;i<count;++i){
			View itemView = communityListView.getChildAt(i);
			adapter.getView(i, itemView, null);
		}
		
	}
	
	/**
	 * Fills the LinearLayout with one freshly made view per entry, since nothing here recycles
	 * rows.
	 */
	private void initCommunityList(){
		
		communityListView.removeAllViews();
		
		if(curCommunityData == null)
			return;

		
		int count = adapter.getCount();
		
		for(int i=0;i<count;++i){
			
			View view = adapter.getView(i, null, null);
			communityListView.addView(view);
		}
	}
	
	/**
	 * Besides showing or hiding the rows, this hides the bottom button while the list is open and
	 * shows it when closed, then redraws the arrow.
	 */
	private void showList(boolean show){
		
		if(communityListView == null)
			return;
		
		if(show){
			communityListView.setVisibility(View.VISIBLE);
			updateCommunityList();
		}else{
			communityListView.setVisibility(View.GONE);
		}
		
		if(curCommunity != null){
			communityText.setText(curCommunity);
		}

		
		isShowList = show;
		
		setArrImgRotate();
		
		if(show){
			nextLayout.setVisibility(View.GONE);
		}else{
			nextLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setArrImgRotate(){
		if(isShowList){
			
			
			// While open, the right arrow is rotated 90 degrees into a new bitmap so it points
			// down; the closed state uses the drawable as is.
			Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.arr_right_smll)).getBitmap();
			
			Matrix matrix = new Matrix();
			
			matrix.setRotate(90);
			
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,true);
			
			arrImgView.setImageBitmap(bmp);
		}else{
			Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.arr_right_smll)).getBitmap();
			arrImgView.setImageBitmap(bmp);
		}
	}
	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		
		
		switch (sc.getCommandID()) {
		
		case ProtocolCMD.CMD_REQ_ALL_COMMNITY_LIST_50005:
			if(sc.isStateSuccess()){
				Json_50005_Req_Community_List json = new Json_50005_Req_Community_List(sc.getJsonStr());
				
				// The parsed list is cached first, then rows are rebuilt for the area now on
				// screen, which may be the pre-filled one.
				MyAddressCityData.getInstance().setCommunityListData(json);
				//请求完数据后，更新小区列表
				String area = areaText.getText().toString();
				if(!Utilities.isEmpty(area)){
					curCommunityData = MyAddressCityData.getInstance().getAreaMap().get(area);
					initCommunityList();
				}
				
			}
			break;
			
		case ProtocolCMD.CMD_SELECT_COMMUNITY_50006:
			if(sc.isStateSuccess()){
				
				// Asks for the user info again, then closes the screen.
				MyUser.getInstance().requestUserInfo(MainTabActivity.instance);
				
				getActivity().finish();
			}
			// 继续交给父类处理
		default:
			return super.handleCommand(sc);
		}
		// Only the 50005 case reaches here and reports the command as handled.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_click_layout:
			
			if(curCommunity != null)
			{				
				// These flows keep the choice on the device as both the current and the previous
				// community.
				if(isFromUnlogin || this.isFromRegister || !MyUser.getInstance().isLogin()){//未登录，就把小区信息写入到手机。
					
					MyUser.getInstance().setCommunityID(curCommnityID);
					MyUser.getInstance().setCommunityName(curCommunity);
					MyUser.getInstance().setPreCommunityID(curCommnityID);
					MyUser.getInstance().setPreCommunityName(curCommunity);
					
					MyUser.getInstance().saveCommunityInfo(getActivity());
					getActivity().finish();
					
				}
				// For registration the ID is put into MyUser under "communityID" and not sent to
				// the server.
				if(isFromRegister){
					MyUser.getInstance().put("communityID",curCommnityID);
				}else{
					
					// A request goes out only for a logged-in user with a tapped row, and the
					// screen then waits for the 50006 reply to close.
					if(curCommnityID != -1 && MyUser.getInstance().isLogin()){
						sendSelectCommunity(curCommnityID);
					}else{
						getActivity().finish();
					}
				}
				
			}else{
				Utilities.showToastShort(getActivity(), "请选择小区。");
			}
			
			break;
		case R.id.id_at_city_layout:
			// The list collapses before leaving; the new city and area are read in onResume.
			startActivity(new Intent(getActivity() , SelectCityActivity.class));
			showList(false);
			break;

		case R.id.id_select_community_layout:
			showList(!isShowList);
			break;
		// Each community row has this fragment as click listener, and its holder carries the
		// tapped name and ID.
		case R.id.id_city_list_item:
			
			ViewHolder vh = (ViewHolder)v.getTag();
			
			curCommunity = vh.name;
			curCommnityID = vh.id;
			showList(false);
			break;
		}
	}
	
	private void initCommunityData(){
		String area = areaText.getText().toString();
		if(!Utilities.isEmpty(area)){
			curCommunityData = MyAddressCityData.getInstance().getAreaMap().get(area);
			initCommunityList();
		}
	}
	
	/**
	 * Sends the user's uid and the chosen ID; the reply is handled in handleCommand.
	 */
	private void sendSelectCommunity(int commnunityID){
		
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SELECT_COMMUNITY_50006);
		cc.put("user_id",MyUser.getInstance().getUid());
		cc.put("community_id", commnunityID);
		cc.submit(getActivity());
	}
	
	private class MyAdapter extends MyBaseAdapter{

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			
			int count = 0;
			
			if(curCommunityData != null){
				count = curCommunityData.length;
			}
			
			return count;
			
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Position indexes both names and curCommunityData, so the two arrays must line up.
			String[] names = MyAddressCityData.getInstance().getCommunityName(curCommunityData);
			
			String text = names[position];
			
			ViewHolder holder = null;
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.select_community_layout_list_item, null);
				
				holder = new ViewHolder();
				
				holder.nameText = (TextView)convertView.findViewById(R.id.id_name);
				holder.right = (ImageView)convertView.findViewById(R.id.id_right);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.nameText.setText(text);
			holder.name = text;
			// Kept on the holder so onClick can read the tapped row's choice.
			holder.id = curCommunityData[position]._id;
			
			//处理右边√显示和隐藏
			boolean showRight = false;
			
			// The check mark follows curCommunity by name, not by ID.
			if(curCommunity != null && curCommunity.equals(text))
				showRight =true;

			if(showRight )
				holder.right.setVisibility(View.VISIBLE);
			else
				holder.right.setVisibility(View.INVISIBLE);
			
			// The whole row is the click target, routed to onClick.
			convertView.setOnClickListener(SelectCommunityFragment.this);
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		public TextView nameText;
		public String name;
		public int id;
		public ImageView right;
	}
	
	
}
