/*
 * Listener for ViewFlow scroll changes that is also bound to one ViewFlow.
 */
package com.pribevik.supportlib.widget.adv;

public interface ViewFlowScrollListener extends ViewFlow.ScrollListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
	void setViewFlow(ViewFlow viewflow);
}
