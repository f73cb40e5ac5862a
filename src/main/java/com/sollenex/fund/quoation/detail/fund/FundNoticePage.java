/*
 * Shows a fund's announcements as a tab page with four categories, coded "0" to "3", and each
 * category has its own cached list and last-loaded page number. A tab click restyles the four
 * buttons and sets currentType. It then shows that category's cache, or requests the category's
 * stored page if the cache is empty. Load-more requests the current category's stored page plus
 * one. loadNotices asks for 10 items per page, and its callback updates the requested category's
 * cache and page. Only if that category is still selected does the callback replace or extend the
 * adapter's list. Tapping a row fetches the notice detail and opens it through RouteManager.
 */
package com.sollenex.fund.quoation.detail.fund;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.fund.FundNotice;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

public class FundNoticePage implements FundInfoPage.FundInfoTab {

    @SuppressWarnings ("unused")
    private Bundle args;
    private final FunctionPage page;
    LinearLayout rootLayout;

    /**
     * Read from the "key_fd_code" argument in the constructor and sent with every list request and
     * every tracking event.
     */
    String fundCode;

    CommonRefreshLayout refreshLayout;
    /**
     * One cache per category. Each successful non-empty response for a category is added to its
     * group with addAll, so a group holds every page received so far for that category.
     */
    PagedGroup<FundNotice> allNotices = new PagedGroup<>();
    PagedGroup<FundNotice> publishNotices = new PagedGroup<>();
    PagedGroup<FundNotice> regularNotices = new PagedGroup<>();
    PagedGroup<FundNotice> otherNotices = new PagedGroup<>();
    View noticeTypeView;
    /**
     * Last page number received for each category, starting at 1. Load-more requests this value
     * plus one. A tab click on an empty cache requests the stored value itself, which is still 1
     * until a response arrives.
     */
    int allPage = 1;
    int publishPage = 1;
    int regularPage = 1;
    int otherPage = 1;
    private String currentType;
    private WindowController windowController;

    /**
     * args must be non-null. The views are built here, so getTabView returns a ready layout
     * straight after construction.
     */
    public FundNoticePage(FunctionPage page, Bundle args) {
        this.args = args;
        this.fundCode = args.getString("key_fd_code");
        this.page = page;
        this.windowController = page.mWindowController;
        initViews();
    }

