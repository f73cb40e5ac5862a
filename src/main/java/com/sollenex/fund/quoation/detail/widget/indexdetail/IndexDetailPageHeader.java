/*
 * Fills the index detail header with quote figures and an optional introduction. setPage must
 * precede setData: setData stores the code and, once a page is set, asks it to load extra data,
 * while showDetail writes every field from an IndexDetail in one pass. The introduction section
 * and a bottom spacer are shown alternately, so only one of them takes space.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.fund.IndexDetail;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.index.IndexDetailPage;

public class IndexDetailPageHeader extends ConstraintLayout implements PageBinder<IndexDetailPage, String> {
    private IndexDetailPage page;
    private String data;
    private TextView currentView;
    private TextView chgView;
    private TextView percentView;
    private TextView highView;
    private TextView lowView;
    private TextView openView;
    private TextView lastCloseView;
    private TextView volumeView;
    private TextView amountView;
    private TextView introView;
    /**
     * The group toggles the introduction views together; bottomMarginView appears only when they
     * are hidden.
     */
    private Group introGroup;
    private View bottomMarginView;

    public IndexDetailPageHeader(Context context) {
        super(context);
        initView();
    }

    public IndexDetailPageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexDetailPageHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_detail_header, this, true);
        findViews();
    }

    /**
     * Looks up the header's views once after inflation; the two background images are pushed to a
     * negative translationZ so they draw beneath siblings at default elevation.
     */
    private void findViews() {
        currentView = findViewById(R.id.current);
        chgView = findViewById(R.id.chg);
        percentView = findViewById(R.id.percent);
        highView = findViewById(R.id.high);
        lowView = findViewById(R.id.low);
        openView = findViewById(R.id.open);
        lastCloseView = findViewById(R.id.last_close);
        volumeView = findViewById(R.id.volume);
        amountView = findViewById(R.id.amount);
        introView = findViewById(R.id.introduction_text);
        introGroup = findViewById(R.id.introduction_group);
        bottomMarginView = findViewById(R.id.bottom_margin_view_if_gone);
        ((ImageView)findViewById(R.id.back_1)).setTranslationZ(-0.5f);
        ((ImageView)findViewById(R.id.back_2)).setTranslationZ(-0.5f);
    }

    @Override
    public void setData(String data) {
        this.data = data;
        // Without a page, the code is only stored; a later setPage does not trigger the load.
        if (page != null){
            page.loadExtra(data);
        }
    }

    @Override
    public void setPage(IndexDetailPage page) {
        this.page = page;
    }

    /**
     * Current value and change are built with the percent passed along, while high, low, open and
     * last close use the default amount format.
     */
    public void showDetail(IndexDetail data) {
        currentView.setText(FundStringUtil.buildColoredAmount(data.getCurrent(), true, data.getPercent()));
        chgView.setText(FundStringUtil.buildColoredAmountWithSign(data.getChg(), true, data.getPercent(), true));
        FundViewUtils.setPercentText(percentView, data.getPercent());
        highView.setText(FundStringUtil.buildDefaultAmount(data.getHigh()));
        lowView.setText(FundStringUtil.buildDefaultAmount(data.getLow()));
        openView.setText(FundStringUtil.buildDefaultAmount(data.getOpen()));
        lastCloseView.setText(FundStringUtil.buildDefaultAmount(data.getLast_close()));
        // Volume and amount are shown in compact form, volume with the unit character appended; a
        // null value shows "--".
        volumeView.setText(data.getVolume() != null ? NumberFormatUtils.formatCompactNumber(data.getVolume().doubleValue()) + "手" : "--");
        amountView.setText(data.getAmount() != null ? NumberFormatUtils.formatCompactNumber(data.getAmount().doubleValue()) : "--");
        introView.setText(data.getDesc());
        // An empty or null description hides the introduction group and shows the bottom spacer
        // instead; otherwise the reverse, so exactly one of the two is visible.
        if (TextUtils.isEmpty(data.getDesc())){
            introGroup.setVisibility(GONE);
            bottomMarginView.setVisibility(VISIBLE);
        }else {
            introGroup.setVisibility(VISIBLE);
            bottomMarginView.setVisibility(GONE);
        }
    }
}
