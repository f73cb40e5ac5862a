/*
 * Tencent login screen: if the parent's setup throws, the screen closes at once. Otherwise it puts
 * a top bar with a back button that closes the screen at the top of the root layout, but only when
 * that layout resource exists.
 */
package com.sollenex.android.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tauth.TAuthView;
import com.sollenex.android.R;

public class SBTAuthView extends TAuthView {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception reason) {
			finish();
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is looked up by name at runtime; 0 means not found, and then no bar is added.
		int layoutId = getResources().getIdentifier("tencent_login_top_bar",
				"layout", getPackageName());
		boolean valid = layoutId != 0;
		if (valid) {
			View topBar = inflater.inflate(layoutId, null);
			View backButton = topBar.findViewById(R.id.back_button);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			LinearLayout layout = getRootView();
			layout.addView(topBar, 0);
		}

	}

	
}
