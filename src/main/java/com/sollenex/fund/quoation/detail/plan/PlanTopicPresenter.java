/*
 * Loads a topic page: it shows any cached copy first, then fetches fresh data and turns it into an
 * ordered list of card models for PlanTopicView. loadData picks one of four flows from the page
 * code and open url. The isPeriodFour and isPeriodTwelve codes use a header filled locally and a
 * fund list from a category request. Other codes fetch a column or a topic. Each successful flow
 * writes under a cache key, so the next visit can show the last result at once. onTopicClick
 * builds a share link and opens the share dialog.
 */
package com.sollenex.fund.quoation.detail.plan;

import android.app.Activity;
import android.os.Bundle;

import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.fund.commonlib.adapter.PlaceholderDelegate;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.model.IndexDiscovery;
import com.sollenex.fund.commonlib.model.fund.FundTopicResp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;
import com.sollenex.fund.quoation.topic.component.FiscalCardComponent;
import com.sollenex.fund.quoation.topic.component.FundCardComponent;
import com.sollenex.fund.quoation.topic.component.FundTopicHeaderComponent;
import com.sollenex.fund.quoation.topic.component.LicaiCardComponent;
import com.sollenex.fund.quoation.topic.component.TimeRangeTabComponent;
import com.sollenex.fund.quoation.topic.component.TopicCategoryComponent;
import com.sollenex.fund.quoation.topic.component.TopicMarginDelegate;
import com.sollenex.fund.quoation.topic.component.TopicTailDelegate;
import com.sollenex.fund.quoation.topic.component.TopicTypesDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on PlanPresenter for getView(); the response callbacks re-check it because the view may
 * have been detached by the time they run.
 */
public class PlanTopicPresenter extends PlanPresenter {

    // true unless the page was opened from a column url
    private boolean columnMode = true;
    private WindowController windowController;
    private String openUrl;

    public PlanTopicPresenter(WindowController windowController, Bundle args) {
        this.windowController = windowController;
        // args must not be null; calling getString on a null Bundle throws NullPointerException.
        openUrl = args.getString("key_open_url");
    }

    @Override
    public boolean isLoaded() {
        // Besides returning the value, this resets columnMode from openUrl, and buildCards reads
        // that field to pick licai cards.
        columnMode = openUrl == null || !openUrl.contains("column");
        return columnMode;
    }

