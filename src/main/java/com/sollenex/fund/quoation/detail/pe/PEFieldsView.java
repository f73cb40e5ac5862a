/*
 * Shows a fund's notices in five tabs: all, and four categories. Each tab has its own PeFieldsRsp
 * cache that collects pages from getNotices responses. bindDetail stores the fund code and mode,
 * empties the caches and sends one request per category. Each response is appended to its
 * category's cache and republished in rspByType. A tab click restyles the tabs, records
 * selectedType, tells the FieldsListener and loads that type's cache into FieldsAdapter. Requests
 * are held in a SubscriptionList that is cleared when the view leaves the window.
 */
package com.sollenex.fund.quoation.detail.pe;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.pe.PeFieldsRsp;
import com.sollenex.fund.commonlib.ui.widget.BottomTips;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

class PEFieldsView extends LinearLayout {
    FieldsListener listener;
    FieldsAdapter adapter;
    RecyclerView recyclerView;
    protected TextView tabAll;
    protected TextView tabPublish;
    protected TextView tabRegular;
    protected TextView tabInformation;
    protected TextView tabOther;
    protected SimpleDraweeView topImage;
    protected TextView contentText;
    protected TextView explainText;
    protected LinearLayout defaultView;
    protected CommonRefreshLayout refreshLayout;
    protected FrameLayout container;
    protected BottomTips bottomTips;

    /**
     * Int keys for selectedType and rspByType, one per tab; handleResponse maps the String keys
     * below onto them.
     */
    final int typeAll = 0;
    final int typePublish = 1;
    final int typePeriodic = 2;
    final int typeInfo = 3;
    final int typeOther = 4;
    /**
     * These Strings are sent as getNotices' type argument and also serve as case labels in
     * handleResponse. That is only legal because they are final fields with constant initializers,
     * which makes them compile-time constants.
     */
    public final String emptyKey = "";
    public final String publishKey = "PUBLISH_OPERATION";
    public final String periodicKey = "PERIODIC_REPORT";
    public final String infoKey = "INFO_DISCLOSURE";
    public final String otherKey = "OTHER";
    /**
     * One cache per category. Each keeps adding pages from successive responses until clearCache
     * empties it.
     */
    PeFieldsRsp itemsAll = new PeFieldsRsp();
    PeFieldsRsp itemsPublish = new PeFieldsRsp();
    PeFieldsRsp itemsPeriodic = new PeFieldsRsp();
    PeFieldsRsp itemsInfo = new PeFieldsRsp();
    PeFieldsRsp itemsOther = new PeFieldsRsp();
    /**
     * Stays empty between clearCache and the first non-null response, so a tab switch in that
     * window passes null to replaceItems and shows the empty view.
     */
    Map<Integer, Object> rspByType = new HashMap<>();
    int selectedType = 0;
    /**
     * Page numbers that bindDetail passes to loadFields, one per category.
     */
    int pageAll = 0;
    int pagePublish = 0;
    int pagePeriodic = 0;
    int pageInfo = 0;
    int pageOther = 0;
    /**
     * Set by bindDetail to 1 for public and 0 otherwise, and sent with every getNotices request.
     */
    int mode = 0;

