package com.alravia.ui.banner;

/**
 * Interface for flow indicators to FlowView.
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is called by the FlowView when
	 * the Indicator is set to the view.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Receives the new horizontal and vertical scroll offsets, followed by the previous ones.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
	
	public void setShowMoveIndicator(boolean show);
}
