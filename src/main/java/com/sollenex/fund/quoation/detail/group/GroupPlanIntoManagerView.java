/*
 * Shows articles fetched for a plan's code. Each row has a title, manager name, avatar, comment
 * and like counts, and a month-day push date. setData stores the plan and requests the articles.
 * The response hides the whole view when the list is empty and otherwise hands the list to
 * ArticleAdapter. Tapping a row logs an event and opens the article URL through RouteManager with
 * the page's window controller. setPage must come before setData, because requestArticles
 * registers its subscriber through page.subscribeTo.
 */
package com.sollenex.fund.quoation.detail.group;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.GroupPlanIntoManagerArticles;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.WrapContentListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 理财经理文章列表
 */
public class GroupPlanIntoManagerView extends ConstraintLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {

    public GroupPlanIntoManagerView(Context context) {
        super(context);
        initView();
    }

    public GroupPlanIntoManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanIntoManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Replaced by each response's list; the adapter holds the same list reference.
     */
    private List<GroupPlanIntoManagerArticles.Item> articles = new ArrayList<>();
    private ArticleAdapter adapter;
    private PlanDetailContract.PlanPageActions page;
    private PlanInfo planInfo;

    public void initView() {
        // attachToRoot is true, so the layout's children go directly into this ConstraintLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.group_xq_into_manager_view, this, true);
        initList();
    }

    private void initList() {
        WrapContentListView listView = this.findViewById(R.id.group_xq_into_manager_list);
        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);
    }


    @Override
    public void setData(PlanInfo data) {
        this.planInfo = data;
        // An empty plan code sends no request, so the list stays empty.
        requestArticles(data.planCode);
    }


    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }


    /**
     * Caches a row's child views, found once per inflated row and stored as the row's tag.
     */
    static class ArticleViewHolder {
        TextView titleView, commentView, likeView, dateView, nameView;
        SimpleDraweeView avatarView;
        View itemView;
        public ArticleViewHolder(@NonNull View itemView) {
            titleView = itemView.findViewById(R.id.tv_title);
            avatarView = itemView.findViewById(R.id.profile_image);
            commentView = itemView.findViewById(R.id.tv_comment);
            likeView = itemView.findViewById(R.id.tv_like);
            dateView = itemView.findViewById(R.id.tv_date);
            nameView = itemView.findViewById(R.id.tv_name);
            this.itemView = itemView;
        }
    }

    class ArticleAdapter extends BaseAdapter {


        /**
         * Null until setItems is called; getCount returns 0 in that case.
         */
        private List<GroupPlanIntoManagerArticles.Item> items;

        public ArticleAdapter() {
        }

        public void setItems(List<GroupPlanIntoManagerArticles.Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0 for every position; getView reads items
            // directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupPlanIntoManagerArticles.Item item = items.get(position);
            ArticleViewHolder holder = null;
            // A row is inflated only when no recycled convertView is offered. Otherwise the holder
            // comes back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_xq_into_manager_item, parent, false);
                holder = new ArticleViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }
            // A null item binds nothing, so a recycled row keeps the content of its previous item.
            if (item != null) {
                // The listener is replaced on every bind, so it captures the current item rather
                // than the one the row showed before.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event ID depends on planInfo.isAip(). A null planInfo takes the
                        // second branch.
                        if (planInfo != null && planInfo.isAip()) {
                            EventUtils.trackEvent(10740, 22);
                        } else {
                            EventUtils.trackEvent(10750, 22);
                        }

                        // page must have been set through setPage before rows are tapped.
                        RouteManager.getInstance().openUrlSimple(page.getWindowController(), item.getArticleUrl());
                    }
                });

                holder.titleView.setText(item.getArticleTitle());
                holder.nameView.setText(item.getManagerName());
                // A zero count hides its label. For example, reply_num 5 shows "5评论 · ", and likes
                // work the same way with "赞 · ".
                if (item.getReply_num() == 0) {
                    holder.commentView.setVisibility(View.GONE);
                } else {
                    holder.commentView.setVisibility(View.VISIBLE);
                    holder.commentView.setText(item.getReply_num() + "评论 · ");
                }
                if (item.getLikeCount() == 0) {
                    holder.likeView.setVisibility(View.GONE);
                } else {
                    holder.likeView.setVisibility(View.VISIBLE);
                    holder.likeView.setText(item.getLikeCount() + "赞 · ");
                }
                // "MM-dd" gives month and day in the default time zone; a push date of 7 March
                // shows as "03-07".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
                holder.dateView.setText(simpleDateFormat.format(item.getPushDate()));
                // A null or empty image URL shows the bundled default avatar; otherwise the URL is
                // loaded into the SimpleDraweeView.
                if (TextUtils.isEmpty(item.getManagerImg())) {
                    holder.avatarView.setActualImageResource(R.drawable.avatar_defaultimage);

                } else {
                    holder.avatarView.setImageURI(item.getManagerImg());
                }

            }
            return convertView;
        }
    }


    public void requestArticles(String planCode) {
        if (!FundStringUtil.isEmpty(planCode)) {
            HttpSubscriber subscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object data) {
                    GroupPlanIntoManagerArticles item = (GroupPlanIntoManagerArticles) data;
                    handleArticles(item);
                }

                public void handleArticles(GroupPlanIntoManagerArticles item) {
                    if (item != null) {
                        // An empty list hides this view but is still stored in the adapter. No
                        // code here makes the view visible again after a later non-empty response.
                        if (item.getItemList().size() == 0) {
                            GroupPlanIntoManagerView.this.setVisibility(View.GONE);
                        }
                        // The adapter is given the new list, then notified so the ListView rebinds
                        // its rows.
                        GroupPlanIntoManagerView.this.articles = item.getItemList();
                        adapter.setItems(articles);
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            page.subscribeTo(subscriber);
            FundHttpManager.getInstance().getRankApi().getManagerArticles(planCode, subscriber, 1 , 3);
        }
    }

}
