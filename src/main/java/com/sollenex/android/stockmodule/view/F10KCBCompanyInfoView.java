/*
 * Shows a company profile card with a title header, eight label/value rows and an empty
 * placeholder that replaces the content when there is nothing to show. The constructors inflate
 * the layout into this view and cache every row's views once. setStockQuote stores the quote and
 * fills the labels, and setCompanyData fills the values. Because setCompanyData falls back to the
 * empty state while no quote is stored, setStockQuote has to be called first. The brief and scope
 * rows are expandable text views that toggle on click.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.KCBF10CompanyInfo;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

/**
 * 科创板公司概况
 */
public class F10KCBCompanyInfoView extends LinearLayout {
    private Context context;
    private TabTitleView titleView;
    private TextView companyName;
    private TextView companyNameTitle;
    private TextView companyAddress;
    private TextView companyAddressTitle;
    private TextView companyDate;
    private TextView companyDateTitle;
    private TextView companyChairman;
    private TextView companyChairmanTitle;
    private TextView legalRepresentative;
    private TextView legalRepresentativeTitle;
    private ExpandableTextView companyBrief;
    private TextView companyBriefTitle;
    private TextView mainBusiness;
    private TextView mainBusinessTitle;
    private ExpandableTextView businessScope;
    private TextView businessScopeTitle;
    private View emptyView;
    private LinearLayout contentLayout;
    private StockQuote stockQuote;

    /**
     * Row labels in the order bindTitles writes them: index 0 is the name row and index 7 is the
     * scope row.
     */
    private String [] labels = new String[]{
            "公司名称","注册地址","成立日期","董事长","法人代表","公司简介","主营业务","经营范围"
    };

    public F10KCBCompanyInfoView(Context context) {
        // The shorter constructors chain down to the three-argument one, so initViews runs once
        // whichever constructor is used.
        this(context, null);
    }

    public F10KCBCompanyInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10KCBCompanyInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's contents directly to this view, so
        // the lookups below search that subtree.
        View rootView = inflate(context, R.layout.widget_f10_kcb_company_info, this);
        titleView = rootView.findViewById(R.id.company_info_title);
        contentLayout = rootView.findViewById(R.id.company_info_content); emptyView = rootView.findViewById(R.id.empty_view_for_all);
        companyName = rootView.findViewById(R.id.company_name);
        companyNameTitle = rootView.findViewById(R.id.company_name_title);
        companyAddress = rootView.findViewById(R.id.company_address);
        companyAddressTitle = rootView.findViewById(R.id.company_address_title);
        companyDate = rootView.findViewById(R.id.company_date);
        companyDateTitle = rootView.findViewById(R.id.company_date_title);
        companyChairman = rootView.findViewById(R.id.company_chairman);
        companyChairmanTitle = rootView.findViewById(R.id.company_chairman_title);
        legalRepresentative = rootView.findViewById(R.id.company_legal_res);
        legalRepresentativeTitle = rootView.findViewById(R.id.company_legal_res_title);
        companyBrief = rootView.findViewById(R.id.company_brief_info);
        companyBriefTitle = rootView.findViewById(R.id.company_brief_info_title);
        mainBusiness = rootView.findViewById(R.id.company_main_business);
        mainBusinessTitle = rootView.findViewById(R.id.company_main_business_title);
        businessScope = rootView.findViewById(R.id.company_business_content);
        businessScopeTitle = rootView.findViewById(R.id.company_business_content_title);
        // The header text is bound once here and does not depend on the data set later.
        titleView.bind("公司概况","",false,null);
    }

    public void setCompanyData(KCBF10CompanyInfo data){
        // A null quote is treated like missing data: the content is hidden, the placeholder is
        // shown, and the row values keep whatever text they had before.
        if (data == null || stockQuote == null){
            contentLayout.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            return;
        }
        contentLayout.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        // Each empty or null text field is shown as "--", so no row is left blank.
        String orgNameCn = TextUtils.isEmpty(data.getOrgNameCn())?"--":data.getOrgNameCn();
        String regAddressCn = TextUtils.isEmpty(data.getRegAddressCn())?"--":data.getRegAddressCn();
        // The established date is passed to new Date as epoch milliseconds and shown as
        // year-month-day. Only a null value gives "--".
        String established = data.getEstablishedDate()!=null? DateUtil.format(new Date(data.getEstablishedDate()),"yyyy-MM-dd"):"--";
        String chairman = TextUtils.isEmpty(data.getChairman())?"--":data.getChairman();
        String legal = TextUtils.isEmpty(data.getLegalRepresentative())?"--":data.getLegalRepresentative();
        String orgBrief = data.getOrgCnIntroduction()==null||TextUtils.isEmpty(data.getOrgCnIntroduction())?"--":data.getOrgCnIntroduction();
        String main = TextUtils.isEmpty(data.getMainOperationBusiness())?"--":data.getMainOperationBusiness();
        String business = data.getOperatingScope()==null||TextUtils.isEmpty(data.getOperatingScope())?"--":data.getOperatingScope();
        // Trimming runs after the fallback, so a "--" placeholder is trimmed too. Only the two
        // long expandable texts are trimmed.
        orgBrief = TextFormatter.trimFullWidth(orgBrief);
        business = TextFormatter.trimFullWidth(business);
        companyName.setText(orgNameCn);
        companyAddress.setText(regAddressCn);
        companyDate.setText(established);
        companyChairman.setText(chairman);
        legalRepresentative.setText(legal);
        companyBrief.setText(orgBrief);
        mainBusiness.setText(main);
        businessScope.setText(business);
        // Listeners are set on every call; each call replaces the earlier listener rather than
        // adding another one.
        companyBrief.setOnClickListener(this::onBriefClicked);
        businessScope.setOnClickListener(this::onScopeClicked);
    }

    private void onBriefClicked(View view){
        companyBrief.toggle();
    }

    private void onScopeClicked(View view){
        businessScope.toggle();
    }

    private void bindTitles(){
        // Labels are only written once a quote exists, so with no quote the title views keep the
        // layout's own text.
        if (stockQuote == null){
            return;
        }

        // The reads below use indexes 0 to 7, so the array must keep eight entries in this order.
        if (labels != null && labels.length > 0 ){
            companyNameTitle.setText(labels[0]==null?"--":labels[0]);
            companyAddressTitle.setText(labels[1]==null?"--":labels[1]);
            companyDateTitle.setText(labels[2]==null?"--":labels[2]);
            companyChairmanTitle.setText(labels[3]==null?"--":labels[3]);
            legalRepresentativeTitle.setText(labels[4]==null?"--":labels[4]);
            companyBriefTitle.setText(labels[5]==null?"--":labels[5]);
            mainBusinessTitle.setText(labels[6]==null?"--":labels[6]);
            businessScopeTitle.setText(labels[7]==null?"--":labels[7]);
        }
    }

    public void setStockQuote(StockQuote stockQuote){
        // The quote is stored before bindTitles runs, because bindTitles returns early while the
        // field is null.
        this.stockQuote = stockQuote;
        bindTitles();
    }

    public void showEmptyState(){
        // This makes the same switch as the null branch of setCompanyData, but leaves the stored
        // quote and the row texts untouched.
        contentLayout.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }
}
