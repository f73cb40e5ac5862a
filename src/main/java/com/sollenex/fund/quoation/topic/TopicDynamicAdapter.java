/*
 * Renders a mixed topic feed in a RecyclerView: each TopicsDynamicRsp.Item gets a layout and
 * holder chosen by its type's enum ordinal, which getItemViewType returns and onCreateViewHolder
 * matches. onBindViewHolder then dispatches on the holder's class to one bind method per kind.
 * These write names and yields, colour yields by sign, rebuild a row of tag chips through
 * createTagView and the two risk-tag builders, and make the row open a fund route through the
 * shared WindowController. CATEGORY rows nest more instances of this adapter as ViewPager pages
 * under a tab header, and FUND_LIST and HB_LIST rows fill a ListView. Any exception thrown while
 * binding is caught and logged, and the row keeps whatever was set before the throw.
 */
package com.sollenex.fund.quoation.topic;

import com.sollenex.fund.quoation.R;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.android.foundation.log.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.Summary;
import com.sollenex.fund.commonlib.model.fund.FUNDTYPE;
import com.sollenex.fund.commonlib.model.topics.TopicsDynamicRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.FitContentViewPager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.a.RiskLevels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The WindowController supplies the host activity for every inflation and nested RecyclerView, and
 * it is the context passed to routing on clicks; nested adapters made in bindCategory receive the
 * same controller.
 */
