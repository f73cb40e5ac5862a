/*
 * Lists a stock's announcements ten at a time, optionally filtered by a category chosen from a
 * header grid of eight labelled cells. The grid appears only for the stock types accepted by
 * hasNoticeCategories. Clicking a cell runs selectTab, which sets currentType and currentTab; a
 * click event is then reported and page 1 is reloaded for the new type. Load-more requests use
 * currentPage + 1 and the type captured when the request starts, and drop the result if the type
 * has changed by the time it arrives. Item clicks and timeline actions from the EventBus are
 * reported with the status id, the current tab label and the status's notice tag. The EventBus
 * registration made in loadData is undone in onDestroy.
 */
package com.sollenex.android.stock.stockdetail.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.event.StatusActionEvent;
import com.sollenex.android.community.timeline.promotion.LikeAnimationManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeTabFragment extends StockTimelineFragment {

    private GridLayout tabGrid;
    /**
     * Cell views in the same order as tabNames, so a list position equals the tab index that
     * selectTab uses.
     */
    private ArrayList<TextView> tabViews = new ArrayList<>();
    /**
     * Index of the highlighted cell; it survives a grid rebuild because buildTabGrid reapplies it
     * at the end.
     */
    private int selectedIndex = 0;
    private String[] tabNames = new String[]{"全部", "重大事项", "业绩报告", "风险提示", "股权变动", "首次发行", "配股增发", "一般公告"};
    /**
     * Type code sent with every request; it holds index 0's code until selectTab changes it, and
     * stays there for stocks that have no grid.
     */
    private String currentType = "1";
    private int currentPage = 1;
    /**
     * Label of the selected tab; it is only attached to reported events, never sent with requests.
     */
    private String currentTab = tabNames[0];

    public static NoticeTabFragment newInstance(StockQuote stockQuote, String title) {
        NoticeTabFragment fragment = new NoticeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        loadFirstPage();
    }

    @Override
    public void onFirstVisible() {
        loadFirstPage();
    }

    // Only these stock types show the notice category grid
    private boolean hasNoticeCategories() {
        // Any other type gets no header grid, so the list always shows the default type.
        return stockQuote.type == 11 || stockQuote.type == 82;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Paired with the unregister in onDestroy; until then onTimelineActionEvent receives
        // status actions.
        EventBus.getDefault().register(this);

        adapter.setEnableLoadMore(true);
        adapter.setEmptyView(R.layout.empty_view_for_notice, listView);
        // The adapter is told whether the grid is present before the header is added, and the same
        // check decides both.
        adapter.setNoticeCategoriesShown(hasNoticeCategories());
        if (hasNoticeCategories()) {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_notice_header, listView, false);
            adapter.addHeaderView(headerView);
            tabGrid = headerView.findViewById(R.id.notice_grid_btn);
            buildTabGrid();
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's adapter parameter hides the field, hence the qualified
                // NoticeTabFragment.this.adapter below; the base click handling runs before the
                // event is built.
                NoticeTabFragment.super.onStatusClick(position);
                Status status = (Status) NoticeTabFragment.this.adapter.getItem(position);
                // A position with no backing item yields null, and then nothing is reported.
                if (status == null) return;
                TrackEvent event = new TrackEvent(1600, 169);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("tab", currentTab);
                // An empty or missing notice tag is reported with a fixed fallback label, the same
                // one used for timeline actions.
                event.addProperty("tag", TextUtils.isEmpty(status.getNoticeTag()) ? "其他" : status.getNoticeTag());
                EventFacade.report(event);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Captured before the call so the response can be matched against the category
                // that was active when it was sent.
                final String requestType = currentType;
                ApiManager.getInstance().getHttpClient().getStockStatusesByType(stockQuote.symbol, getString(R.string.stock_status_source_param_notice), requestType, currentPage + 1, 10, new ResponseListener<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> response) {
                        // Compares against currentType as it is now, which a tab click may have
                        // changed during the request.
                        if (!requestType.equals(currentType)) {
                            // The category changed while this page was loading, so it is dropped.
                            adapter.loadMoreComplete();
                            return;
                        }
                        if (response != null && response.size() != 0) {
                            adapter.loadMoreComplete();
                            adapter.addData(response);

                            currentPage++;
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // Only stops the loading indicator and leaves paging enabled, so the same
                        // page can be requested again.
                        adapter.loadMoreComplete();
                    }
                });

                // event report
                EventFacade.report(buildTrackEvent(1600, 126));
            }
        });
    }

    private void buildTabGrid() {
        // Returns early with no context, since inflation and screen measurement below need one.
        if (getContext() == null) {
            return;
        }

        // Clearing both the grid and tabViews first keeps a rebuild from doubling the cells.
        tabGrid.removeAllViews();
        tabViews.clear();

        for (int i = 0; i < tabNames.length; i++) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.widget_switch_text_item_for_notice, tabGrid, false);
            tabGrid.addView(textView);
            tabViews.add(textView);
            int spacing = (int) DisplayUtils.dipToPxFloat(4.0f);
            // Example: on a 1080px screen at 3px per dp, spacing is 12, so h = 1080 - 96 - 96 =
            // 888 and each cell is 222 wide; four cells with their 4dp side margins fill the width
            // less 32dp.
            int h = DisplayUtils.getScreenWidthCompat(getContext()) - spacing * 8 - (int) DisplayUtils.dipToPxFloat(32.0f);
            GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) textView.getLayoutParams();
            gridLayoutParams.width = h / 4;
            gridLayoutParams.topMargin = spacing;
            gridLayoutParams.rightMargin = spacing;
            gridLayoutParams.leftMargin = spacing;
            // The bottom margin is 4dp more than the other sides, 24px at 3px per dp.
            gridLayoutParams.bottomMargin = (int) (spacing + DisplayUtils.dipToPxFloat(4.0f));
            textView.setLayoutParams(gridLayoutParams);
            // The index stored as the tag is how the shared click handler learns which cell was
            // pressed.
            textView.setTag(i);
            textView.setText(tabNames[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = (int) v.getTag();
                    // The tab is selected before reporting and loading, so the event carries the
                    // new label and the reload uses the new type.
                    selectTab(selectedIndex);

                    // event
                    trackTabClick();
                    loadFirstPage();
                }
            });
        }

        // Reapplies the stored selection so the highlight matches currentType after the cells are
        // recreated.
        selectTab(selectedIndex);
    }

    private void trackTabClick() {
        TrackEvent event = new TrackEvent(1600, 168);
        event.addProperty("tab", currentTab);
        EventFacade.report(event);
    }

    private void selectTab(int index) {
        // An index outside 0 to 7 leaves currentType and currentTab unchanged, while the loop
        // below still deselects every cell.
        switch (index) {
            case 0:
                currentType = "1";
                currentTab = tabNames[0];
                break;
            case 1:
                currentType = "100";
                currentTab = tabNames[1];
                break;
            case 2:
                currentType = "101";
                currentTab = tabNames[2];
                break;
            case 3:
                currentType = "102";
                currentTab = tabNames[3];
                break;
            case 4:
                currentType = "103";
                currentTab = tabNames[4];
                break;
            case 5:
                currentType = "105";
                currentTab = tabNames[5];
                break;
            case 6:
                currentType = "106";
                currentTab = tabNames[6];
                break;
            case 7:
                currentType = "107";
                currentTab = tabNames[7];
                break;
        }

        // Exactly one cell, the one at index, ends up selected and styled as such; all the others
        // are reset.
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tabView = tabViews.get(i);
            if (index == i) {
                tabView.setSelected(true);
                styleTab(tabView, true);
            } else {
                tabView.setSelected(false);
                styleTab(tabView, false);
            }
        }
    }

    private void styleTab(TextView tabView, boolean isSelected) {
        if (isSelected) {
            // The selected style uses a fixed color resource; the unselected style reads a theme
            // attribute from the activity, so it follows the current theme.
            tabView.setTextColor(getResources().getColor(R.color.blu_level3));
            tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tabView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_notice_button_text_color, (Context) getActivity()));
            tabView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    private void loadFirstPage() {
        ApiManager.getInstance().getHttpClient().getStockStatusesByType(stockQuote.symbol, getString(R.string.stock_status_source_param_notice), currentType, 1, 10, new ResponseListener<ArrayList<Status>>() {
            @Override
            public void onResponse(ArrayList<Status> response) {
                if (response == null || response.size() == 0) {
                    // On an empty page the list is cleared rather than kept, so items from the
                    // previously selected category do not stay on screen.
                    adapter.setStatuses(new ArrayList<Status>());
                    adapter.loadMoreEnd();
                } else {
                    adapter.setStatuses(response);

                    // Resetting only here means load-more keeps counting from page 1 of whichever
                    // type was loaded last.
                    currentPage = 1;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // A first-page failure stops the indicator and turns paging off.
                adapter.loadMoreComplete();
                adapter.setEnableLoadMore(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimelineActionEvent(StatusActionEvent event) {
        String action = event.getAction();
        Status status = event.getStatus();

        // Only actions on statuses from this fragment's own adapter are reported; events from
        // other lists are ignored.
        if (status.getAdapterId().equals(adapter.getAdapterId())) {
            // The event built here is the default for any action not matched below; each matched
            // action replaces it with its own event.
            TrackEvent trackEvent = new TrackEvent(1600, 172);
            switch (action) {
                case "action_like":
                    trackEvent = new TrackEvent(1600, 170);
                    break;
                case "action_comment":
                    trackEvent = new TrackEvent(1600, 171);
                    break;
                case "action_more":
                    trackEvent = new TrackEvent(1600, 173);
                    break;
            }
            trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
            trackEvent.addProperty("tab", currentTab);
            trackEvent.addProperty("tag", TextUtils.isEmpty(status.getNoticeTag()) ? "其他" : status.getNoticeTag());
            EventFacade.report(trackEvent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any running like animation when the fragment leaves the screen.
        LikeAnimationManager.INSTANCE.stopAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
