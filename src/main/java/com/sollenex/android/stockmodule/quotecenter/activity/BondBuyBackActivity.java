/*
 * Hosts BondBuyBackFragment in a FrameLayout built in code, titled with a fixed prefix plus the
 * bond buy-back string.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.BondBuyBackFragment;

public class BondBuyBackActivity extends StockModuleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("示例-"+getString(R.string.rank_bond_buy_back));
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(R.id.fragment_container_id);
		// Added only on first creation. After recreation the fragment manager restores it into the
		// container, which keeps the same id so it can be found.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(frameLayout.getId(), BondBuyBackFragment.newInstance()).commitAllowingStateLoss();
		}
		setContentView(frameLayout);
	}

}
