/*
 * Lets the user pick male, female or secret, marking the choice by showing one of three images.
 * Each tap updates the marks at once and sends the choice to the server. After registCommandHander
 * in onCreate, the reply reaches handleCommand, which saves the choice to MyUser and closes the
 * activity only on success. The sex field ties the tap to the reply.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class SettingSexFragement extends BaseFragment implements View.OnClickListener
{
    private View         mView;
    private ImageView select1;
    private ImageView select2;
    private ImageView select3;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_sex_layout, container, false);
		initUI();
		return mView;
	}
	
	private void initUI() {
        if (mView != null) {
            mView.findViewById(R.id.id_go_back).setOnClickListener(this);
            mView.findViewById(R.id.setting_sex_1).setOnClickListener(this);
            mView.findViewById(R.id.setting_sex_2).setOnClickListener(this);
            mView.findViewById(R.id.setting_sex_3).setOnClickListener(this);
            select1 = (ImageView) mView.findViewById(R.id.sex_select_1);
            select2 = (ImageView) mView.findViewById(R.id.sex_select_2);
            select3 = (ImageView) mView.findViewById(R.id.sex_select_3);
            // Marks MyUser's stored sex when the view is created.
            initSex(MyUser.getInstance().getSex());
		}
	};
	
    // 1 = male, 2 = female, 3 = secret
    private void initSex(int sex) {
        if (mView != null) {
            // Hides all three marks first, so at most one is visible; a value outside the three
            // constants leaves none shown.
            select1.setVisibility(View.INVISIBLE);
            select2.setVisibility(View.INVISIBLE);
            select3.setVisibility(View.INVISIBLE);
            if(sex==MyUser.SEX_FEMALE){
                select2.setVisibility(View.VISIBLE);
            }else if(sex==MyUser.SEX_MALE){
                select1.setVisibility(View.VISIBLE);
            }else if(sex==MyUser.SEX_SECRET){
                select3.setVisibility(View.VISIBLE);
            }
        }
    }
    
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.id_go_back:
            getActivity().finish();
            break;

        // Rows 1, 2 and 3 map to male, female and secret; the images named 1, 2 and 3 follow the
        // same order in initSex.
        case R.id.setting_sex_1:
            sex = MyUser.SEX_MALE;
            selectSex();
            break;
            
        case R.id.setting_sex_2:
            sex = MyUser.SEX_FEMALE;
            selectSex();
            break;
            
        case R.id.setting_sex_3:
            sex = MyUser.SEX_SECRET;
            selectSex();
            break;

        default:
            break;
        }
	}
	
    /**
     * Holds the last tapped choice; 0 until a row is tapped. It is read again when the reply
     * arrives.
     */
    private int sex = 0;
    private void selectSex(){
        // The marks change before the server replies; MyUser changes only in handleCommand on
        // success.
        initSex(sex);
    
        // sex update
        ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SETTING_SEX_10017);
        cc.put("user_id", MyUser.getInstance().getUid());
        cc.put("sex", sex);
        cc.submit(getActivity());
    }
	
	@Override
    public boolean handleCommand(ServerCommand sc)
    {
        // Returns true for the sex command ID; any other ID returns whatever BaseFragment decides.
        boolean handled = true;
        switch (sc.getCommandID()) {
            case ProtocolCMD.CMD_SETTING_SEX_10017:
                if (sc.isStateSuccess()) {
                    MyUser.getInstance().setSex(sex);
                    getActivity().finish();
                }
                break;
            default:
                handled = super.handleCommand(sc);
                break;
        }
        return handled;
	}
}
