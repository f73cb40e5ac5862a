/*
 * Header card for a plan detail page. It shows the plan name, the manager, the holding period, the
 * target and the risk tag, plus a horizontally paged carousel of an article and/or a manager Q&A.
 * setPage must provide the navigator before setData, because setData immediately starts a request
 * through loadAnswers that subscribes via the navigator. Each response builds a fresh PagerAdapter
 * and resets the page indicator. Clicks on the manager link and on carousel pages are routed
 * through the navigator. dispatchTouchEvent decides during each gesture whether the parent may
 * intercept: vertical drags are released to it, horizontal drags are kept. Every such decision is
 * reported through TouchCallback.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.GroupPlanAnswerAndArticleRsp;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

/**
 * 组合头部卡片
 */
public class GroupPlanDetailHeaderCard extends FrameLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo>  {

    /**
     * Receives true while this card keeps the gesture and false once a vertical drag hands it to
     * the parent.
     */
    public interface TouchCallback {
        void onIntercept(boolean intercepted);
    }

    /**
     * Position of the last ACTION_DOWN. Every move is measured from this point, not from the
     * previous move.
     */
    private float lastX, lastY;

    TouchCallback touchCallback;
    protected TextView tvPlanName;
    protected ImageView ivArrowRight;
    protected TextView tvKnowManager;

    protected SimpleDraweeView avatarView;
    protected TextView tvManagerName;

    protected ImageView ivRiskIcon;
    protected TextView tvRiskLevel;

    protected ImageView ivHoldingIcon;
    protected TextView tvPlanHolding;

    protected ImageView ivTargetIcon;
    protected TextView tvPlanTarget;

    protected ViewPager headerPager;
    private CircleIndicator pageIndicator;
    private ViewPager.OnPageChangeListener headerPageListener;

    PlanDetailContract.PlanPageActions navigator;

    /**
     * Carousel pages keyed by position. The map is cleared whenever a new response is bound, so
     * pages from an older response are never reused.
     */
    SparseArray<View> cachedViews = new SparseArray<>();
    /**
     * Last non-null plan from setData, read by the manager link click.
     */
    private PlanInfo planInfo;

    public GroupPlanDetailHeaderCard(Context context) {
        super(context);
        initView();
    }

    public GroupPlanDetailHeaderCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupPlanDetailHeaderCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_group_plan_header, this);
        setPadding(0, FundViewUtils.getFundTopPadding(), 0, 0);
        setBackground(ResourceUtil.getDrawable(R.drawable.bg_group_plan_header));
        tvPlanName = findViewById(R.id.tv_plan_name);
        tvKnowManager = findViewById(R.id.tv_know_manager);
        ivArrowRight = findViewById(R.id.iv_arrow_right);

        avatarView = findViewById(R.id.sdv_avatar);
        tvManagerName = findViewById(R.id.tv_manager_name);
        ivRiskIcon = findViewById(R.id.iv_plan_risk_icon);
        tvRiskLevel = findViewById(R.id.tv_risk_level);
        ivHoldingIcon = findViewById(R.id.iv_plan_holding_icon);
        tvPlanHolding = findViewById(R.id.tv_plan_holding);
        ivTargetIcon = findViewById(R.id.iv_plan_target_icon);
        tvPlanTarget = findViewById(R.id.tv_plan_target);
        headerPager = findViewById(R.id.vp_plan_header);
        pageIndicator = findViewById(R.id.indicator);

        tvKnowManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until both setPage and setData have run. The plan code and
                // manager name go in under "key_code" and "key_name" for destination 194.
                if (navigator != null && planInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_code", planInfo.planCode);
                    bundle.putString("key_name", planInfo.managerName);
                    navigator.navigateToWithArgs(194, bundle);
                }
            }
        });
    }

    @Override
    public void setData(PlanInfo planInfo) {
        if (planInfo == null) {
            return;
        }
        this.planInfo = planInfo;
        // The request is issued before the synchronous binding and completes later. loadAnswers
        // calls navigator.subscribeTo without a null check, which is why setPage has to come
        // first.
        loadAnswers(planInfo);

        bindPlanInfo(planInfo);
    }

    private void bindPlanInfo(PlanInfo planInfo) {
        tvPlanName.setText(planInfo.planName);
        tvManagerName.setText(planInfo.managerName);
        avatarView.setImageURI(planInfo.managerProfilePhoto);
        tvPlanHolding.setText(planInfo.investTimeName);
        ivHoldingIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_hold_time));
        tvPlanTarget.setText(planInfo.investMoneyName);
        // Only types 3 and 4 get the high icon. Types 0 to 2 and every other value fall back to
        // the low icon.
        switch (planInfo.investMoneyType) {
            case 0:
            case 1:
            case 2:
                ivTargetIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_target_low));
                break;
            case 3:
            case 4:
                ivTargetIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_target_high));
                break;
            default:
                ivTargetIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_target_low));
                break;
        }

        // The risk label and icon change only when opFund has at least one tag; otherwise whatever
        // they showed before remains. Only the first tag is read.
        if (planInfo.opFund != null && planInfo.opFund.fundTags != null && planInfo.opFund.fundTags.length > 0) {
            StringBuilder sb = new StringBuilder();
            PlanInfo.OpFund.FundTag fundTag = planInfo.opFund.fundTags[0];
            // A non-empty riskTag is preferred, and the first tag's name is the fallback.
            tvRiskLevel.setText(FundStringUtil.isEmpty(planInfo.opFund.riskTag) ? fundTag.name : planInfo.opFund.riskTag);
            // Levels 1 and 2 are low, 3 and unknown levels are medium, and 4 and 5 are high. A
            // null level counts as unknown.
            switch (fundTag.level == null ? "" : fundTag.level) {
                case "1":
                case "2":
                    ivRiskIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_low));
                    break;
                case "3":
                    ivRiskIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_medium));
                    break;
                case "4":
                case "5":
                    ivRiskIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_high));
                    break;
                default:
                    ivRiskIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_plan_v_risk_medium));
                    break;
            }
        }
    }

    /**
     * The subscriber casts each emitted item to GroupPlanAnswerAndArticleRsp. A null item is
     * skipped, leaving the carousel from any earlier response in place.
     */
    private void loadAnswers(PlanInfo planInfo) {
        HttpSubscriber subscriber = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                handleAnswers((GroupPlanAnswerAndArticleRsp) o);
            }

            public void handleAnswers(GroupPlanAnswerAndArticleRsp answerRsp) {
                if (answerRsp != null) {
                    bindAnswers(answerRsp);
                }
            }

        };
        navigator.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getHomepage(planInfo.planCode, subscriber);
    }


    /**
     * Each call builds a new adapter that captures this response, and replaces the previous
     * adapter on the pager.
     */
    private void bindAnswers(GroupPlanAnswerAndArticleRsp answerRsp) {
        cachedViews.clear();
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // The count is 2 when both an article and a question exist, 1 when only one
                // exists, and 0 when neither does.
                if (answerRsp.planHomepageArticle == null && answerRsp.question == null) {
                    return 0;
                } else if (answerRsp.planHomepageArticle != null && answerRsp.question != null) {
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page object is the view itself returned by instantiateItem, so identity
                // comparison is enough.
                return o == view;
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A view is built only the first time its position is requested. Later requests
                // from the same adapter reuse the cached instance.
                View cachedView = cachedViews.get(position);
                if (cachedView == null) {
                    String url;
                    // The article page comes first; without an article the answer page takes its place
                    if (position == 0 && answerRsp.planHomepageArticle != null) {
                        cachedView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_plan_article, null);
                        TextView tvClass = cachedView.findViewById(R.id.tv_article_title);
                        TextView tvContent = cachedView.findViewById(R.id.tv_article_content);

                        tvClass.setText(answerRsp.planHomepageArticle.tag);
                        // A null title is replaced by an empty string before it is parsed as HTML.
                        String content = answerRsp.planHomepageArticle.articleTitle == null ? "" : answerRsp.planHomepageArticle.articleTitle;
                        tvContent.setText(Html.fromHtml(content));
                        url = answerRsp.planHomepageArticle.articleUrl;
                        // A community status URL is rewritten with buildStatusUrlFromLastSegment
                        // when the user is not logged in; every other URL is used unchanged.
                        if (FundUrlUtils.isCommunityStatusUrl(url) && !AppConfig.getInstance().isLoggedIn()) {
                            url = FundUrlUtils.buildStatusUrlFromLastSegment(url);
                        }
                    } else {
                        // This branch dereferences question without a null check. It is reached
                        // only when question exists: the count limits positions to 0 alone
                        // whenever just one item is present, and position 0 goes to the article
                        // when there is one.
                        cachedView = LayoutInflater.from(getContext()).inflate(R.layout.item_plan_header_manager_answer, null);
                        final TextView tvItemQuestion, tvItemContent, tvAllAnswer;
                        tvItemQuestion = cachedView.findViewById(R.id.tv_item_question);
                        tvItemContent = cachedView.findViewById(R.id.tv_item_answer);
                        SimpleDraweeView ivItemIcon = cachedView.findViewById(R.id.iv_item_answer_icon);
                        tvAllAnswer = cachedView.findViewById(R.id.tv_all_answer);

                        tvAllAnswer.setText(answerRsp.question.tag);
                        // An empty profile photo uses the bundled answer icon instead of loading a
                        // URI.
                        if (FundStringUtil.isEmpty(answerRsp.question.profilePhoto)) {
                            ivItemIcon.setImageResource(R.drawable.icon_plan_v_card_answer);
                        } else {
                            ivItemIcon.setImageURI(answerRsp.question.profilePhoto);
                        }
                        tvItemQuestion.setText(answerRsp.question.question);
                        tvItemContent.setText(answerRsp.question.answer);
                        url = answerRsp.question.questionUrl;
                    }

                    // The URL is fixed when the page is built, but navigator is read at tap time,
                    // so a later setPage still takes effect.
                    final String finalUrl = url;
                    cachedView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (navigator != null) {
                                navigator.openUrl(finalUrl);
                            }
                        }
                    });
                    cachedViews.put(position, cachedView);
                }

                // destroyItem removes the view from the container but leaves it in cachedViews, so
                // returning to a page re-adds the same instance with its listener.
                container.addView(cachedView);
                return cachedView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public float getPageWidth(int position) {
                // Each page takes 90% of the pager width, leaving part of the neighbouring page
                // visible.
                return 0.9f;
            }
        };

        headerPager.setAdapter(adapter);
        headerPager.setVisibility(VISIBLE);
        // The indicator is resized to the new page count and reset to the first dot, matching the
        // new adapter that starts at page 0.
        pageIndicator.setNeedReshape(true);
        pageIndicator.setCircleCount(adapter.getCount());
        pageIndicator.setDrawableRes(R.drawable.rect2_yellow, R.drawable.rect2_gray_dddddd);
        pageIndicator.setActivePos(0);
        // The previous listener is removed before a new one is added, so repeated responses do not
        // stack listeners.
        if (headerPageListener != null) {
            headerPager.removeOnPageChangeListener(headerPageListener);
        }
        headerPageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator follows the selected page; scroll progress and state changes are
                // ignored.
                pageIndicator.setActivePos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        headerPager.addOnPageChangeListener(headerPageListener);
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions navigator) {
        this.navigator = navigator;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN and MOVE are handled, so UP and CANCEL leave the last disallow request as it
        // was.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // Each gesture starts by claiming the touch, so the parent cannot take it before
                // the direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (touchCallback != null) {
                    touchCallback.onIntercept(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float diffY = ev.getY() - lastY;
                float diffX = ev.getX() - lastX;
                // Example: DOWN at (100,100) and MOVE to (110,140) give diffY 40 > diffX 10, which
                // counts as vertical and lets the parent intercept. Equal distances count as
                // horizontal.
                if (Math.abs(diffY) > Math.abs(diffX)) {
                    //竖向
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (touchCallback != null) {
                        touchCallback.onIntercept(false);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (touchCallback != null) {
                        touchCallback.onIntercept(true);
                    }
                }
                break;
        }
        // Every event is still dispatched to the children, whatever the parent was told.
        return super.dispatchTouchEvent(ev);
    }
}
