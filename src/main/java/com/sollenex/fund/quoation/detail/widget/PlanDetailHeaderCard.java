/*
 * Renders the plan header as a banner image above an optional HTML snippet. `init` inflates the
 * layout and records the image's layout height once as the default. `setData` takes both values
 * from `opFund`: `recomDesc` drives the snippet and `bannerImg` drives the image, and either one
 * is hidden when missing. Without a banner, the image becomes invisible and shrinks to 48dp plus
 * the status bar height instead of disappearing.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

public class PlanDetailHeaderCard extends LinearLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {
    protected SimpleDraweeView headerImage;
    protected ImageView dotIcon;
    protected TextView monoContent;
    protected RelativeLayout monoLayout;
    private PlanDetailContract.PlanPageActions pageActions;
    /**
     * Captured from the inflated layout before any resizing, so it can be restored when a banner
     * reappears after being collapsed.
     */
    private int headerDefaultHeight;



    public PlanDetailHeaderCard(@NonNull Context context) {
        super(context);
        init();
    }

    public PlanDetailHeaderCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlanDetailHeaderCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewInflater.inflate(R.layout.layout_plan_detail_header, this);
        bindViews(this);
        headerDefaultHeight = headerImage.getLayoutParams().height;
        setOrientation(VERTICAL);
    }

    /**
     * Gives callers direct access to the banner image view.
     */
    public SimpleDraweeView getSdvHeader() {
        return headerImage;
    }

    private void bindViews(View includedView) {
        headerImage = (SimpleDraweeView) includedView.findViewById(R.id.sdv_header);
        dotIcon = (ImageView) includedView.findViewById(R.id.iv_dot);
        monoContent = (TextView) includedView.findViewById(R.id.tv_mono_content);
        monoLayout = (RelativeLayout) includedView.findViewById(R.id.rl_mono);
    }

    @Override
    public void setData(PlanInfo planInfo) {
        if (planInfo != null && planInfo.opFund != null && !TextUtils.isEmpty(planInfo.opFund.recomDesc)) {
            setMono(planInfo.opFund.recomDesc);
        } else {
            setMono(null);
        }
        if (planInfo != null && planInfo.opFund != null && !TextUtils.isEmpty(planInfo.opFund.bannerImg)) {
            setImgHeader(planInfo.opFund.bannerImg);
        } else {
            setImgHeader(null);
        }
    }

    private void setImgHeader(String header) {
        if (!TextUtils.isEmpty(header)) {
            // The URL is first passed through `ImageUtils.appendSizeSuffix` with the display
            // width, then parsed into a `Uri`.
            headerImage.setImageURI(Uri.parse(ImageUtils.appendSizeSuffix(header, FundViewUtils.getDefaultDisplayWidth(getContext()))));
            // Assumes the image's layout params are `LinearLayout.LayoutParams`; the height is
            // reset because an earlier call may have shrunk it.
            LinearLayout.LayoutParams layoutParams = (LayoutParams) headerImage.getLayoutParams();
            layoutParams.height = headerDefaultHeight;
            headerImage.setLayoutParams(layoutParams);
            headerImage.setVisibility(VISIBLE);
        } else {
            // `INVISIBLE` keeps the reduced height in the layout, for example 48dp converted to
            // pixels plus the status bar height.
            headerImage.setVisibility(INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) headerImage.getLayoutParams();
            layoutParams.height = ResourceUtil.dpToPx(48) + FundViewUtils.getFundStatusBarHeight();
            headerImage.setLayoutParams(layoutParams);
        }
    }

    private void setMono(String content) {
        if (TextUtils.isEmpty(content)) {
            // `GONE` collapses the snippet row entirely when there is no text.
            monoLayout.setVisibility(GONE);
        } else {
            monoLayout.setVisibility(VISIBLE);
            monoContent.setText(Html.fromHtml(content));
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions pageActions) {
        this.pageActions = pageActions;
    }
}
