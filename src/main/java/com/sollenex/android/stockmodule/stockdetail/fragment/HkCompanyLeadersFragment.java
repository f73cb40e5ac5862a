/*
 * Lists the leaders of a Hong Kong stock in a CommonInfoListView. With isAll false, the fragment
 * is a preview: the list is capped at five rows and a visible title opens
 * F10CompanyControllerActivity on click and reports a tracking event. With isAll true, the title
 * is hidden and every row is shown. loadData fetches the data through getHkCompanyLeaders, and
 * buildRows turns the returned beans into rows that carry only a name and a position.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HKF10CompanyLeaders;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity;
import com.sollenex.android.stockmodule.view.CommonInfoListView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HkCompanyLeadersFragment extends AppBaseFragment {
    private StockQuote quote;
    /**
     * True shows every leader and hides the title; false caps the list at five and keeps the
     * clickable title.
     */
    private boolean showAll;
    private CommonInfoListView leadersList;

    public static HkCompanyLeadersFragment newInstance(StockQuote quote, boolean isAll) {
        HkCompanyLeadersFragment fragment = new HkCompanyLeadersFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        b.putBoolean("isAll", isAll);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            // A missing "isAll" key reads as false, which gives the preview layout.
            showAll = getArguments().getBoolean("isAll");
        }
        View rootView = inflater.inflate(R.layout.fragment_f10_hk_company_controller, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabTitleView tabTitleView = (TabTitleView) findViewInLayout(R.id.hk_leaders_tab_title);
        tabTitleView.setVisibility(showAll ? View.GONE : View.VISIBLE);
        leadersList = (CommonInfoListView) findViewInLayout(R.id.hk_leaders_list_view);
        // Title and content cells both use text size 13.
        leadersList.setTitleTextSize(13);
        leadersList.setContentTextSize(13);
        loadData();
        // The click passes the same quote on to the full-page activity, then reports a TrackEvent
        // built with the codes 1600 and 89 and two properties: the bar name and the quote type as
        // a string.
        tabTitleView.bind("公司高管", "", true, new TabTitleView.ClickListener() {
            @Override
            public void onClick(View anchor) {
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
                TrackEvent event = new TrackEvent(1600, 89);
                event.addProperty("bar_name", "公司高管");
                event.addProperty("type", String.valueOf(quote.type));
                EventFacade.report(event);
            }
        });
    }

    public void loadData() {
        if (quote == null) {
            return;
        }
        // The callback is typed, so the response arrives as an HKF10CompanyLeaders object rather
        // than raw JSON.
        StockModuleManager.getInstance().getBasicApi().getHkCompanyLeaders(quote.symbol, new HostBoundListener<HKF10CompanyLeaders>(this) {

            @Override
            public void onResponse(HKF10CompanyLeaders hkF10CompanyLeaders) {
                // A null or empty leader list leaves leadersList unchanged.
                if (hkF10CompanyLeaders.getSkholder() != null && hkF10CompanyLeaders.getSkholder().size() > 0) {
                    leadersList.setData(buildRows(hkF10CompanyLeaders.getSkholder()));
                }
            }

            // Errors are ignored, so the list keeps its previous state and no message is shown.
            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    /**
     * Example: 9 leaders in preview mode are cut to subList(0, 5), which gives 5 rows; with
     * showAll true all 9 are kept.
     */
    private CharSequence[][] buildRows(List<HKF10CompanyLeaders.SkholderBean> leaders) {
        if (!showAll && leaders.size() > 5) {
            leaders = leaders.subList(0, 5);
        }
        CharSequence[][] seq = new CharSequence[leaders.size()][];
        for (int i = 0; i < leaders.size(); i++) {
            HKF10CompanyLeaders.SkholderBean item = leaders.get(i);
            // Each row holds four slots; the last two stay null.
            CharSequence[] items = new CharSequence[4];
            // only the name and position columns are filled
            for (int j = 0; j < 2; j++) {
                if (j == 0) {
                    // A null name or position is shown as "--".
                    items[j] = item.getName() == null ? "--" : item.getName();
                } else if (j == 1) {
                    items[j] = item.getPsnname_ogdis() == null ? "--" : item.getPsnname_ogdis();
                }
            }
            seq[i] = items;
        }
        return seq;
    }
}
