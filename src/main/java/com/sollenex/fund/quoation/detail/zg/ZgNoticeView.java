/*
 * A vertical LinearLayout that inflates a notice list and fills it with the notices of one fund.
 * bind takes the fund code from a detail response and keeps the hosting page, then requests a page
 * of notices. Depending on pageIndex, the response either replaces or extends NoticeAdapter's
 * items. Request subscriptions are collected in a SubscriptionList that is cleared when the view
 * leaves the window. Tapping a notice opens its PDF URL through the hosting page's window
 * controller.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.model.pe.PeFieldsRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

class ZgNoticeView extends LinearLayout {
    private CommonRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private NoticeAdapter adapter;

    /**
     * Set by bind and sent as the fund code of every notice request.
     */
    private String fdCode;

    /**
     * Hosting page stored by bind. Its window controller opens a notice's PDF, so rows can only be
     * tapped safely after bind.
     */
    private FunctionPage page;

    /**
     * 网络请求的管理容器。
     */
    private final SubscriptionList subscriptions = new SubscriptionList();

    /**
     * Sent as the page number by bind. handleFields also uses it: 0 or 1 replaces the list, and
     * anything higher appends.
     */
    private int pageIndex = 0;

    /**
     * All three constructors call init, so the view is complete whether it is created in code or
     * inflated from XML.
     */
    public ZgNoticeView(Context context) {
        super(context);
        init();
    }

    public ZgNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZgNoticeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // bindViews relies on the inflated children being reachable through this view's
        // findViewById.
        ViewInflater.inflate(
                R.layout.layout_zg_notice,this);

        bindViews(this);
    }

    /**
     * Requests one page of notices for fdCode, passing an empty string and 1 as the remaining
     * arguments. An error runs only the base handlers and leaves the list unchanged.
     */
    public void loadPage(int pageNo) {
        HttpSubscriber<PeFieldsRsp> subscriber = new HttpSubscriber<PeFieldsRsp>() {
            @Override
            public void onNext(PeFieldsRsp model) {

                handleFields(model);

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onRspError(int errorCode, @Nullable String message) {
                super.onRspError(errorCode, message);
            }

            @Override
            public void onHttpError(@Nullable VolleyError error) {
                super.onHttpError(error);
            }

            public void handleFields(PeFieldsRsp rsp) {
                // With pageIndex 0, setItems clears the list and refills it. With pageIndex 2,
                // appendItems runs and drops any response whose currentPage is not above the
                // adapter's.
                if (pageIndex <= 1) {
                    adapter.setItems(rsp);
                } else {
                    adapter.appendItems(rsp);
                }
            }
        };
        // Registered before the request is sent, so onDetachedFromWindow can cancel it.
        addSubscription(subscriber);
        FundHttpManager.getInstance()
                .getFundApi()
                .getNotices(fdCode,pageNo,"",1,subscriber);
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending requests but keeps the list usable, so a later bind() can load again.
        subscriptions.clear();
    }

    /**
     * A null model is ignored: fdCode and page keep their old values and no request is sent.
     * Calling bind again requests pageIndex once more.
     */
    public void bind(PeDetailRsp model, FunctionPage page) {
        if (model == null) {
            return;
        }
        fdCode = model.fdCode;
        this .page = page;
        loadPage(pageIndex);
    }

    private void bindViews(View rootView) {

        // Searches this view rather than the rootView argument. The two are the same object,
        // because init passes this.
        refreshLayout = (CommonRefreshLayout)findViewById(R.id.rv_fields);
        // The adapter is attached to the RecyclerView that the refresh layout supplies.
        recyclerView = refreshLayout.getRecyclerView();

        // With both gestures off, loading happens only through bind and loadPage.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        adapter = new NoticeAdapter();
        recyclerView.setAdapter(adapter);
    }


    public class NoticeAdapter extends RecyclerView.Adapter<NoticeViewHolder> {

        List<PeFieldsRsp.FieldItem> items = new ArrayList<>();

        /**
         * Page number of the last accepted response. appendItems compares against it to drop
         * repeated or older pages.
         */
        int currentPage;

        @Override
        public void onBindViewHolder(@NonNull NoticeViewHolder noticeViewHolder, int i) {
            bindItemView(noticeViewHolder,i);
        }

        @NonNull
        @Override
        public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup,i);
        }


        public void setItems(PeFieldsRsp rsp) {
            // Cleared first, so a null or empty response empties the list and leaves currentPage
            // unchanged.
            items.clear();
            if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                notifyDataSetChanged();
                return;
            }
            items.addAll(rsp.items);
            currentPage = rsp.currentPage;
            // The content height changed, so the refresh layout and this ZgNoticeView's parent
            // (reached through the outer instance) are asked to measure again.
            if (refreshLayout != null) {
                refreshLayout.requestLayout();
            }
            if (getParent() != null) {
                getParent().requestLayout();
            }
            notifyDataSetChanged();
        }

        /**
         * 基于一致的数据结构，增加数据的方法。
         */
        void appendItems(PeFieldsRsp rsp) {
            if (rsp == null || rsp.items == null || rsp.items.size() == 0) {
                return;
            }
            // 重复的获取某一分页的数据，直接忽略。
            if (rsp.currentPage <= currentPage) {
                return;
            }

            items.addAll(rsp.items);
            currentPage = rsp.currentPage;

            // Sets the list height to 80dp per item. For example, 12 items give 960dp converted to
            // pixels, so the list grows with each appended page.
            recyclerView.getLayoutParams().height = items.size()* ResourceUtil.dpToPx(80);
            refreshLayout.requestLayout();
            notifyDataSetChanged();
        }

        public NoticeViewHolder createItemHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = ViewInflater.inflate(R.layout.fund_notice_item,viewGroup,false);
            return new NoticeViewHolder(view);
        }

        public void bindItemView(@NonNull NoticeViewHolder noticeViewHolder, int i) {
            final PeFieldsRsp.FieldItem item = items.get(i);
            noticeViewHolder.title.setText(item.title);
            noticeViewHolder.date.setText(item.date);
            noticeViewHolder
                    .itemView
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the page stored by bind to open this item's pdfUrl.
                            RouteManager.getInstance()
                                    .openUrlSimple(page.mWindowController,item.pdfUrl);
                        }
                    });
            // The divider on the last row is INVISIBLE, so it keeps its space; other rows show it.
            // With 5 items, only position 4 hides it.
            if (items == null || items.size() == 0 || i == (items.size()-1)) {
                noticeViewHolder.divider.setVisibility(INVISIBLE);
            } else {
                noticeViewHolder.divider.setVisibility(VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the title, time and divider views of one notice row.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder{

        TextView title;

        TextView date;

        View divider;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.time);
            divider = itemView.findViewById(R.id.v_line);

        }
    }

}