    @Override
    public void loadData(String pageCode, String currentPlanType) {
        // The key is prefix plus pageCode with spaces removed, then the plan type appended for the
        // two built-in codes. Example: column pageCode "ab c" gives "FundColumnabc". A plan type
        // containing spaces keeps them, because replace runs before it is appended.
        final String cacheKey;
        if (FundTopicPage.isPeriodFour(pageCode)) {
            cacheKey = ("PlanColumn" + pageCode).replace(" ", "") + currentPlanType;
        } else if (FundTopicPage.isPeriodTwelve(pageCode)){
            cacheKey = ("FiscalColumn"+ pageCode).replace(" ", "") + currentPlanType;
        } else {
            if (openUrl != null && openUrl.contains("column")) {
                cacheKey = ("FundColumn" + pageCode).replace(" ", "");
                // With columnMode false, licai-type funds render as LicaiCardData in buildCards;
                // the topic branch sets it true, so they render as ordinary fund cards.
                columnMode = false;
            } else {
                cacheKey = ("FundTopic" + pageCode).replace(" ", "");
                columnMode = true;
            }
        }
        // The cache lookup is issued before the network request. A cache hit only calls showTopic
        // and builds no cards; a miss or an error is ignored.
        CacheManager.getInstance(getView().getContext().getApplicationContext())
                .getWithCallback(cacheKey, FundTopicResp.class, new ResultCallback<FundTopicResp>() {
            @Override
            public void onSuccess(FundTopicResp fundTopicResp) {
                if (getView() != null) {
                    getView().showTopic(fundTopicResp, false);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

        if (FundTopicPage.isPeriodFour(pageCode)) {
            // The header comes from local fields and is shown at once; only the fund list comes
            // from the server. buildCards tests "" + resp.id, so this id must be accepted by
            // isPeriodFour for the tab row and card layout of this branch to apply.
            final FundTopicResp topicResp = new FundTopicResp();
            topicResp.detail = "青禾联合各基金公司设计的策略组合，全天候海外派、平衡派、趋势派、青禾家族系列，总有一款适合您。";
            topicResp.title = "策略组合";
            topicResp.coverImg = "https://static.example/sys/v3/djzh.jpg";
            topicResp.id = 4;
            topicResp.planTypes = currentPlanType;
            topicResp.ttype = "plan";
            if (getView() != null) {
                getView().showTopic(topicResp, false);
            }

            HttpSubscriber<List<IndexDiscovery.ItemTopic.Fund>> subscriber = new HttpSubscriber<List<IndexDiscovery.ItemTopic.Fund>>() {
                @Override
                public void onNext(List<IndexDiscovery.ItemTopic.Fund> funds) {
                    // The same topicResp object is filled, rendered and cached, so the cache holds
                    // the local header together with the fetched funds.
                    topicResp.funds = funds;
                    buildCards(topicResp);
                    // Only a non-null fund list is cached; a null list is still rendered and ends
                    // in the placeholder row.
                    if (funds != null && getView() != null) {
                        CacheManager.getInstance(getView().getContext().getApplicationContext()).put(cacheKey, topicResp);
                    }
                }
            };

            // currentPlanType drives both the request and the cache key, so each plan type is
            // cached separately.
            FundHttpManager.getInstance().getNoticeApi().loadPlanCategory(currentPlanType, subscriber);
        } else if (FundTopicPage.isPeriodTwelve(pageCode)) {
            // Same flow as the branch above, with the fiscal header, type "fiscal" and the fiscal
            // category request. id 12 routes buildCards to the time-range tab and to
            // FiscalCardData.
            final FundTopicResp topicResp = new FundTopicResp();
            topicResp.detail = "多种期限、收益稳健、公募基金管理，放心选购。";
            topicResp.title = "短期理财";
            topicResp.coverImg = "https://static.example/o2018071530850082305.png";
            topicResp.id = 12;
            topicResp.planTypes = currentPlanType;
            topicResp.ttype = "fiscal";
            if (getView() != null) {
                getView().showTopic(topicResp, false);
            }

            HttpSubscriber<List<IndexDiscovery.ItemTopic.Fund>> subscriber = new HttpSubscriber<List<IndexDiscovery.ItemTopic.Fund>>() {
                @Override
                public void onNext(List<IndexDiscovery.ItemTopic.Fund> funds) {
                    topicResp.funds = funds;
                    buildCards(topicResp);
                    if (funds != null && getView() != null) {
                        CacheManager.getInstance(getView().getContext().getApplicationContext()).put(cacheKey, topicResp);
                    }
                }
            };

            FundHttpManager.getInstance().getNoticeApi().loadFiscalCategory(currentPlanType, subscriber);
        } else {
            if (openUrl != null && openUrl.contains("column")) {
                HttpSubscriber<FundTopicResp> subscriber = new HttpSubscriber<FundTopicResp>() {
                    @Override
                    public void onNext(FundTopicResp response) {
                        onTopicLoaded(response);
                    }

                    @Override
                    public void onRspError(int code, String msg) {
                        super.onRspError(code, msg);
                        // After the base handling, response errors are forwarded to the view's
                        // showError.
                        showError(msg);
                    }

                    public void onTopicLoaded(FundTopicResp response) {
                        if (getView() != null) {
                            getView().showTopic(response, false);
                        }
                        buildCards(response);
                        // Only non-null responses are written to the cache under cacheKey.
                        if (response != null && getView() != null) {
                            CacheManager.getInstance(getView().getContext().getApplicationContext()).put(cacheKey, response);
                        }
                    }
                };
                FundHttpManager.getInstance().getNoticeApi().loadColumn(pageCode, subscriber);
            } else {
                HttpSubscriber<FundTopicResp> subscriber = new HttpSubscriber<FundTopicResp>() {
                    @Override
                    public void onNext(FundTopicResp response) {
                        onTopicLoaded(response);
                    }

                    @Override
                    public void onRspError(int code, String msg) {
                        super.onRspError(code, msg);
                        showError(msg);
                    }

                    public void onTopicLoaded(FundTopicResp response) {

                        if (getView() != null) {
                            getView().showTopic(response, false);
                        }

                        buildCards(response);

                        if (response != null && getView() != null) {
                            CacheManager.getInstance(getView().getContext().getApplicationContext()).put(cacheKey, response);
                        }
                    }


                };
                // Mirrors the column branch but calls loadTopic, with columnMode set true in the
                // key selection above.
                FundHttpManager.getInstance().getNoticeApi().loadTopic(pageCode, subscriber);

            }
        }
    }

    /**
     * Builds a new list on every call, in this order: header, optional type row, margin, top-level
     * fund cards, category headings with their cards, then a placeholder or a tail row.
     */
    void buildCards(FundTopicResp resp) {
        List<Object> items = new ArrayList<>();
        FundTopicHeaderComponent.FundTopicHeaderData headerData = new FundTopicHeaderComponent.FundTopicHeaderData();
        headerData.content = resp.detail;
        headerData.title = resp.detailUrl;
        headerData.source = resp.srcRemark;
        items.add(headerData);
        // Type row: isPeriodFour ids get a TypesData carrying planTypes, isPeriodTwelve ids get a
        // TimeRangeData, and other topics get none.
        if (FundTopicPage.isPeriodFour("" + resp.id)) {
            TopicTypesDelegate.TypesData labelData = new TopicTypesDelegate.TypesData();
            labelData.url = resp.planTypes;
            items.add(labelData);
        } else if (FundTopicPage.isPeriodTwelve("" + resp.id)) {
            TimeRangeTabComponent.TimeRangeData data = new TimeRangeTabComponent.TimeRangeData();
            data.label = resp.planTypes;
            items.add(data);
        }
        TopicMarginDelegate.MarginData marginData = new TopicMarginDelegate.MarginData();
        items.add(marginData);
        // isEmpty becomes false if resp.funds or any category has at least one item. Example: no
        // top-level funds plus one category with two items gives two cards and a tail, not the
        // placeholder.
        boolean isEmpty = true;
        if (resp.funds != null && resp.funds.size() > 0) {
            isEmpty = false;
            for (IndexDiscovery.ItemTopic.Fund fund : resp.funds) {
                // In the top-level list, licai-category funds switch to LicaiCardData only when
                // columnMode is false; every other fund takes its layout from the topic type
                // below.
                if (ProductTypeManager.isLicaiCategory(fund.fType) && !columnMode) {
                    LicaiCardComponent.LicaiCardData licaiCardData = new LicaiCardComponent.LicaiCardData();
                    licaiCardData.fundName = fund.fdName;
                    licaiCardData.deadline = fund.deadline;
                    licaiCardData.buyStatus = fund.fdStatus;
                    licaiCardData.sales = fund.sales;
                    licaiCardData.tips = fund.tips;
                    licaiCardData.buyType = resp.ttype;
                    licaiCardData.riseText = fund.yield;
                    licaiCardData.yieldName = fund.yieldName;
                    // Each card's link comes from the fund's type and code through buildH5Url.
                    licaiCardData.linkUrl = FundUrlUtils.buildH5Url(fund.fType, fund.fdCode);
                    items.add(licaiCardData);

                } else {
                    // isPeriodFour cards fill deadline, sales and tips from elementC, elementB and
                    // elementA. The generic branch uses the fund's own deadline, sales and tips
                    // fields instead.
                    if (FundTopicPage.isPeriodFour("" + resp.id)) {
                        FundCardComponent.FundCardData fundCardData = new FundCardComponent.FundCardData();
                        fundCardData.fundName = fund.fdName;
                        fundCardData.deadline = fund.elementC;
                        fundCardData.buyStatus = fund.fdStatus;
                        fundCardData.sales = fund.elementB;
                        fundCardData.tips = fund.elementA;
                        fundCardData.buyType = resp.ttype;
                        fundCardData.riseText = fund.yield;
                        fundCardData.yieldName = fund.yieldName;
                        fundCardData.linkUrl = FundUrlUtils.buildH5Url(fund.fType, fund.fdCode);
                        items.add(fundCardData);

                    } else if (FundTopicPage.isPeriodTwelve("" + resp.id)) {
                        // Fiscal cards take sales from elementC and tips from days, and set no
                        // deadline.
                        FiscalCardComponent.FiscalCardData fundCardData = new FiscalCardComponent.FiscalCardData();
                        fundCardData.fundName = fund.fdName;
                        fundCardData.buyStatus = fund.fdStatus;
                        fundCardData.sales = fund.elementC;
                        fundCardData.tips = fund.days;
                        fundCardData.buyType = resp.ttype;
                        fundCardData.riseText = fund.yield;
                        fundCardData.yieldName = fund.yieldName;
                        fundCardData.linkUrl = FundUrlUtils.buildH5Url(fund.fType, fund.fdCode);
                        items.add(fundCardData);
                    } else {
                        FundCardComponent.FundCardData fundCardData = new FundCardComponent.FundCardData();
                        fundCardData.fundName = fund.fdName;
                        fundCardData.deadline = fund.deadline;
                        fundCardData.buyStatus = fund.fdStatus;
                        fundCardData.sales = fund.sales;
                        fundCardData.tips = fund.tips;
                        fundCardData.buyType = resp.ttype;
                        fundCardData.riseText = fund.yield;
                        fundCardData.yieldName = fund.yieldName;
                        fundCardData.linkUrl = FundUrlUtils.buildH5Url(fund.fType, fund.fdCode);
                        items.add(fundCardData);
                    }
                }
            }
        }
        if (resp.categories != null) {
            for (FundTopicResp.Category category : resp.categories) {
                // A heading is added for each category that has a non-empty name, even when that
                // category has no items.
                if (resp.categories.size() > 0 && !StringFormatter.isEmpty(category.category)) {
                    TopicCategoryComponent.TopicCategoryData categoryData = new TopicCategoryComponent.TopicCategoryData();
                    categoryData.name = category.category;
                    items.add(categoryData);
                }
                if (category.items != null && category.items.length > 0) {
                    isEmpty = false;
                    for (IndexDiscovery.ItemTopic.Fund fund : category.items) {
                        String fundType = fund.fType;
                        // Inside categories, both licai-category and mf-type funds become
                        // LicaiCardData when columnMode is false. Both card kinds here take
                        // deadline, sales and tips from elementC, elementB and elementA.
                        if ((ProductTypeManager.isLicaiCategory(fundType) || ProductTypeManager.isMfType(fundType)) && !columnMode) {
                            LicaiCardComponent.LicaiCardData licaiCardData = new LicaiCardComponent.LicaiCardData();
                            licaiCardData.fundName = fund.fdName;
                            licaiCardData.deadline = fund.elementC;
                            licaiCardData.buyStatus = fund.fdStatus;
                            licaiCardData.sales = fund.elementB;
                            licaiCardData.tips = fund.elementA;
                            licaiCardData.buyType = resp.ttype;
                            licaiCardData.riseText = fund.yield;
                            licaiCardData.yieldName = fund.yieldName;
                            licaiCardData.linkUrl = FundUrlUtils.buildH5Url(fund.fType, fund.fdCode);
                            items.add(licaiCardData);
                        } else {
                            FundCardComponent.FundCardData fundCardData = new FundCardComponent.FundCardData();
                            fundCardData.fundName = fund.fdName;
                            fundCardData.deadline = fund.elementC;
                            fundCardData.buyStatus = fund.fdStatus;
                            fundCardData.sales = fund.elementB;
                            fundCardData.tips = fund.elementA;
                            fundCardData.buyType = resp.ttype;
                            fundCardData.riseText = fund.yield;
                            fundCardData.yieldName = fund.yieldName;
                            fundCardData.linkUrl = FundUrlUtils.buildH5Url(fund.fType, fund.fdCode);
                            items.add(fundCardData);
                        }
                    }
                }


            }
        }
        // The placeholder appears when no fund or category item was found; otherwise a tail row
        // closes the list.
        if (isEmpty) {
            items.add(new PlaceholderDelegate.PlaceholderData());
        } else {
            TopicTailDelegate.TailData tailData = new TopicTailDelegate.TailData();
            items.add(tailData);
        }
        // showCards is reached through a cast to PlanTopicView, so the attached view must
        // implement that interface.
        if (getView() != null) {
            ((PlanTopicView) getView()).showCards(items);
        }
    }

    /**
     * Dropped once the view has detached.
     */
    private void showError(String msg) {
        if (getView() != null) {
            getView().showError(msg);
        }
    }

    @Override
    public void onTopicClick(final Activity activity, IndexDiscovery.ItemTopic topic) {
        // A null topic is ignored and no dialog is shown.
        if (topic == null) {
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append(RouteManager.baseUrl + "/topic/");
        url.append(topic.id);
        // Logged-in users get a channel parameter made of "x" and their uid; for example, uid 123
        // appends "?channel=x123".
        if (LoginManager.getInstance().isLoggedIn()) {
            url.append("?channel=x");
            url.append(LoginManager.getInstance().getUid());
        }
        // Share results are not acted on; both callbacks are empty.
        final ShareManager.ShareResultListener shareResultListener = new ShareManager.ShareResultListener() {
            @Override
            public void onShareSuccess() {
            }

            @Override
            public void onShareFailed() {
            }
        };
        final ShareManager.ShareContent2 shareContent = new ShareManager.ShareContent2();
        shareContent.title = topic.title + "(青禾基金-简单买基金,山岚旗下)";
        shareContent.summary = topic.subTitle;
        // Shared as a link to the topic url rather than as an image.
        shareContent.shareAsImage = false;
        shareContent.targetUrl = url.toString();

        // Every dialog option passes the same shareContent and listener. The two shareToWechat
        // calls differ only in their boolean flag.
        ShareManager.getInstance().showShareDialog(activity, new ShareManager.ShareDialogListener() {
            @Override
            public void onWechatShare() {
                ShareManager.getInstance().shareToWechat(activity, shareContent, false, shareResultListener);
            }

            @Override
            public void onWechatCircleShare() {
                ShareManager.getInstance().shareToWechat(activity, shareContent, true, shareResultListener);
            }

            @Override
            public void onQqShare() {
                ShareManager.getInstance().shareToQQ(activity, shareContent, false, shareResultListener);
            }

            @Override
            public void onWeiboShare() {
                ShareManager.getInstance().shareToWeibo(activity, shareContent, shareResultListener);
            }

            @Override
            public void onXueqiuShare() {
                ShareManager.getInstance().shareToXueqiu(activity, shareContent, shareResultListener);
            }

            @Override
            public void onMoreShare() {
                ShareManager.getInstance().shareByIntent(activity, shareContent, shareResultListener);
            }
        });
    }

}