    private void initViews() {
        rootLayout = new LinearLayout(windowController.getHostActivity());
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        refreshLayout = new CommonRefreshLayout(windowController.getHostActivity());
        // Pull-to-refresh is off, so the only gesture that triggers a load is load-more, handled
        // by the listener below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_gray));

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Maps the selected category to its stored page. For example, if publishPage is 2
                // and currentType is "1", this calls loadPage(3).
                int currentPage = 0;
                switch (currentType) {
                    case "0":
                        currentPage = allPage;
                        break;
                    case "1":
                        currentPage = publishPage;
                        break;
                    case "2":
                        currentPage = regularPage;
                        break;
                    case "3":
                        currentPage = otherPage;
                        break;
                }
                loadPage(currentPage + 1);
            }
        });
        // Set before any tab click or response can run, because onLoadMore switches on this String
        // and the response callback compares against it.
        currentType = "0";
        // The adapter must exist before the list is attached, and before any response or tab click
        // calls setData on it.
        adapter = new NoticeAdapter();
        ListView listView = refreshLayout.getListView();
        listView.setAdapter(adapter);
        // Both calls remove the list's row separators.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        noticeTypeView = ViewInflater.inflate(R.layout.notice_type_view, null, false);
        bindTabClicks();
        // Both children share these parameters, so the type selector and the list are each full
        // width and wrap their content height.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(noticeTypeView, param);
        rootLayout.addView(refreshLayout, param);
    }

    /**
     * Shared by all four category buttons. It first resets every button to its normal background
     * and text colour, and then highlights only the clicked one.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            noticeTypeView.findViewById(R.id.tv_all).setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            noticeTypeView.findViewById(R.id.tv_publish).setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            noticeTypeView.findViewById(R.id.tv_regular).setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            noticeTypeView.findViewById(R.id.other).setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));

            ((TextView) noticeTypeView.findViewById(R.id.tv_all)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) noticeTypeView.findViewById(R.id.tv_publish)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) noticeTypeView.findViewById(R.id.tv_regular)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            ((TextView) noticeTypeView.findViewById(R.id.other)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

            // Passed as the property of each tracking event below, tagging the event with the fund
            // code.
            Pair<String, String> pair = new Pair<String, String>("symbol", fundCode);

            if (view.getId() == R.id.tv_all) {
                EventUtils.trackEventWithProperties(10701, 11, pair);
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_main_color));
                currentType = "0";
                ((TextView) view).setTextColor(ResourceUtil.getColor(R.color.white));
                // A cache with items is shown without a request. Otherwise the category's stored
                // page is requested. For example, if the first click on this tab comes while
                // allPage is 1, page 1 is loaded.
                if (allNotices != null && allNotices.size() > 0) {
                    adapter.setData(allNotices);
                } else {
                    loadNotices(allPage, currentType);
                }
            } else if (view.getId() == R.id.tv_publish) {
                EventUtils.trackEventWithProperties(10701, 8, pair);
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
                currentType = "1";
                ((TextView) view).setTextColor(ResourceUtil.getColor(R.color.white));
                if (publishNotices != null && publishNotices.size() > 0) {
                    adapter.setData(publishNotices);
                } else {
                    loadNotices(publishPage, currentType);
                }
            } else if (view.getId() == R.id.tv_regular) {
                EventUtils.trackEventWithProperties(10701, 9, pair);
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
                ((TextView) view).setTextColor(ResourceUtil.getColor(R.color.white));
                currentType = "2";
                if (regularNotices != null && regularNotices.size() > 0) {
                    adapter.setData(regularNotices);
                } else {
                    loadNotices(regularPage, currentType);
                }
            } else if (view.getId() == R.id.other) {
                EventUtils.trackEventWithProperties(10701, 10, pair);
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
                ((TextView) view).setTextColor(ResourceUtil.getColor(R.color.white));
                currentType = "3";
                if (otherNotices != null && otherNotices.size() > 0) {
                    adapter.setData(otherNotices);
                } else {
                    loadNotices(otherPage, currentType);
                }
            } else {
                EventUtils.trackEventWithProperties(10701, 10, pair);
            }

        }
    };

    private void bindTabClicks() {
        noticeTypeView.findViewById(R.id.tv_all).setOnClickListener(tabClickListener);
        noticeTypeView.findViewById(R.id.tv_publish).setOnClickListener(tabClickListener);
        noticeTypeView.findViewById(R.id.tv_regular).setOnClickListener(tabClickListener);
        noticeTypeView.findViewById(R.id.other).setOnClickListener(tabClickListener);
    }

    /**
     * noticeType is captured when the request is made, so the response is filed under the category
     * that was requested, even if the user has switched tabs in the meantime.
     */
    public void loadNotices(int page, final String noticeType) {
        HttpSubscriber<PagedGroup<FundNotice>> subscriber = new HttpSubscriber<PagedGroup<FundNotice>>() {

            @Override
            public void onNext(PagedGroup<FundNotice> bonuses) {
                onGroupLoaded(bonuses);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // Stops both indicators so that a pending load-more does not keep spinning after a
                // network failure. The list is left as it was.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRspError(final int error_code, String error_msg) {
                super.onRspError(error_code, error_msg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A response error clears the visible list. Since the argument is null, setData
                // also shows the empty-state view.
                adapter.setData(null);
            }

            void onGroupLoaded(PagedGroup<FundNotice> notices) {
                // An empty result is not stored in any cache. The empty-state view replaces the
                // list only when the result is null or is page 1, and only if its category is
                // still selected. An empty later page just ends load-more and keeps the current
                // rows.
                if (notices == null || notices.size() < 1) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if ((notices == null || notices.getCurrentPage() == 1) && noticeType.equals(currentType)) {
                        adapter.setData(notices);
                    }
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Records the returned page number as the category's latest page and adds the
                // items to its cache. This happens whether or not the category is still on screen.
                switch (noticeType) {
                    case "0":
                        allPage = notices.getCurrentPage();
                        allNotices.addAll(notices);
                        break;
                    case "1":
                        publishPage = notices.getCurrentPage();
                        publishNotices.addAll(notices);
                        break;
                    case "2":
                        regularPage = notices.getCurrentPage();
                        regularNotices.addAll(notices);
                        break;
                    case "3":
                        otherPage = notices.getCurrentPage();
                        otherNotices.addAll(notices);
                        break;
                }
                // Page 1 replaces the list and later pages append. A page number below 1 changes
                // only the cache, not the list. A response for a category no longer selected
                // also changes only its cache.
                if (!noticeType.equals(currentType)) {
                    return;
                }
                if (notices.getCurrentPage() == 1) {
                    adapter.setData(notices);
                } else if (notices.getCurrentPage() > 1) {
                    adapter.appendData(notices);
                }
            }

        };
        this.page.addSubscription(subscriber);
        // The third argument fixes the page size at 10. page is the page number to request,
        // starting at 1.
        FundHttpManager.getInstance().getTradeApi2().getFundNotices(fundCode, page, 10, noticeType, subscriber);
    }

    /**
     * Builds the view shown when the list has no rows. It has 150 px of top padding, an image
     * resized to 90dp square, and a height of 180dp. AbsListView parameters are used because
     * refreshLayout.setEmptyView receives this view.
     */
    private View buildEmptyView() {
        View view = WindowController.createEmptyView("暂无公告", R.drawable.image_empty_nomessage);
        view.setPadding(0, 150, 0, 0);
        View imageView = view.findViewById(R.id.top_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
        layoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);
        imageView.setLayoutParams(layoutParams);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.common_180dp)));
        return view;
    }

    @Override
    public void loadData() {
        // Always starts again from page 1 of whichever category is currently selected.
        loadPage(1);
    }

    public void loadPage(int page) {
        loadNotices(page, currentType);
    }

    @Override
    public View getTabView() {
        return rootLayout;
    }

    NoticeAdapter adapter;

    /**
     * Keeps its own group of displayed notices together with the page number of the last page
     * shown. setData replaces the contents, and appendData adds only pages newer than that page
     * number.
     */
    private class NoticeAdapter extends BaseAdapter {

        public PagedGroup<FundNotice> notices = new PagedGroup<>();

        void setData(PagedGroup<FundNotice> array) {
            // Cleared first, so an empty or null argument leaves the list with no rows.
            notices.clear();
            if (array == null || array.size() == 0) {
                notifyDataSetChanged();
                // An empty later page does not bring up the empty-state view; only null input or
                // an empty page 1 does.
                if (array == null || array.getCurrentPage() == 1) {
                    refreshLayout.setEmptyView(buildEmptyView());
                }
                return;
            }
            // Removes any earlier empty-state view before rows are shown again.
            refreshLayout.setEmptyView(null);
            notices.addAll(array);
            notices.setCurrentPage(array.getCurrentPage());
            notifyDataSetChanged();
        }

        void appendData(PagedGroup<FundNotice> array) {
            if (array == null || array.size() == 0) {
                return;
            }
            // Drops pages that are not newer than the last shown page. For example, if page 2 is
            // shown and page 2 arrives again, nothing changes. If page 3 arrives, it is appended
            // and becomes the current page.
            if (array.getCurrentPage() <= notices.getCurrentPage()) {
                return;
            }
            notices.addAll(array);
            notices.setCurrentPage(array.getCurrentPage());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and bound to the notice at that position.
            View view = ViewInflater.inflate(R.layout.fund_notice_item, parent, false);
            bindItem(view, notices.get(position));
            return view;
        }

        private void bindItem(View view, final FundNotice notice) {
            TextView title = view.findViewById(R.id.title);
            title.setText(notice.disc_title);

            TextView time = view.findViewById(R.id.time);
            // declare_date is passed to the java.util.Date constructor, which reads it as
            // milliseconds since the epoch.
            Date date = new Date(notice.declare_date);
            time.setText(DateUtils.formatDate(date, DateUtils.datePattern));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().report(new DJEvent(10701, 11));
                    // The detail response is a FundNotice itself. It is passed as a Parcelable
                    // under "key_html_data" to the page that route 80 opens.
                    HttpSubscriber<FundNotice> subscriber = new HttpSubscriber<FundNotice>() {

                        @Override
                        public void onNext(FundNotice notice) {
                            showNotice(notice);
                        }

                        void showNotice(FundNotice notice) {
                            Bundle params2 = new Bundle();
                            params2.putParcelable("key_html_data", notice);
                            RouteManager.getInstance().openPage(windowController, 80, params2);
                        }
                    };
                    page.addSubscription(subscriber);
                    // The detail is requested by the disc_id of the tapped row's notice. The inner
                    // onNext parameter, also named notice, is the fetched detail.
                    FundHttpManager.getInstance().getTradeApi2().getNoticeDetail(notice.disc_id, subscriber);
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return "公告";
    }

}
