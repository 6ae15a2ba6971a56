/*
 * Shows the daily sign-in screen: each time the fragment resumes it asks the server for the user's
 * sign-in info, and the reply fills in the avatar, nickname, day count, description and button
 * image. Tapping the button while the info says not yet signed sends a sign-in request. That reply
 * swaps the button image, updates the day count and, once signed, detaches the button's listener.
 * Both replies come back through handleCommand, and registCommandHander runs in onCreateView,
 * before onResume sends the first request.
 */
package com.alravia.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.home.MainTabActivity;
import com.alravia.home.MainTabHome;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_30062001_Sign_In_Info;
import com.alravia.net.protocol.Json_30062002_Sign_In;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.CircularImage;

import org.hpin.ics.lehuijia.R;

public class SignInFragment extends BaseFragment implements View.OnClickListener{
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	myView = inflater.inflate(R.layout.sign_in_layout, null);
        // Registered before any request goes out, so the replies to the info and sign-in commands
        // reach handleCommand.
        registCommandHander();
        initView();
        initGoBack();
        MainTabHome.sendReqBanner(Json_60001_S.LOCATION_HOME_DISCOVER_BIG);
    	return myView;
    }
    
    @Override
    public boolean handleCommand(ServerCommand sc) {
        boolean result = false;
        // Both sign-in commands return true even when the server state is not success, so a failed
        // reply is consumed here with no UI change; any other ID goes to BaseFragment.
        switch (sc.getCommandID()) {
            case ProtocolCMD.CMD_SIGN_IN_INFO_30062001:
                if (sc.isStateSuccess()) {
                	Json_30062001_Sign_In_Info in_Info = new Json_30062001_Sign_In_Info(sc.getJsonStr());
                	initInfo(in_Info);
                }
                result = true;
                break;
            case ProtocolCMD.CMD_SIGN_IN_30062002:
            	if (sc.isStateSuccess()) {
            		Json_30062002_Sign_In in = new Json_30062002_Sign_In(sc.getJsonStr());
            		ImageView btn = (ImageView) myView.findViewById(R.id.sign_in_btn);
            		// True means signed. The listener is removed because the one set in initInfo
            		// holds the earlier snapshot whose state was false and would send the sign-in
            		// again.
            		if(in.state)
            		{
            			btn.setBackgroundResource(R.drawable.sign_in_signed);
            			btn.setOnClickListener(null);
            		}
            		else
            		{
            			// The listener stays attached, so the user can tap again.
            			btn.setBackgroundResource(R.drawable.sign_in_unsign);
            		}
            		TextView day = (TextView) myView.findViewById(R.id.sign_in_day);
            		// Concatenated to a String because setText(int) would read the count as a
            		// resource ID.
            		day.setText(in.days+"");
            	}
            	result = true;
            	break;
            default:
                result = super.handleCommand(sc);
        }
 
        return result;
    
    }
    
    /**
     * Runs on every successful info reply, and so after each resume. It rebuilds the view contents
     * and replaces the button listener. The parameter is final so the listener can capture it.
     */
    private void initInfo(final Json_30062001_Sign_In_Info in_Info)
    {
    	CircularImage imageView = (CircularImage) myView.findViewById(R.id.sign_in_head);
    	
    	// Needs MainTabActivity.instance to be set, since its loader and display options are used
    	// directly.
    	MainTabActivity.instance.imageLoader.displayImage(in_Info.head, imageView , MainTabActivity.instance.options);
    	
    	TextView name = (TextView) myView.findViewById(R.id.sign_in_nick_name);
    	name.setText(in_Info.nick_name);
    	
    	TextView day = (TextView) myView.findViewById(R.id.sign_in_day);
    	day.setText(in_Info.days+"");
    	
    	TextView info = (TextView) myView.findViewById(R.id.sign_in_info);
    	info.setText(in_Info.describe); 
    	
    	ImageView btn = (ImageView) myView.findViewById(R.id.sign_in_btn);
    	if(in_Info.state)
    	{
    		btn.setBackgroundResource(R.drawable.sign_in_signed);
    	}
    	else
    	{
    		btn.setBackgroundResource(R.drawable.sign_in_unsign);
    	}
    	// The button becomes visible only after the first successful info reply.
    	btn.setVisibility(View.VISIBLE);
    	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the snapshot captured when this listener was set. A fresh snapshot
				// arrives with the next info reply.
				if(!in_Info.state)
				{
					sendReqSignIn();
				}
			}
		});
    }
       
   

    @Override
    public void onPause() {
        super.onPause();
    }

	private void initView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
    private void sendReqSignInInfo()
    {
    	 ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SIGN_IN_INFO_30062001);
         cc.submit();
    }
    
    private void sendReqSignIn()
    {
    	ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SIGN_IN_30062002);
        cc.submit(getActivity());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Re-requested on every resume, so coming back to the screen refreshes the count and the
    	// state.
    	sendReqSignInInfo();
    }
}
