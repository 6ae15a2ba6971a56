/*
 * Shows one order's logistics: the carrier name, tracking code and state, followed by a vertical
 * timeline of tracking entries. The data is taken from LogisticsHelper's static result when the
 * view is built. The helper is unregistered, and its data dropped, when the view is destroyed.
 */
package com.alravia.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.net.protocol.Json_40010_Logistics;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import java.util.List;

import org.hpin.ics.lehuijia.R;

public class LogisticsFragment extends BaseFragment {
	private LinearLayout contentLayout;
	private TextView stateTv;
	private TextView codeTv;
	private TextView nameTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from XML are not applied
		// against the container.
		myView = inflater.inflate(R.layout.logistics_layout, null);
		initView();
		return myView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering also clears the helper's stored data, so a later view built without a new
		// request shows only the layout defaults.
		LogisticsHelper.disregistCommandHander();
	}

	private void initView() {
		myView.findViewById(R.id.id_go_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

		contentLayout = ((LinearLayout) myView
				.findViewById(R.id.logistics_layout));
		stateTv = ((TextView) myView.findViewById(R.id.logistcis_state_tv));
		codeTv = ((TextView) myView.findViewById(R.id.logistics_code_tv));
		nameTv = ((TextView) myView.findViewById(R.id.logistics_name_tv));
		// A null result leaves every view as the layout defines it.
		Json_40010_Logistics data = LogisticsHelper.getData();
		if (data != null) {
			initData(data.companny, data.cargo_id, data.state);
			initContents(data.data);
		}
	}

	/**
	 * Each label is written only when its value is non-empty, as a string-resource prefix followed
	 * by the value.
	 */
	private void initData(String name, String code, String status) {
		if (!Utilities.isEmpty(name)) {
			nameTv.setText(getResources().getString(R.string.logistics_name_tip) + name);
		}

		if (!Utilities.isEmpty(code)) {
			codeTv.setText(getResources().getString(R.string.logistics_code_tip) + code);
		}

		if (!Utilities.isEmpty(status)) {
			stateTv.setText(getResources().getString(R.string.logistics_state_tip) + status);
		}
	}

	private void initContents(List<Json_40010_Logistics.LogisticsData> list) {
		// Removes earlier rows so that a rebuild does not append duplicates.
		contentLayout.removeAllViews();
		
		// A null list counts as empty and adds no rows.
		int size = (list == null ? 0 : list.size());
		for (int i = 0; i < size; i++) {
			Json_40010_Logistics.LogisticsData ld = list.get(i);
			View view = View.inflate(getActivity(), R.layout.logistics_item,
					null);
			contentLayout.addView(view);
			// Only the first row shows the top icon and top line; every later row shows the other
			// icon and line, which marks the newest entry at the head of the timeline.
			if (i == 0) {
				view.findViewById(R.id.top_iv).setVisibility(View.VISIBLE);
				view.findViewById(R.id.other_iv).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.top_line_iv).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.other_line_iv).setVisibility(
						View.INVISIBLE);
			} else {
				view.findViewById(R.id.other_iv).setVisibility(View.VISIBLE);
				view.findViewById(R.id.top_iv).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.other_line_iv).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.top_line_iv).setVisibility(View.INVISIBLE);
			}
			TextView contentTv = ((TextView) view
					.findViewById(R.id.logistics_content_tv));
			TextView timeTv = ((TextView) view
					.findViewById(R.id.logistics_time_tv));
			contentTv.setText(ld.text);
			timeTv.setText(ld.time);
			// The split line is hidden only on the last row. For example, with size 3, rows 0 and
			// 1 show it and row 2 hides it.
			if (i == size - 1) {
				view.findViewById(R.id.logistics_split_line).setVisibility(
						View.INVISIBLE);
			} else {
				view.findViewById(R.id.logistics_split_line).setVisibility(
						View.VISIBLE);
			}

		}
	}
}
