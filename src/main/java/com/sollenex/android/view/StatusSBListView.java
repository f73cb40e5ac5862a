/*
 * Status list that removes blocked statuses from each loaded page. On a fresh load that returns a
 * full page, it clears the existing data before passing the page on.
 */
package com.sollenex.android.view;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.Iterator;

public class StatusSBListView extends SBListView<Status> {
	public static final int ONCE_RETURN_STATUS_COUNT = 20;

	public StatusSBListView(PullToRefreshListViewWithMore pullToRefreshListView,
			SBListDataRequestListener<Status> listener) {
		super(pullToRefreshListView, listener);
	}

	@Override
	public void onRequestDataComplete(Group<Status> data, Exception ex,
			boolean loadNext) {
		// The full-page test runs before filtering: a fresh load of 20 with 3 blocked still
		// clears, then passes on 17.
		if (!loadNext && data != null
				&& data.size() == ONCE_RETURN_STATUS_COUNT) {
			clearData();
		}

		if (data != null) {
			Iterator<Status> it = data.iterator();
			while (it.hasNext()) {
				Status s = it.next();
				if (s.isBlocked()) {
					it.remove();
				}
			}
		}

		super.onRequestDataComplete(data, ex, loadNext);
	}
}
