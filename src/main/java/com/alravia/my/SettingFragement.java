/*
 * Shows the user's profile settings (head image, nickname, sex and birthday) from the MyUser
 * singleton and starts an edit for each one. Nickname and sex are edited in ActivitySettingDetail,
 * chosen by a settingType value left in MyUser's objMap. The head image goes through
 * SetHeadHelper. The birthday is picked in a DatePickerDialog here and sent as a server command.
 * Replies reach handleCommand once registCommandHander has run in onCreate, and initData rereads
 * MyUser whenever the view is created or resumed.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class SettingFragement extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    private View         mView;
    private ImageView    headIcon;
    private TextView     nicknameTv;
    private TextView     sexTv;
    private TextView     birthTv;
    /**
     * Built in onCreate and used for the head-image dialog, its server reply and activity results.
     */
    private SetHeadHelper headHelper;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this registration, the head and birthday replies would never reach
		// handleCommand.
		registCommandHander();
        headHelper = new SetHeadHelper(getActivity());
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Rereads MyUser on every return, so a nickname or sex saved in ActivitySettingDetail
        // shows here once that activity finishes.
        initData();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.setting_layout, container, false);
		initUI();
		return mView;
	}
	
	private void initUI() {
        if (mView != null) {
            mView.findViewById(R.id.id_go_back).setOnClickListener(this);
            mView.findViewById(R.id.setting_head_action).setOnClickListener(this);
            mView.findViewById(R.id.setting_nickname_action).setOnClickListener(this);
            mView.findViewById(R.id.setting_sex_action).setOnClickListener(this);
            mView.findViewById(R.id.setting_birth_action).setOnClickListener(this);
            headIcon = (ImageView) mView.findViewById(R.id.setting_head_bg_img);
            nicknameTv = (TextView) mView.findViewById(R.id.setting_nickname_tv);
            sexTv = (TextView) mView.findViewById(R.id.setting_sex_tv);
            birthTv = (TextView) mView.findViewById(R.id.setting_birth_tv);
            // Runs only after the view lookups above, because initData writes into those views.
            initData();
		}
	};
	
    private void initData() {
        if (mView != null) {
            MyUser user = MyUser.getInstance();
            // With no head icon, the default drawable is set as the background instead of loading
            // an image.
            if (user.isHaveHeadIcon()) {
                ImageLoader.getInstance().displayImage(
                        user.getHeadIconPath(), headIcon, MainTabActivity.instance.options);
            }
            else {
                headIcon.setBackgroundResource(R.drawable.my_head_default);
            }
            
            nicknameTv.setText(user.getNikeName());
            // 1 = male, 2 = female, 3 = secret
            if (user.getSex() == MyUser.SEX_MALE) {
                sexTv.setText(R.string.sex_male);
            }
            else if(user.getSex() == MyUser.SEX_FEMALE) {
                sexTv.setText(R.string.sex_female);
            }
            else if(user.getSex() == MyUser.SEX_SECRET) {
                sexTv.setText(R.string.sex_secret);
            }
            else {
                // A sex value outside the three known constants, such as an unset 0, leaves the
                // label blank.
                sexTv.setText("");
            }
            
            birthTv.setText(user.getBirthDay());
        }
    }
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_go_back:
            getActivity().finish();
            break;

        case R.id.setting_head_action:
            headHelper.showSettingHeadDialog();
            break;
            
        case R.id.setting_nickname_action:
            // settingType 1 selects the nickname edit and 2 selects the sex edit; the value stays
            // in objMap until it is overwritten.
            MyUser.getInstance().objMap.put("settingType", 1);
            getActivity().startActivity(new Intent(getActivity(), ActivitySettingDetail.class));
            break;
            
        case R.id.setting_sex_action:
            MyUser.getInstance().objMap.put("settingType", 2);
            getActivity().startActivity(new Intent(getActivity(), ActivitySettingDetail.class));
            break;
            
        case R.id.setting_birth_action:
            showSettingBirthdayDialog();
            break;

        default:
            break;
        }
	}
    
	@Override
    public boolean handleCommand(ServerCommand sc)
    {
        // Returns true for the head and birthday command IDs; any other ID returns whatever
        // BaseFragment decides.
        boolean handled = true;
        switch (sc.getCommandID()) {
            // head icon update
            case ProtocolCMD.CMD_SETTING_HEAD_10014:
                headHelper.handleCommand(sc,headIcon);
                break;
            // birthday update
            case ProtocolCMD.CMD_SETTING_BIRTHDAY_10016:
                // On success, MyUser and the label take the value that onDateSet stored in
                // birthday just before it sent the command; on failure, nothing changes.
                if(sc.isStateSuccess()){
                    MyUser.getInstance().setBirthDay(birthday);
                    birthTv.setText(birthday);
                }
                break;
            default:
                handled = super.handleCommand(sc);
                break;
        }
        return handled;
	}
	
    /** 设置出生日期 */
    private DatePickerDialog birthdayDialog;
    /**
     * The birthday text last sent to the server, kept so the reply handler can store it.
     */
    private  String birthday;
    private void showSettingBirthdayDialog() {
    	
        // Opens at most one dialog at a time; the cancel and dismiss listeners reset the field, so
        // the next tap builds a new dialog seeded from the current birthday.
        if (birthdayDialog == null) {
            Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
            Date mydate=new Date(); //获取当前日期Date对象
            mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期

            int year=mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
            int month=mycalendar.get(Calendar.MONTH);//获取Calendar对象中的月
            int day=mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天
            
            // The stored birthday is year/month/day with a one-based month, so a month part of 5
            // becomes Calendar index 4; if there are not exactly three parts, the dialog starts on
            // today.
            String date = MyUser.getInstance().getBirthDay();
            if(!Utilities.isEmpty(date)){
                String dates[] =date.split("/");
                if(dates.length==3){
                    year=Integer.parseInt(dates[0]);
                    month=Integer.parseInt(dates[1])-1;
                    day=Integer.parseInt(dates[2]);
                }
            }
            
            birthdayDialog = new DatePickerDialog(getActivity(),  this, year, month, day);
            birthdayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    birthdayDialog = null;
                }
            });
            birthdayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    birthdayDialog = null;
                }
            });
            birthdayDialog.show();
        }
    }
    
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        
        // Acts only while a dialog is open and clears the field at once, so one pick sends at most
        // one command.
        if (birthdayDialog != null) {
            birthdayDialog = null;
            Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
            Date mydate=new Date(); //获取当前日期Date对象
            mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期
            
            int tyear=mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
            int tmonth=mycalendar.get(Calendar.MONTH);//获取Calendar对象中的月
            int tday=mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天
            
            // the birthday must not be in the future
            boolean isOk = false;
            // Compares year, then month, then day: a date in the current year and month is
            // accepted only up to today's day.
            if(tyear > year){
            	isOk = true;
            }else if(tyear == year){
            	if(tmonth > monthOfYear){
            		isOk = true;
            	}else if(tmonth == monthOfYear){
            		if(dayOfMonth <= tday){
            			isOk = true;
            		}
            	}
            }
            if(isOk){
                // Adds one back to the zero-based month, giving the same year/month/day form that
                // showSettingBirthdayDialog parses.
                birthday=year+"/"+(monthOfYear+1)+"/"+dayOfMonth;
                
                ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SETTING_BIRTHDAY_10016);
                cc.put("user_id", MyUser.getInstance().getUid());
                cc.put("birth", birthday);
                cc.submit(getActivity());
                
            }else{
            	// For a future date, no command is sent and the stored birthday stays unchanged.
            	Toast.makeText(getActivity(), R.string.setting_birth_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * This two-argument signature differs from Fragment.onActivityResult, so it runs only when
     * called directly; it forwards both values to SetHeadHelper.
     */
    public void onActivityResult(int requestCode,  Intent data){
        headHelper.onActivityResult(requestCode, data);
    }

}