    public PEFieldsView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflation must come before bindViews so the ids resolve, and bindViews must run before
     * refreshLayout is used. Pull-to-refresh and load-more are switched off, so lists fill only
     * through bindDetail's requests.
     */
    private void init() {
        setOrientation(VERTICAL);
        ViewInflater.inflate(R.layout.layout_product_fields, this);
        bindViews(this);
        recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setNestedScrollingEnabled(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        adapter = new FieldsAdapter();
        recyclerView.setAdapter(adapter);
        setTabListeners();
    }

    private void setTabListeners() {
        tabAll.setOnClickListener(tabClickListener);
        tabPublish.setOnClickListener(tabClickListener);
        tabRegular.setOnClickListener(tabClickListener);
        tabInformation.setOnClickListener(tabClickListener);
        tabOther.setOnClickListener(tabClickListener);
    }

    /**
     * True only when id is the tab paired with selectedType. For example, with selectedType 2,
     * tv_regular gives true and tv_all gives false.
     */
    private boolean isSelectedTab(int id) {
        return (id == R.id.tv_all && selectedType == typeAll)
                || (id == R.id.tv_publish && selectedType == typePublish)
                || (id == R.id.tv_regular && selectedType == typePeriodic)
                || (id == R.id.tv_information && selectedType == typeInfo)
                || (id == R.id.tv_other && selectedType == typeOther);
    }

    View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected returns here, before any restyling, with
            // no listener call or list refresh.
            if (isSelectedTab(v.getId())) return;
            // Every tab is first reset to its unselected look; the clicked one is highlighted
            // below. The two end tabs use left- and right-rounded drawables, the middle three use
            // center ones.
            tabAll.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            tabPublish.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            tabRegular.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            tabInformation.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            tabOther.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));

            tabAll.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            tabPublish.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            tabRegular.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            tabInformation.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            tabOther.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

            int id = v.getId();
            if (id == R.id.tv_all) {
                v.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_main_color));
                ((TextView) v).setTextColor(ResourceUtil.getColor(R.color.white));
                selectedType = typeAll;
            } else if (id == R.id.tv_publish) {
                v.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
                ((TextView) v).setTextColor(ResourceUtil.getColor(R.color.white));
                selectedType = typePublish;
            } else if (id == R.id.tv_regular) {
                v.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
                ((TextView) v).setTextColor(ResourceUtil.getColor(R.color.white));
                selectedType = typePeriodic;
            } else if (id == R.id.tv_information) {
                v.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
                ((TextView) v).setTextColor(ResourceUtil.getColor(R.color.white));
                selectedType = typeInfo;
            } else if (id == R.id.tv_other) {
                v.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
                ((TextView) v).setTextColor(ResourceUtil.getColor(R.color.white));
                selectedType = typeOther;
            }
            // The listener hears of the change before the list contents are swapped.
            if (listener != null) {
                listener.onTabChanged();
            }
            refreshCurrentList();
        }
    };
    /**
     * Set by bindDetail and sent with every request, so bindDetail has to run before any load.
     */
    String fundCode;

    /**
     * Requests one page of the given type. setSelect puts the whole "all" cache into the adapter
     * while that tab is selected, and load appends the new page when its type is selected. type
     * must not be null, since switching on a null
     * String throws NullPointerException.
     */
    public void loadFields(int pageNo, String type, final boolean setSelect, boolean load) {
        // Each response arrives in onNext and is cast to PeFieldsRsp before handling.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object object) {
                handleResponse((PeFieldsRsp) object);
            }

            public void handleResponse(final PeFieldsRsp rsp) {
                // Maps the request's String type to the int key. Anything other than the four
                // named keys, emptyKey included, falls to typeAll; for example periodicKey gives
                // 2.
                int type0 = 0;
                switch (type) {
                    case publishKey:
                        type0 = typePublish;
                        break;
                    case periodicKey:
                        type0 = typePeriodic;
                        break;
                    case infoKey:
                        type0 = typeInfo;
                        break;
                    case otherKey:
                        type0 = typeOther;
                        break;
                    default:
                        type0 = typeAll;
                        break;
                }
                // The empty view is toggled only for the selected type's response: a null rsp, or
                // one with no items, makes it visible. Responses for other tabs leave it alone.
                if (type0 == selectedType) {
                    if (rsp != null && rsp.items != null && rsp.items.size() >= 1) {
                        defaultView.setVisibility(GONE);
                    } else {
                        defaultView.setVisibility(VISIBLE);
                    }
                }
                // A null response leaves every cache and the adapter unchanged.
                if (rsp != null) {
                    // 缓存所有类型的数据，按选中项展示
                    switch (type) {
                        case emptyKey:
                            itemsAll.currentPage = rsp.currentPage;
                            itemsAll.items.addAll(rsp.items);
                            break;
                        case publishKey:
                            itemsPublish.currentPage = rsp.currentPage;
                            itemsPublish.items.addAll(rsp.items);
                            break;
                        case periodicKey:
                            itemsPeriodic.currentPage = rsp.currentPage;
                            itemsPeriodic.items.addAll(rsp.items);
                            break;
                        case infoKey:
                            itemsInfo.currentPage = rsp.currentPage;
                            itemsInfo.items.addAll(rsp.items);
                            break;
                        case otherKey:
                            itemsOther.currentPage = rsp.currentPage;
                            itemsOther.items.addAll(rsp.items);
                            break;
                    }
                    // All five entries are put again on each response, so after the first non-null
                    // one every type has an entry, possibly an empty cache.
                    rspByType.put(typeAll, itemsAll);
                    rspByType.put(typePublish, itemsPublish);
                    rspByType.put(typePeriodic, itemsPeriodic);
                    rspByType.put(typeInfo, itemsInfo);
                    rspByType.put(typeOther, itemsOther);
                    if (load && type0 == selectedType) {
                        // appendItems drops this unless the response's currentPage is above the
                        // adapter's pageNo.
                        adapter.appendItems(rsp);
                    }
                    if (setSelect && type0 == selectedType) {
                        adapter.replaceItems((PeFieldsRsp) rspByType.get(typeAll));
                    }
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        // Registered before the request starts, so a detach while it is in flight clears it with
        // the rest.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getNotices(fundCode, pageNo, type, mode, subscriber);
    }

    private final SubscriptionList subscriptions = new SubscriptionList();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending requests are cancelled and removed. The list stays usable, so loads after
        // reattaching are tracked again.
        subscriptions.clear();
    }

    /**
     * A null detail returns at once, leaving fund code, mode and caches as they were.
     */
    public void bindDetail(PeDetailRsp detailRsp, boolean isPublic) {
        if (detailRsp == null) {
            return;
        }
        mode = isPublic ? 1 : 0;
        fundCode = detailRsp.fdCode;
        // Caches are emptied first so pages from a previously bound fund are not mixed with the
        // new ones.
        clearCache();
        // Only the all request sets setSelect, so the first list fill comes from that response
        // when the all tab is selected. The other four only fill their caches until their tab is
        // picked.
        loadFields(pageAll, emptyKey, true, false);
        loadFields(pagePublish, publishKey, false, false);
        loadFields(pagePeriodic, periodicKey, false, false);
        loadFields(pageInfo, infoKey, false, false);
        loadFields(pageOther, otherKey, false, false);
    }

    /**
     * Only the caches are emptied; the adapter keeps its current rows until replaceItems or
     * appendItems runs.
     */
    void clearCache() {
        rspByType.clear();
        itemsAll.clear();
        itemsPublish.clear();
        itemsPeriodic.clear();
        itemsOther.clear();
        itemsInfo.clear();
    }

    /**
     * Looks up the selected type's cache, which is null before any response, and shows the empty
     * view whenever the adapter ends with zero rows.
     */
    private void refreshCurrentList() {
        PeFieldsRsp rsp = (PeFieldsRsp) rspByType.get(selectedType);
        adapter.replaceItems(rsp);
        defaultView.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
    }

    /**
     * Holds its own list of rows, filled by copying from a cache; pageNo is the currentPage of the
     * last set of rows loaded.
     */
    public class FieldsAdapter extends RecyclerView.Adapter {
        int pageNo;
        List<PeFieldsRsp.FieldItem> items = new ArrayList<>();

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(R.layout.fund_notice_item, parent, false);
            return new ItemHolder(view);
        }

        /**
         * The row list is always cleared first; an empty or null rsp just notifies. Otherwise it
         * copies the rows and records the page. getParent here resolves to the enclosing
         * PEFieldsView's parent, since the adapter is not a View.
         */
        public void replaceItems(PeFieldsRsp rsp) {
            items.clear();
            if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                notifyDataSetChanged();
            } else {
                items.addAll(rsp.items);
                pageNo = rsp.currentPage;
                if (refreshLayout != null) {
                    refreshLayout.requestLayout();
                }
                if (getParent() != null) {
                    getParent().requestLayout();
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Example: pageNo 1 with 10 rows, and a response at currentPage 2 with 10 more. The rows
         * are added, pageNo becomes 2, and the RecyclerView height is set to 20 rows of 80dp. A
         * repeat of page 2 is then ignored.
         */
        void appendItems(PeFieldsRsp rsp) {
            if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                return;
            }
            if (rsp.currentPage <= pageNo) {
                return;
            }
            items.addAll(rsp.items);
            pageNo = rsp.currentPage;
            int size = items.size() * ResourceUtil.dpToPx(80);
            recyclerView.getLayoutParams().height = size;
            refreshLayout.requestLayout();
            notifyDataSetChanged();
        }

        /**
         * The click listener is set on every bind, so a recycled holder opens the pdfUrl of the
         * item now in it.
         */
        public void bindItemHolder(final ItemHolder holder, final int position) {
            final PeFieldsRsp.FieldItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.timeView.setText(item.date);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item.pdfUrl);
                    }
                }
            });
            // The divider is hidden on the last row only; with 3 items, position 2 is invisible
            // and positions 0 and 1 are visible.
            if (items == null || items.size() == 0 || position == items.size() - 1) {
                holder.lineView.setVisibility(INVISIBLE);
            } else {
                holder.lineView.setVisibility(VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemHolder) holder, position);
        }
    }

    /**
     * Finds the title, time and divider views once per inflated row so binding only sets values.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        View lineView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            lineView = itemView.findViewById(R.id.v_line);
        }
    }

    public void setListener(FieldsListener listener) {
        this.listener = listener;
    }

    /**
     * onTabChanged fires after a tab actually changes and before its list is loaded. onItemClick
     * receives the tapped item's pdfUrl.
     */
    interface FieldsListener {
        void onTabChanged();

        void onItemClick(String url);
    }

    /**
     * Resolves ids in layout_product_fields; init needs refreshLayout resolved here before it asks
     * for the RecyclerView.
     */
    private void bindViews(View root) {
        tabAll = (TextView) root.findViewById(R.id.tv_all);
        tabPublish = (TextView) root.findViewById(R.id.tv_publish);
        tabRegular = (TextView) root.findViewById(R.id.tv_regular);
        tabInformation = (TextView) root.findViewById(R.id.tv_information);
        tabOther = (TextView) root.findViewById(R.id.tv_other);
        topImage = (SimpleDraweeView) root.findViewById(R.id.top_image);
        contentText = (TextView) root.findViewById(R.id.content_text);
        explainText = (TextView) root.findViewById(R.id.explain_text);
        defaultView = (LinearLayout) root.findViewById(R.id.ll_default_view);
        refreshLayout = (CommonRefreshLayout) root.findViewById(R.id.rv_fields);
        container = (FrameLayout) root.findViewById(R.id.fl_container);
        bottomTips = (BottomTips) root.findViewById(R.id.bottom_tips);
    }

}
