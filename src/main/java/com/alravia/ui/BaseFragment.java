package com.alravia.ui;

import android.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;

import org.hpin.ics.lehuijia.R;

/**
 * Fragment 基类. 子类在 onCreateView 里给 myView 赋值并返回它.
 */
public class BaseFragment extends Fragment implements CommandListener {

	protected View myView;

	/**
	 * 注册监听, 接收服务器返回的命令. 构造函数里也可调用.
	 */
	public void registCommandHander() {
		MainHandler.getInstance().registHandler(this);
	}

	/**
	 * 标题栏返回键: 关闭所在的 Activity
	 */
	protected void initGoBack() {
		View view = myView.findViewById(R.id.cart_head_go_back);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainHandler.getInstance().disregist(this);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		return false;
	}

	@Override
	public void connectionBroken() {
	}

	@Override
	public void connectionTimeout() {
	}
}
