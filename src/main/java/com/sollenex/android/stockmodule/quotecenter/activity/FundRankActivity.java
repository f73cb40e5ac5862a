/*
 * Shows one fund ranking by placing a FundPortfolioListFragment in a FrameLayout built in code,
 * titled from the intent's extra_rank_title.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.model.FundType;
import com.sollenex.android.stockmodule.quotecenter.fragment.FundPortfolioListFragment;

public class FundRankActivity extends StockModuleBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String rankTitle = getIntent().getStringExtra("extra_rank_title");
		setTitle(rankTitle);
		// A missing fund type id falls back to 1.
		int fundTypeId = getIntent().getIntExtra("extra_fund_type_id",1);

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(R.id.fragment_container_id);
		// The fragment is added only on first creation; a recreated activity gets it back from the
		// fragment manager in the container with the same id.
		if (savedInstanceState == null) {
			// The fund list of one type is FundPortfolioListFragment, which reads its type under "FUND_TYPE".
			FundType fundType = new FundType();
			fundType.setType(fundTypeId);
			// The rank title also serves as the fund type name.
			fundType.setTypeName(rankTitle);
			Bundle args = new Bundle();
			args.putParcelable("FUND_TYPE", fundType);
			FundPortfolioListFragment fragment = new FundPortfolioListFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(frameLayout.getId(), fragment).commitAllowingStateLoss();
		}
		setContentView(frameLayout);
	}
}