public class TopicDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 until setItems is called.
     */
    private List<TopicsDynamicRsp.Item> items = new ArrayList<>();
    /**
     * Assigned only in the constructor and used for the host activity and as the routing context.
     */
    private WindowController windowController;

    public TopicDynamicAdapter(WindowController windowController) {
        this.windowController = windowController;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then asks the RecyclerView to rebind
     * every row.
     */
    public void setItems(List<TopicsDynamicRsp.Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Turns a view type, which is a TopicsDynamicRsp.Type ordinal from getItemViewType, into the
     * matching layout and holder. Each layout is inflated against the host activity with the
     * parent given but not attached, so the RecyclerView adds it itself. A type added to the enum
     * needs a branch here and a matching holder check in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TopicsDynamicRsp.Type.IMG.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_img_layout, parent, false);
            ImgHolder holder = new ImgHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.CATEGORY.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_category_layout, parent, false);
            CategoryHolder holder = new CategoryHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.DJZH.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_djzh_layout, parent, false);
            DjzhHolder holder = new DjzhHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.DVZH.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_dvzh_layout, parent, false);
            DvzhHolder holder = new DvzhHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.HBJJ.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_hbjj_layout, parent, false);
            HbjjHolder holder = new HbjjHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.LCJJ.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_lcjj_layout, parent, false);
            LcjjHolder holder = new LcjjHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.PTJJ.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_ptjj_layout, parent, false);
            PtjjHolder holder = new PtjjHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.QSLC.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_qslc_layout, parent, false);
            QslcHolder holder = new QslcHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.XFJJ.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_xfjj_layout, parent, false);
            XfjjHolder holder = new XfjjHolder(view);
            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.ZSJJ.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_zsjj_layout, parent, false);
            ZsjjHolder holder = new ZsjjHolder(view);

            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.IMG_LINK.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_link_layout, parent, false);
            ImgLinkHolder holder = new ImgLinkHolder(view);

            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.FUND_LIST.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_fund_list_layout, parent, false);
            FundListHolder holder = new FundListHolder(view);

            return holder;
        } else if (viewType == TopicsDynamicRsp.Type.HB_LIST.ordinal()) {
            View view = LayoutInflater.from(windowController.getHostActivity()).inflate(R.layout.item_hb_list_layout, parent, false);
            HbListHolder holder = new HbListHolder(view);

            return holder;
        }
        // Reached only by a type ordinal with no branch above, and the null goes back to the
        // RecyclerView as it is.
        return null;
    }

    /**
     * Chooses the bind method by the holder's class rather than by viewType, so the holder built
     * in onCreateViewHolder decides how the item is read: item.item for single rows, item.items
     * for list and category rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType reads the same entry, so holder kind and item agree as long as the list
        // is not changed between the two calls.
        TopicsDynamicRsp.Item item = items.get(position);

        // Any exception from a bind method is logged with its message and stops only that row. For
        // example, a fund list with an empty items list keeps the inner adapter that was already
        // set but not its value label.
        try {
            if (holder instanceof ImgHolder) {
                bindImgItem((ImgHolder) holder, item);

            } else if (holder instanceof CategoryHolder) {
                bindCategory((CategoryHolder) holder, item);

            } else if (holder instanceof DjzhHolder) {
                bindDjzhItem((DjzhHolder) holder, item);

            } else if (holder instanceof DvzhHolder) {
                bindDvzhItem((DvzhHolder) holder, item);

            } else if (holder instanceof HbjjHolder) {
                bindHbjjItem((HbjjHolder) holder, item);

            } else if (holder instanceof LcjjHolder) {
                bindLcjjItem((LcjjHolder) holder, item);

            } else if (holder instanceof PtjjHolder) {
                bindPtjjItem((PtjjHolder) holder, item);

            } else if (holder instanceof QslcHolder) {
                bindQslcItem((QslcHolder) holder, item);

            } else if (holder instanceof XfjjHolder) {
                bindXfjjItem((XfjjHolder) holder, item);

            } else if (holder instanceof ZsjjHolder) {
                bindZsjjItem((ZsjjHolder) holder, item);

            } else if (holder instanceof ImgLinkHolder) {
                bindImgLinkItem((ImgLinkHolder) holder, item);

            } else if (holder instanceof FundListHolder) {
                bindFundListItem((FundListHolder) holder, item);

            } else if (holder instanceof HbListHolder) {
                bindHbListItem((HbListHolder) holder, item);

            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Shared by the banner and link-image binds. Images are kept in the memory and disk caches,
     * EXIF orientation is applied, they are scaled to exactly the target view's size, and they are
     * decoded as RGB_565, two bytes per pixel with no alpha.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Loads the link image into ivImg and makes a tap open detail.linkUrl through RouteManager. A
     * row without a detail returns early, so a recycled holder keeps its previous image and click
     * listener.
     */
    private void bindImgLinkItem(ImgLinkHolder holder, final TopicsDynamicRsp.Item item) {
        final TopicsDynamicRsp.Item.Item_ detail = item.item;
        if (detail == null) {
            return;
        }

        // setDefaultLoadingListener acts on the ImageLoader singleton. The listener set here,
        // whose callbacks all do nothing, becomes the default for later displayImage calls that
        // pass no listener of their own, not only for this row.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.setDefaultLoadingListener(new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        imageLoader.displayImage(detail.imgUrl, holder.ivImg, imageOptions);
        // detail is final and captured, so the listener opens the link of the item bound when the
        // listener was set; a rebind replaces the listener.
        holder.ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转链接
                RouteManager.getInstance().openUrlSimple(windowController, detail.linkUrl);
            }
        });
    }

    /**
     * Builds a newly issued fund row: name, coupon marker, sale status, manager, subscription end
     * date, and a tag row of fee, minimum amount and type-risk chips in that order.
     */
    private void bindXfjjItem(XfjjHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        // The intro text and its divider are shown or hidden together, and both are set on every
        // bind because holders are reused across items.
        boolean hasValue = !NumberFormatUtils.isEmptyString(detail.recomDesc);
        if (hasValue) {
            holder.tvDesc.setText("组合简介：" + detail.recomDesc);
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.vDescDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
            holder.vDescDivider.setVisibility(View.GONE);
        }
        // Tag chips are appended below, so the row is emptied first; otherwise a recycled holder
        // would keep the previous item's chips and gain more.
        holder.gvTag.removeAllViews();

        holder.tvName.setText(detail.fdName);
        // INVISIBLE rather than GONE keeps the coupon marker's space whether or not there is a
        // coupon.
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);
        // A status of 1 is treated as on sale and shows the new-issue label in the up colour. Any
        // other status shows the stopped label in the balance colour and puts the stopped text in
        // place of the end date below.
        holder.tvStatue.setText(detail.status == 1 ? "新发" : "停售");
        holder.tvStatue.setTextColor(ResourceUtil.getColor(detail.status == 1 ? R.color.dj_fund_up
                : R.color.dj_fund_balance));
        holder.tvManager.setText("基金经理：" + detail.managerName);

        // When on sale, the date comes from ipoEndDate formatted with DateUtils.datePattern. The
        // coloured part uses the warning colour when on sale and the level-3 text colour
        // otherwise.
        String expireDate = "认购截止日：" + (detail.status == 1
                ? DateUtils.formatDate(new Date(detail.ipoEndDate), DateUtils.datePattern)
                : "已停售");
        // colour the part after the six-character label
        Spannable expireSpan = FundViewUtils.createColoredText(holder.itemView.getContext(), expireDate, 6, expireDate.length(),
                detail.status == 1 ? R.color.warning : R.color.dj_text_level3_color);
        holder.tvExpireDate.setText(expireSpan);

        Summary.TagItem tagItem = new Summary.TagItem();
        tagItem.drawable = R.drawable.bg_tag_risk_4;
        tagItem.textColor = R.color.risk_4;
        // The chip reads the subscription-free label when rate is 0. Otherwise it reads 费率, then
        // rateDiscount times 10 formatted by formatDoubleSmart, then 折; rateDiscount 0.8 gives 8
        // in the middle.
        tagItem.value = 0 == detail.rate ? "免认购费" : "费率" + NumberFormatUtils.formatDoubleSmart(detail.rateDiscount * 10) + "折";
        // The fee chip is added only when rateDiscount is below 1. A zero rate with rateDiscount 1
        // or more therefore shows no chip at all.
        if (1 > detail.rateDiscount) {
            holder.gvTag.addView(createTagView(tagItem));
        }

        // Minimum purchase chip: initAmount formatted by formatDoubleSmart plus the 元起购 suffix,
        // added on every bind.
        String minAmountText = NumberFormatUtils.formatDoubleSmart(detail.initAmount) + "元起购";
        Summary.TagItem minAmountTag = new Summary.TagItem();
        minAmountTag.value = minAmountText;
        minAmountTag.drawable = R.drawable.bg_tag_risk_4;
        minAmountTag.textColor = R.color.risk_4;
        holder.gvTag.addView(createTagView(minAmountTag));

        // The type-risk chip always comes last, and its colour follows riskLevel.
        Summary.TagItem tagItemRisk = buildTypeRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItemRisk));

        bindFundClick(detail.fdCode, holder.itemView);
    }

    /**
     * Builds a broker wealth product row: yield, days, remaining quota, and minimum amount and
     * risk chips, plus either a sold-out cover or an opening date with a reservable chip.
     */
    private void bindQslcItem(QslcHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        holder.gvTag.removeAllViews();

        holder.tvName.setText(detail.fdName);
        // A yield above zero gets the up colour; zero and negative yields share the down colour.
        // The other fund rows use the same rule.
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        // This row formats the yield with formatPercent and an argument of 4 before
        // createPercentSpan, where the other rows append % to the raw yield.
        holder.tvRate.setText(FundViewUtils.createPercentSpan(NumberFormatUtils.formatPercent(Double.valueOf(detail.yield), 4), 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);

        // days is turned into text by concatenation with an empty string, so it is shown
        // unformatted.
        holder.tvCloseDate.setText(detail.days + "");
        holder.tvBalance.setText(NumberFormatUtils.formatAmount(detail.surplusAmount));

        String minAmountText = NumberFormatUtils.formatDoubleSmart(detail.initAmount) + "元起购";
        Summary.TagItem minAmountTag = new Summary.TagItem();
        minAmountTag.value = minAmountText;
        minAmountTag.textColor = R.color.risk_4;
        minAmountTag.drawable = R.drawable.bg_tag_risk_4;
        holder.gvTag.addView(createTagView(minAmountTag));

        Summary.TagItem tagItem = buildRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItem));

        // Cleared first because only the opening-date branch below sets it; a recycled holder
        // would otherwise show another item's date.
        holder.tvExpireDate.setText("");
        // Sold out when the minimum buy exceeds what is left. initAmount 1000 with surplusAmount
        // 500 shows the cover and replaces the balance text set above. Equal amounts, 1000 and
        // 1000, still count as available.
        if (detail.initAmount > detail.surplusAmount) {
            holder.vCover.setVisibility(View.VISIBLE);
            holder.ivCover.setVisibility(View.VISIBLE);
            holder.tvBalance.setText("已售罄");
        } else {
            holder.vCover.setVisibility(View.GONE);
            holder.ivCover.setVisibility(View.GONE);

            // A startTradeDate of 0 means no opening date, so the date text stays empty and no
            // reservable chip is added. When present, the chip goes after the risk chip.
            if (0 != detail.startTradeDate) {
                holder.tvExpireDate.setText(DateUtils.formatMillis(detail.startTradeDate, DateUtils.chineseMonthDayPattern) + " 开放");

                Summary.TagItem reservableTag = new Summary.TagItem();
                reservableTag.value = "可预约";
                reservableTag.textColor = R.color.risk_3;
                reservableTag.drawable = R.drawable.bg_tag_risk_3;
                holder.gvTag.addView(createTagView(reservableTag));
            }
        }

        bindFundClick(detail.fdCode, holder.itemView);
    }

    /**
     * Sets the whole row's click to route to the given code through the shared WindowController,
     * with empty strings for the other two route arguments. Each call replaces the row's previous
     * listener, so a recycled row points at its current item.
     */
    private void bindFundClick(final String fundCode, View container) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转基金详情
                FundRouter.routeWithSource(windowController, "", fundCode, "");
            }
        });
    }

    /**
     * Ordinary fund row: intro with divider, name, coupon marker, coloured yield, then a fee chip
     * and the type-risk chip, with no minimum amount chip.
     */
    private void bindPtjjItem(PtjjHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        boolean hasValue = !NumberFormatUtils.isEmptyString(detail.recomDesc);
        if (hasValue) {
            holder.tvDesc.setText("组合简介：" + detail.recomDesc);
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.vDescDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
            holder.vDescDivider.setVisibility(View.GONE);
        }
        holder.gvTag.removeAllViews();

        holder.tvName.setText(detail.fdName);
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRate.setText(FundViewUtils.createPercentSpan(detail.yield + "%", 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);

        // Same fee rule as the new-issue row but with the purchase-free label for rate 0; the chip
        // still needs rateDiscount below 1.
        String tag = 0 == detail.rate ? "免申购费" : "费率" + NumberFormatUtils.formatDoubleSmart(detail.rateDiscount * 10) + "折";

        Summary.TagItem tagItem = new Summary.TagItem();
        tagItem.drawable = R.drawable.bg_tag_risk_4;
        tagItem.textColor = R.color.risk_4;
        tagItem.value = tag;
        if (1 > detail.rateDiscount) {
            holder.gvTag.addView(createTagView(tagItem));
        }
        Summary.TagItem typeRiskTag = buildTypeRiskTag(detail);
        holder.gvTag.addView(createTagView(typeRiskTag));

        bindFundClick(detail.fdCode, holder.itemView);
    }

    /**
     * Wealth fund row: yield, closeDays in tvCloseDate, annualGain in tvIncome, then the minimum
     * amount and type-risk chips.
     */
    private void bindLcjjItem(LcjjHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        holder.gvTag.removeAllViews();

        holder.tvName.setText(detail.fdName);
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRate.setText(FundViewUtils.createPercentSpan(detail.yield + "%", 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);
        // closeDays and annualGain are made into text by concatenation with an empty string, so
        // they appear unformatted.
        holder.tvCloseDate.setText(detail.closeDays + "");
        holder.tvIncome.setText(detail.annualGain + "");
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);

        String minAmountText = NumberFormatUtils.formatDoubleSmart(detail.initAmount) + "元起购";

        Summary.TagItem minAmountTag = new Summary.TagItem();
        minAmountTag.value = minAmountText;
        minAmountTag.drawable = R.drawable.bg_tag_risk_4;
        minAmountTag.textColor = R.color.risk_4;
        holder.gvTag.addView(createTagView(minAmountTag));

        Summary.TagItem tagItem = buildTypeRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItem));

        bindFundClick(detail.fdCode, holder.itemView);
    }

    /**
     * Money fund row, built the same way as the wealth fund row but without closeDays.
     */
    private void bindHbjjItem(HbjjHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        holder.gvTag.removeAllViews();

        holder.tvName.setText(detail.fdName);
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRate.setText(FundViewUtils.createPercentSpan(detail.yield + "%", 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);
        holder.tvIncome.setText(detail.annualGain + "");
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);

        String minAmountText = NumberFormatUtils.formatDoubleSmart(detail.initAmount) + "元起购";

        Summary.TagItem minAmountTag = new Summary.TagItem();
        minAmountTag.value = minAmountText;
        minAmountTag.textColor = R.color.risk_4;
        minAmountTag.drawable = R.drawable.bg_tag_risk_4;
        holder.gvTag.addView(createTagView(minAmountTag));

        Summary.TagItem tagItem = buildTypeRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItem));

        bindFundClick(detail.fdCode, holder.itemView);
    }

    /**
     * Portfolio row keyed by planName and planCode rather than fdName and fdCode. Its intro has no
     * divider, and its chips are tips, minimum amount, then the plain risk chip with no fund type.
     */
    private void bindDjzhItem(DjzhHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        boolean hasValue = !NumberFormatUtils.isEmptyString(detail.recomDesc);

        if (hasValue) {
            holder.tvDesc.setText("组合简介：" + detail.recomDesc);
            holder.tvDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        holder.gvTag.removeAllViews();
        holder.tvName.setText(detail.planName);
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRate.setText(FundViewUtils.createPercentSpan(detail.yield + "%", 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);
        // The tips chip is added for every item, whatever tips holds.
        String tipsTag = detail.tips;

        Summary.TagItem tipsTagItem = new Summary.TagItem();
        tipsTagItem.value = tipsTag;
        tipsTagItem.textColor = R.color.risk_4;
        tipsTagItem.drawable = R.drawable.bg_tag_risk_4;
        holder.gvTag.addView(createTagView(tipsTagItem));

        String minAmountText = NumberFormatUtils.formatDoubleSmart(detail.initAmount) + "元起购";

        Summary.TagItem minAmountTag = new Summary.TagItem();
        minAmountTag.value = minAmountText;
        minAmountTag.textColor = R.color.risk_4;
        minAmountTag.drawable = R.drawable.bg_tag_risk_4;
        holder.gvTag.addView(createTagView(minAmountTag));

        Summary.TagItem tagItem = buildRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItem));

        // The route is given planCode, so a tap opens the portfolio's code through the same fund
        // route.
        bindFundClick(detail.planCode, holder.itemView);
    }

    /**
     * Second portfolio row: the same fields as the row above plus a manager block with name,
     * description and avatar.
     */
    private void bindDvzhItem(DvzhHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        holder.gvTag.removeAllViews();
        boolean hasValue = !NumberFormatUtils.isEmptyString(detail.recomDesc);

        if (hasValue) {
            holder.tvDesc.setText("组合简介：" + detail.recomDesc);
            holder.tvDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }
        holder.tvName.setText(detail.planName);
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRate.setText(FundViewUtils.createPercentSpan(detail.yield + "%", 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);
        holder.tvVName.setText(detail.managerName);
        holder.tvVDesc.setText(detail.managerDesc);
        // The avatar is loaded with the loader's default options rather than imageOptions, into a
        // SimpleDraweeView used here as a plain ImageView target.
        ImageLoader.getInstance().displayImage(detail.managerImg, holder.ivAvator);

        String minAmountText = NumberFormatUtils.formatDoubleSmart(detail.initAmount) + "元起购";

        Summary.TagItem minAmountTag = new Summary.TagItem();
        minAmountTag.value = minAmountText;
        minAmountTag.textColor = R.color.risk_4;
        minAmountTag.drawable = R.drawable.bg_tag_risk_4;
        holder.gvTag.addView(createTagView(minAmountTag));

        Summary.TagItem tagItem = buildRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItem));

        bindFundClick(detail.planCode, holder.itemView);
    }

    /**
     * Shows one tab per sub-category. Each tab's page is a vertical RecyclerView run by a new
     * TopicDynamicAdapter over that sub-category's items, so sub-categories can hold any item
     * type, including further categories.
     */
    private void bindCategory(final CategoryHolder holder, TopicsDynamicRsp.Item item) {
        // Pages and header are built on the first bind of a holder to an item. Once flContainer has
        // a child, later binds of the same holder to the same item return here and leave the header
        // and pages as they are.
        if (holder.flContainer.getChildCount() > 0 && holder.flContainer.getTag() == item) {
            return;
        }
        // Reaching here means the holder is new, is empty, or last showed another item. The old
        // header is removed and the pager's listeners are cleared, so a listener tied to a
        // discarded header stops firing.
        holder.flContainer.removeAllViews();
        holder.vpCategory.clearOnPageChangeListeners();
        // The tag is compared by reference in the check above, so an equal but distinct Item
        // object still rebuilds the pages.
        holder.flContainer.setTag(item);

        // titles and views share indexes: title i names page i. An empty items list gives no tabs
        // and a pager count of 0.
        String[] titles = new String[item.items.size()];
        final View[] views = new View[item.items.size()];
        for (int i = 0; i < item.items.size(); i++) {
            TopicsDynamicRsp.Item subCategory = item.items.get(i);
            titles[i] = subCategory.name;

            // Every page is built now, at bind time, so a category with many sub-categories builds
            // all of its lists up front.
            RecyclerView rvList = new RecyclerView(windowController.getHostActivity());
            rvList.setLayoutManager(new LinearLayoutManager(windowController.getHostActivity(), LinearLayoutManager.VERTICAL, false));
            TopicDynamicAdapter topicDynamicAdapter = new TopicDynamicAdapter(windowController);
            rvList.setAdapter(topicDynamicAdapter);
            topicDynamicAdapter.setItems(subCategory.items);

            views[i] = rvList;
        }

        // Tab clicks move the pager, and the page listener added below moves the header selection
        // when the page changes, keeping the two in step in both directions.
        final CommonStickHeader header = new CommonStickHeader.Builder(windowController.getHostActivity())
                .setTitles(titles)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setTabClickListener(new CommonStickHeader.TabClickListener() {
                    @Override
                    public void onTabClick(int position) {
                        holder.vpCategory.setCurrentItem(position);
                    }
                })
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .build();
        // The header fills the container width and wraps its own height.
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.flContainer.addView(header);


        // Pages are the prebuilt views rather than built on demand: instantiateItem returns
        // views[position] itself, which is why isViewFromObject compares by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = instantiatePage(container, position);
                return view;
            }

            public View instantiatePage(ViewGroup container, int position) {
                //实例化界面方法
                View view = views[position];
                // The same view object comes back each time a page is recreated, so it is added
                // only when it is not already a child of this container.
                if (view.getParent() != container) {
                    container.addView(view);
                }
                return views[position];
            }

            @Override
            public int getCount() {
                return views.length;
            }

            // This only detaches the page. The view stays in the views array with its adapter, and
            // instantiateItem can attach it again.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views[position]);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        // A new adapter replaces the previous one on each rebuild.
        holder.vpCategory.setAdapter(pagerAdapter);
        holder.vpCategory.setCurrentItem(0);//指定ViewPager加载完成显示第几页
        // Added after setCurrentItem(0), so the initial page selection does not pass through this
        // listener.
        holder.vpCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (header != null) {
                    header.setSelect(position);//选中header对应的position
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Banner image row with no click action. A row without a detail returns early and keeps
     * whatever image the holder last showed.
     */
    private void bindImgItem(ImgHolder holder, final TopicsDynamicRsp.Item item) {
        final TopicsDynamicRsp.Item.Item_ detail = item.item;
        if (detail == null) {
            return;
        }

        // Replaces the global default listener the same way bindImgLinkItem does.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.setDefaultLoadingListener(new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        imageLoader.displayImage(detail.imgUrl, holder.ivImg, imageOptions);
    }

    /**
     * Builds a new FundItemAdapter from item.items on every bind and hands it to the embedded
     * ListView.
     */
    private void bindFundListItem(final FundListHolder holder, final TopicsDynamicRsp.Item item) {
        FundItemAdapter adapter = new FundItemAdapter();
        adapter.addItems(item.items);

        // The click maps the ListView position straight back to item.items. It relies on the inner
        // adapter listing the items in the order it received them.
        holder.listFund.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FundRouter.routeWithSource(windowController, "", item.items.get(position).fdCode, "");
            }
        });

        holder.listFund.setAdapter(adapter);

        // The column label comes from the first child's yieldName. An empty items list throws
        // here, after the adapter is already set, and onBindViewHolder logs the exception.
        holder.tvValueDesc.setText(item.items.get(0).yieldName);
    }

    /**
     * Money fund version of the fund list row: a fresh adapter and a position-to-item click on
     * each bind, with no column label.
     */
    private void bindHbListItem(HbListHolder holder, final TopicsDynamicRsp.Item item) {
        HbItemAdapter adapter = new HbItemAdapter();
        adapter.addItems(item.items);
        holder.listHb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FundRouter.routeWithSource(windowController, "", item.items.get(position).fdCode, "");
            }
        });
        holder.listHb.setAdapter(adapter);

    }

    /**
     * Index fund row: intro, fee and type-risk chips like the ordinary fund row, plus a second
     * figure from diffYield with its caption.
     */
    private void bindZsjjItem(ZsjjHolder holder, TopicsDynamicRsp.Item item) {
        TopicsDynamicRsp.Item.Item_ detail = item.item;

        boolean hasValue = !NumberFormatUtils.isEmptyString(detail.recomDesc);
        if (hasValue) {
            holder.tvDesc.setText("组合简介：" + detail.recomDesc);
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.vDescDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
            holder.vDescDivider.setVisibility(View.GONE);
        }
        holder.gvTag.removeAllViews();

        holder.tvName.setText(detail.fdName);
        holder.ivCoupon.setVisibility(detail.hasCoupon ? View.VISIBLE : View.INVISIBLE);
        if (Double.valueOf(detail.yield) > 0) {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRate.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRate.setText(FundViewUtils.createPercentSpan(detail.yield + "%", 0.5f));
        holder.tvRateDesc.setText(detail.yieldName);
        String tag = 0 == detail.rate ? "免申购费" : "费率" + NumberFormatUtils.formatDoubleSmart(detail.rateDiscount * 10) + "折";

        Summary.TagItem tagItem = new Summary.TagItem();
        tagItem.drawable = R.drawable.bg_tag_risk_4;
        tagItem.textColor = R.color.risk_4;
        tagItem.value = tag;
        // Same fee chip rule as the ordinary fund row.
        if (1 > detail.rateDiscount) {
            holder.gvTag.addView(createTagView(tagItem));
        }

        Summary.TagItem tagItemRisk = buildTypeRiskTag(detail);
        holder.gvTag.addView(createTagView(tagItemRisk));

        // diffYield is compared as a number directly, with the same above-zero colour rule as the
        // yield.
        if (detail.diffYield > 0) {
            holder.tvRecentYearExtGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else {
            holder.tvRecentYearExtGain.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
        holder.tvRecentYearExtGain.setText(FundViewUtils.createPercentSpan(detail.diffYield + "%", 0.5f));
        holder.tvRecentYearExtGainDesc.setText(detail.diffYieldName);

        bindFundClick(detail.fdCode, holder.itemView);
    }

    /**
     * The enum ordinal doubles as the view type and matches the ordinals compared in
     * onCreateViewHolder. Reordering the enum changes the numbers but keeps both sides consistent.
     */
    @Override
    public int getItemViewType(int position) {
        final TopicsDynamicRsp.Item item = items.get(position);

        return item.type.ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates one chip with no parent, sets its text, resolves textColor as a colour resource and
     * uses drawable as the background resource; the caller adds the chip to the tag row.
     */
    private View createTagView(Summary.TagItem tagItem) {
        View view = ViewInflater.inflate(R.layout.item_fund_tag, null, false);
        TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
        tvTag.setText(tagItem.value);
        tvTag.setTextColor(ResourceUtil.getColor(tagItem.textColor));
        tvTag.setBackgroundResource(tagItem.drawable);
        return view;
    }

    /**
     * Risk chip for the portfolio and broker rows. The text comes from RiskLevels.riskLevelTexts
     * for riskLevel, and levels 1 to 5 pick the matching risk colour and background. Any other
     * level sets neither, so both keep the values new TagItem() gave them.
     */
    private Summary.TagItem buildRiskTag(TopicsDynamicRsp.Item.Item_ item) {
        Summary.TagItem tagItem = new Summary.TagItem();
        String riskTag = RiskLevels.riskLevelTexts.get(item.riskLevel);

        tagItem.value = riskTag;
        switch (item.riskLevel) {
            case 1:
                tagItem.textColor = R.color.risk_1;
                tagItem.drawable = R.drawable.bg_tag_risk_1;
                break;
            case 2:
                tagItem.textColor = R.color.risk_2;
                tagItem.drawable = R.drawable.bg_tag_risk_2;
                break;
            case 3:
                tagItem.textColor = R.color.risk_3;
                tagItem.drawable = R.drawable.bg_tag_risk_3;
                break;
            case 4:
                tagItem.textColor = R.color.risk_4;
                tagItem.drawable = R.drawable.bg_tag_risk_4;
                break;
            case 5:
                tagItem.textColor = R.color.risk_5;
                tagItem.drawable = R.drawable.bg_tag_risk_5;
                break;
        }

        return tagItem;
    }

    /**
     * Risk chip prefixed by the fund type: when fdType gives a non-empty FUNDTYPE description D
     * and the level text is R, the value is "D · R". Colour and background follow the same 1 to 5
     * mapping as buildRiskTag.
     */
    private Summary.TagItem buildTypeRiskTag(TopicsDynamicRsp.Item.Item_ item) {
        Summary.TagItem tagItem = new Summary.TagItem();

        String fsrTypeStr = null;
        // FUNDTYPE.getType is consulted only for a non-empty fdType; otherwise fsrTypeStr stays
        // null.
        if (!NumberFormatUtils.isEmptyString(item.fdType)) {
            FUNDTYPE fundType = FUNDTYPE.getType(item.fdType);
            fsrTypeStr = fundType.getDesc();
        }

        String riskTag = RiskLevels.riskLevelTexts.get(item.riskLevel);

        tagItem.value = (NumberFormatUtils.isEmptyString(fsrTypeStr) ? "" : (fsrTypeStr + " · ")) + riskTag;
        switch (item.riskLevel) {
            case 1:
                tagItem.textColor = R.color.risk_1;
                tagItem.drawable = R.drawable.bg_tag_risk_1;
                break;
            case 2:
                tagItem.textColor = R.color.risk_2;
                tagItem.drawable = R.drawable.bg_tag_risk_2;
                break;
            case 3:
                tagItem.textColor = R.color.risk_3;
                tagItem.drawable = R.drawable.bg_tag_risk_3;
                break;
            case 4:
                tagItem.textColor = R.color.risk_4;
                tagItem.drawable = R.drawable.bg_tag_risk_4;
                break;
            case 5:
                tagItem.textColor = R.color.risk_5;
                tagItem.drawable = R.drawable.bg_tag_risk_5;
                break;
        }

        return tagItem;
    }

    /**
     * Row holding a ListView of money fund items whose adapter is replaced on each bind.
     */
    private static class HbListHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the inherited itemView, and binds that read holder.itemView reach
         * this field; the other holders follow the same pattern.
         */
        private final View itemView;
        ListView listHb;

        HbListHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            listHb = (ListView) itemView.findViewById(R.id.lv_hb);
        }
    }

    /**
     * Row holding a ListView of funds plus a label for the value column.
     */
    private static class FundListHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ListView listFund;
        TextView tvValueDesc;

        FundListHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            listFund = (ListView) itemView.findViewById(R.id.lv_fund);
            tvValueDesc = (TextView) itemView.findViewById(R.id.tv_value_desc);
        }
    }

    /**
     * Clickable image row: ivImg receives both the image and the link click.
     */
    private static class ImgLinkHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivImg;

        ImgLinkHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    /**
     * Index fund row views; the two extra-gain views hold diffYield and its caption.
     */
    private static class ZsjjHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvRate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvDesc;
        View vDescDivider;
        TextView tvRecentYearExtGain;
        TextView tvRecentYearExtGainDesc;

        ZsjjHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            vDescDivider = itemView.findViewById(R.id.v_desc_devider);
            tvRecentYearExtGain = (TextView) itemView.findViewById(R.id.tv_recent_year_ext_gain);
            tvRecentYearExtGainDesc = (TextView) itemView.findViewById(R.id.tv_recent_year_ext_gain_desc);
        }
    }

    /**
     * New-issue fund row views: tvStatue shows the sale status and tvExpireDate the coloured end
     * date.
     */
    private static class XfjjHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvManager;
        TextView tvExpireDate;
        LinearLayout gvTag;
        TextView tvDesc;
        View vDescDivider;
        TextView tvStatue;

        XfjjHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvManager = (TextView) itemView.findViewById(R.id.tv_manager);
            tvExpireDate = (TextView) itemView.findViewById(R.id.tv_expire_date);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            vDescDivider = itemView.findViewById(R.id.v_desc_devider);
            tvStatue = (TextView) itemView.findViewById(R.id.tv_statue);
        }
    }

    /**
     * Broker product row views; vCover and ivCover form the sold-out overlay and are always shown
     * or hidden together.
     */
    private static class QslcHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvRate;
        TextView tvExpireDate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvCloseDate;
        TextView tvBalance;
        ImageView ivCover;
        View vCover;

        QslcHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvExpireDate = (TextView) itemView.findViewById(R.id.tv_expire_date);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvCloseDate = (TextView) itemView.findViewById(R.id.tv_close_date);
            tvBalance = (TextView) itemView.findViewById(R.id.tv_balance);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            vCover = itemView.findViewById(R.id.v_cover);
        }
    }

    /**
     * Ordinary fund row views: the same set as the index fund row without the extra-gain pair.
     */
    private static class PtjjHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvRate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvDesc;
        View vDescDivider;

        PtjjHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            vDescDivider = itemView.findViewById(R.id.v_desc_devider);
        }
    }

    /**
     * Wealth fund row views; tvIncome and tvCloseDate take annualGain and closeDays.
     */
    private static class LcjjHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvRate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvIncome;
        TextView tvCloseDate;

        LcjjHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvIncome = (TextView) itemView.findViewById(R.id.tv_income);
            tvCloseDate = (TextView) itemView.findViewById(R.id.tv_close_date);
        }
    }

    /**
     * Money fund row views: the wealth fund set without tvCloseDate.
     */
    private static class HbjjHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvRate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvIncome;

        HbjjHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvIncome = (TextView) itemView.findViewById(R.id.tv_income);
        }
    }

    /**
     * Portfolio row views with a manager block of ivAvator, tvVName and tvVDesc, and no intro
     * divider.
     */
    private static class DvzhHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        SimpleDraweeView ivAvator;
        TextView tvName;
        TextView tvRate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvDesc;
        TextView tvVDesc;
        TextView tvVName;

        DvzhHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            ivAvator = (SimpleDraweeView) itemView.findViewById(R.id.iv_avator);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvVDesc = (TextView) itemView.findViewById(R.id.tv_v_desc);
            tvVName = (TextView) itemView.findViewById(R.id.tv_v_name);
        }
    }

    /**
     * Portfolio row views without the manager block.
     */
    private static class DjzhHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivCoupon;
        TextView tvName;
        TextView tvRate;
        TextView tvRateDesc;
        LinearLayout gvTag;
        TextView tvDesc;

        DjzhHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivCoupon = (ImageView) itemView.findViewById(R.id.iv_coupon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRate = (TextView) itemView.findViewById(R.id.tv_rate);
            tvRateDesc = (TextView) itemView.findViewById(R.id.tv_rate_desc);
            gvTag = (LinearLayout) itemView.findViewById(R.id.gv_tag);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Row for CATEGORY items. flContainer holds the title header and vpCategory holds the pages;
     * bindCategory fills both only once per bound item.
     */
    private static class CategoryHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        FrameLayout flContainer;
        /**
         * Its adapter and page listener are replaced each time bindCategory rebuilds the row.
         */
        FitContentViewPager vpCategory;

        CategoryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            flContainer = (FrameLayout) itemView.findViewById(R.id.fl_container);
            vpCategory = (FitContentViewPager) itemView.findViewById(R.id.vp_category);
        }
    }

    /**
     * Banner image row where only the image is bound.
     */
    private static class ImgHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        ImageView ivImg;

        ImgHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
