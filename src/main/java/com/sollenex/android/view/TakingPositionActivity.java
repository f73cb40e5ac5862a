/*
 * Hosts a TakingPositionFragment in a full-screen frame built in code, passing the launching
 * intent's extras as its arguments.
 */
package com.sollenex.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TakingPositionActivity extends SNBSherlockFragmentActivity {
	private final static int CONTENT_VIEW_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frame = new FrameLayout(this);
		// The fragment transaction finds its container by this id.
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// it.
		if (savedInstanceState == null) {
			Fragment fragment = new TakingPositionFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(CONTENT_VIEW_ID, fragment).commit();
		}
	}
}
