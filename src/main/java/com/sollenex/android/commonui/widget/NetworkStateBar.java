/*
 * Inflates a network-state bar layout into this LinearLayout. Its settings button opens a
 * CommonDialog with cancel and settings buttons, and the dialog's click handler can send the user
 * to the system Wi-Fi settings screen.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme2.DisplayUtils;

public class NetworkStateBar extends LinearLayout {

	/**
	 * The inflated bar root, added to fill this layout in both directions.
	 */
	public final View stateBarView;

	public NetworkStateBar(final Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		stateBarView = inflate(context, R.layout.common_ui_network_state_bar, null);
		addView(stateBarView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		stateBarView.findViewById(R.id.network_setting_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog.create(context)
						.setTitleText(context.getString(R.string.common_network_please_check))
						.setContent(context.getString(R.string.common_network_desc))
						.setLeftButton(context.getString(R.string.common_cancel))
						.setRightButton(context.getString(R.string.common_network_setting))
						.setRightButtonTextColor(DisplayUtils.getThemeColor(R.attr.attr_blue, context))
						.setListener(new CommonDialog.OnItemClickListener() {
							@Override
							public void click(CommonDialog dialog, int id) {
								// Only id 2 is handled here; it starts the Wi-Fi settings activity
								// through the bar's own context. Any other id does nothing.
								switch (id) {
									case 2:
										getContext().startActivity(new Intent(
												Settings.ACTION_WIFI_SETTINGS));
										break;

								}
							}
						})
						.show();

			}
		});
	}

}
