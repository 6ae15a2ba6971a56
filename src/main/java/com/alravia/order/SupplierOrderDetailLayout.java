/*
 * Shows one SupplierOrderDetailItem per non-null goods entry, stacked in this LinearLayout. It
 * keeps a map from supplier id to that supplier's row, so later remark or delivery-type updates
 * reach the right row without rebuilding the list. setData rebuilds every row. setIsSubmit must be
 * called before setData to affect the rows, because the flag is only copied into items as they are
 * created.
 */
package com.alravia.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alravia.net.protocol.JsonStructGoodsBrowse;
import com.alravia.net.protocol.Json_30028_Change_Send_Type;
import com.alravia.util.Utilities;

import java.util.HashMap;
import java.util.List;

public class SupplierOrderDetailLayout extends LinearLayout {

	private List<JsonStructGoodsBrowse> datas;
	private boolean isSubmit = false;
	/**
	 * Keyed by supplier_id. If two entries share an id, the later row replaces the earlier one
	 * here, so updates for that id reach only the last row.
	 */
	private HashMap<String, SupplierOrderDetailItem> viewMap;

	public SupplierOrderDetailLayout(Context context) {
		super(context);
		viewMap = new HashMap<String, SupplierOrderDetailItem>();
	}

	public SupplierOrderDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewMap = new HashMap<String, SupplierOrderDetailItem>();
	}

	public SupplierOrderDetailLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		viewMap = new HashMap<String, SupplierOrderDetailItem>();
	}

	public SupplierOrderDetailLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		viewMap = new HashMap<String, SupplierOrderDetailItem>();
	}

	public void setData(List<JsonStructGoodsBrowse> datas) {
		this.datas = datas;
		initList();
	}

	public void refreshRemark(String supplier_id, String remark) {
		SupplierOrderDetailItem item = getViewBySupplierId(supplier_id);
		if (item != null) {
			item.refreshRemark(remark);
		}
	}

	public void setIsSubmit(boolean isSubmit) {
		this.isSubmit = isSubmit;
	}
	
	/**
	 * A null argument or an unknown supplier id leaves every row unchanged.
	 */
	public void refreshSendType(Json_30028_Change_Send_Type changeSendType){
		if(changeSendType != null){
			SupplierOrderDetailItem item = getViewBySupplierId(changeSendType.supplier_id);
			if (item != null) {
				item.refreshSendType(changeSendType.id, changeSendType.supplier_all_price, changeSendType.fare);
			}
		}
	}

	private SupplierOrderDetailItem getViewBySupplierId(String supplier_id) {
		// Ids that Utilities.isEmpty rejects yield null without a map lookup.
		if (!Utilities.isEmpty(supplier_id) && viewMap != null) {
			return viewMap.get(supplier_id);
		}
		return null;
	}

	private void initList() {
		// Views and map are cleared together so the map never points at rows that are no longer
		// shown.
		removeAllViews();
		viewMap.clear();
		if (datas != null) {
			SupplierOrderDetailItem item;
			for (JsonStructGoodsBrowse data : datas) {
				if (data != null) {
					item = new SupplierOrderDetailItem(getContext());
					addView(item);
					viewMap.put(data.supplier_id, item);
					// The flag is copied only when the row is built; a later setIsSubmit does not
					// reach existing rows.
					item.setIsSubmit(isSubmit);
					item.setData(data);
				}
			}
		}
	}

}
