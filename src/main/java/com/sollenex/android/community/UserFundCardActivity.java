/*
 * Shows every product a user manages as a vertical stack of cards, built from lists passed in the
 * starting intent. onCreate binds the layout, readIntentExtras copies the extras into fields, and
 * showCards then appends the cards in a fixed order: private funds, mutual funds, fund cubes, then
 * two cube lists. A zero-height divider follows each card, and a 10 dp spacer is added on top at
 * the end. Cube lists are drawn through a CubeListAdapter. The last adapter created is kept so
 * onActivityResult can push an updated cube into it.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.timeline.view.status.StatusCardPrivateFund;
import com.sollenex.android.community.widget.FundCubeCardView;
import com.sollenex.android.community.widget.MutualFundCubeCardView;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class UserFundCardActivity extends AppBaseActivity {
    /**
     * Read from the "extra_user" extra. Its id decides whether follow buttons are hidden, and its
     * screen name is written onto each private fund as manager.
     */
    private User user;
    private ArrayList<SimpleFundCube> fundCombines;
    private ArrayList<SimplePrivateFund> privateFunds;
    private ArrayList<Cube> cubes;
    private ArrayList<Cube> userCubes;
    private ArrayList<MutualFundInfo> mutualFunds;
    /**
     * Holds the adapter from the most recent setupCubeList call and stays null when neither cube
     * list has items.
     */
    private CubeListAdapter cubeListAdapter;

    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * These empty lists are replaced in readIntentExtras by whatever the intent carries.
     */
    public UserFundCardActivity() {
        privateFunds = new ArrayList<>();
        fundCombines = new ArrayList<>();
        cubes = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_card);
        ButterKnife.bind(this);
        setTitle("全部主理的产品");
        // Must run before showCards. It replaces the constructor's empty lists, and showCards
        // calls size() on all five lists, so the intent must carry each of them.
        readIntentExtras();
        showCards(privateFunds, fundCombines, cubes, userCubes, mutualFunds);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The casts are unchecked. The keys and element types must match what the caller put into
        // the intent.
        privateFunds = (ArrayList<SimplePrivateFund>) intent.getSerializableExtra("privacy_fund");
        fundCombines = (ArrayList<SimpleFundCube>) intent.getSerializableExtra("fund_combine");
        cubes = (ArrayList<Cube>) intent.getSerializableExtra("cube");
        user = (User) intent.getParcelableExtra("extra_user");
        userCubes = (ArrayList<Cube>) intent.getSerializableExtra("user_cube");
        mutualFunds = (ArrayList<MutualFundInfo>) intent.getSerializableExtra("mutual_fund");
    }

    public void showCards(ArrayList<SimplePrivateFund> privateFundList, ArrayList<SimpleFundCube> fundCubeList, ArrayList<Cube> cubeList, ArrayList<Cube> userCubeList, ArrayList<MutualFundInfo> mutualFundList) {
        int privateFundCount = privateFundList.size();
        int fundCubeCount = fundCubeList.size();
        int cubeCount = cubeList.size();
        int userCubeCount = userCubeList.size();
        // 0 is View.VISIBLE and 8 is View.GONE. Only the private-fund, fund-cube and cube counts
        // decide this, so a user with only user cubes or mutual funds gets a hidden root.
        this.rootView.setVisibility(privateFundCount > 0 || fundCubeCount > 0 || cubeCount > 0 ? 0 : 8);
        if (privateFundCount > 0) {
            for (int i = 0; i < privateFundList.size(); i++) {
                this.rootView.addView(createPrivateFundCard(privateFundList.get(i)));
                addDivider(this.rootView);
            }
        }
        // The count comes from the field but the items come from the parameter. They are the same
        // list only when called from onCreate.
        int mutualFundCount = this.mutualFunds.size();
        if (mutualFundCount > 0) {
            for (int i = 0; i < mutualFundCount; i++) {
                this.rootView.addView(createMutualFundCard(mutualFundList.get(i)));
                addDivider(this.rootView);
            }
        }
        if (fundCubeCount > 0) {
            for (int i = 0; i < fundCubeCount; i++) {
                this.rootView.addView(createFundCubeCard(fundCubeList.get(i)));
                addDivider(this.rootView);
            }
        }
        if (cubeCount > 0) {
            setupCubeList(cubeList, "type_sp");
            // Only the adapter's view for position 0 is added, built without a recycled view, so
            // each cube list adds one child to the layout.
            this.rootView.addView(cubeListAdapter.getView(0, null, this.rootView));
            addDivider(this.rootView);
        }
        if (userCubeCount > 0) {
            // This replaces the adapter from the first cube list, so later refreshes in
            // onActivityResult reach only the user-cube adapter.
            setupCubeList(userCubeList, "type_zh");
            this.rootView.addView(cubeListAdapter.getView(0, null, this.rootView));
            addDivider(this.rootView);
        }
        // Runs last, so the spacer is placed above the first card, e.g. above the first private
        // fund card when there is one.
        addSpacerIfNotEmpty(this.rootView);
    }

    private void addSpacerIfNotEmpty(LinearLayout linearLayout) {
        if (linearLayout.getChildCount() == 0) {
            return;
        }
        // Inserted at index 0, above the first card: a full-width strip of 10 dp. Nothing is
        // added when no card was added.
        linearLayout.addView(new View(this), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(10.0f)));
    }

    private void setupCubeList(ArrayList<Cube> list, String type) {
        this.cubeListAdapter = new CubeListAdapter(this, type);
        // The viewer's own cards hide the follow buttons.
        this.cubeListAdapter.setFollowHidden(this.user.getUserId() == AccountSession.getInstance().getCurrentUserId());
        this.cubeListAdapter.setCardStyle(true);
        this.cubeListAdapter.setItems(list);
    }

    public FundCubeCardView createFundCubeCard(SimpleFundCube simpleFundCube) {
        FundCubeCardView fundCubeCardView = new FundCubeCardView(this);
        fundCubeCardView.bindData(PrivilegeConfig.getInstance(), simpleFundCube, this.user);
        return fundCubeCardView;
    }

    public StatusCardPrivateFund createPrivateFundCard(SimplePrivateFund simplePrivateFund) {
        // This mutates the passed item itself, before binding, so the card shows this user's
        // screen name as manager.
        simplePrivateFund.setManager(this.user.getScreenName());
        StatusCardPrivateFund statusCardPrivateFund = new StatusCardPrivateFund(this);
        statusCardPrivateFund.bindFund(PrivilegeConfig.getInstance(), simplePrivateFund);
        return statusCardPrivateFund;
    }

    public MutualFundCubeCardView createMutualFundCard(MutualFundInfo mutualFundCube) {
        MutualFundCubeCardView mutualFundCubeCardView = new MutualFundCubeCardView(this);
        mutualFundCubeCardView.setData(PrivilegeConfig.getInstance(), mutualFundCube);
        return mutualFundCubeCardView;
    }

    private void addDivider(ViewGroup linearLayout) {
        // The height is dpToPx(0), which is 0 px, so each divider takes a child slot in the layout
        // but adds no visible height.
        linearLayout.addView(new View(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(0.0f)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The returned intent is passed back as this activity's result only when a cube adapter
        // exists.
        if (resultCode == RESULT_OK && requestCode == 98) {
            Cube cube = (Cube) intent.getParcelableExtra("extra_cube");
            if (this.cubeListAdapter != null) {
                this.cubeListAdapter.refreshCube(cube);
                setResult(RESULT_OK, intent);
            }
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        // The theme follows the app-wide night-mode flag each time this hook runs.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
