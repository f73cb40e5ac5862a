/*
 * Hosts one BondBuyBackFragment in a FrameLayout built in code, titles the screen with a fixed
 * prefix plus a string resource, and uses the night style when the theme manager reports night
 * mode.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.BondBuyBackFragment;

public class BondBuyBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("示例-" + getString(R.string.rank_bond_buy_back));

		FrameLayout container = new FrameLayout(this);
		// The container needs an id so the transaction can target it; the same id lets a restored
		// fragment find its container after recreation.
		container.setId(R.id.fragment_container_id);
		// Only a fresh launch adds the fragment; after recreation the fragment manager restores
		// the earlier one, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), BondBuyBackFragment.newInstance()).commit();
		}
		setContentView(container);
	}

	@Override
	protected void applyTheme() {
		if (ThemeManager.getInstance().isNightMode())
			setTheme(R.style.SNB_Theme_Night);
		else
			super.applyTheme();
	}
}
