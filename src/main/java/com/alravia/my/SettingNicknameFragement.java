/*
 * Edits the nickname: the field starts with MyUser's current nickname, and a non-empty value is
 * sent to the server. After registCommandHander in onCreate, the reply reaches handleCommand. On
 * success, the nickname is saved to MyUser and the activity closes; on failure, the screen stays
 * open.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class SettingNicknameFragement extends BaseFragment implements View.OnClickListener
{
    private View         mView;
    private EditText nicknameEt;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_nickname_layout, container, false);
		initUI();
		return mView;
	}
	
	private void initUI() {
        if (mView != null) {
            mView.findViewById(R.id.id_go_back).setOnClickListener(this);
            mView.findViewById(R.id.close_iv).setOnClickListener(this);
            mView.findViewById(R.id.setting_nickname_ok_layout).setOnClickListener(this);
            nicknameEt = (EditText) mView.findViewById(R.id.setting_input_nickname_et);
            // Fills the field only after nicknameEt has been looked up above.
            initData();
		}
	};
	
    private void initData() {
        if (mView != null) {
            MyUser user = MyUser.getInstance();
            nicknameEt.setText(user.getNikeName());
            // Puts the cursor at the end of the prefilled nickname.
            nicknameEt.setSelection(user.getNikeName().length());
        }
    }
	
    /**
     * Holds the value last sent, so the success reply stores exactly what the server accepted
     * rather than any later edit.
     */
    private String nickname = "";
    
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.id_go_back:
            getActivity().finish();
            break;

        case R.id.close_iv:
            nicknameEt.setText("");
            break;
            
        case R.id.setting_nickname_ok_layout:
            nickname = nicknameEt.getText().toString();
            // An empty nickname sends nothing and leaves the screen open.
            if (!Utilities.isEmpty(nickname)) {
                // nickname update
                ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SETTING_NICKNAME_10015);
                cc.put("user_id", MyUser.getInstance().getUid());
                cc.put("nick", nickname);
                cc.submit(getActivity());
            }

            break;
            
        default:
            break;
        }
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
        // Returns true for the nickname command ID; any other ID returns whatever BaseFragment
        // decides.
        boolean handled = true;
        switch (sc.getCommandID()) {
            case ProtocolCMD.CMD_SETTING_NICKNAME_10015:
                if (sc.isStateSuccess()) {
                    MyUser.getInstance().setNikeName(nickname);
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
