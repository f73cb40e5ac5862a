/*
 * Shows a six-row company profile card for a stock in one of three markets (A-share, Hong Kong,
 * US), with row titles and values chosen by the quote's market type. setStockQuote stores the
 * quote and picks the title set. setCompanyData then fills the six value views from an
 * HSF10Company, reading different model fields per market but writing them into the same six views
 * by position. setStockQuote must be called first, because setCompanyData does nothing while the
 * quote is null. Tapping the header opens a market-specific detail screen and reports a tracking
 * event; tapping the business text expands or collapses it.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10Company;
import com.sollenex.android.stockmodule.stockdetail.F10CompanyDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.F10HKCompanyDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.F10USCompanyDetailActivity;
import com.sollenex.android.stockmodule.view.ExpandableTextView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.Date;

public class F10CompanyInfoView extends LinearLayout {
    /**
     * The three arrays are positional: index i is the title for the i-th value row, so each must
     * keep six entries in the order setCompanyData writes values, e.g. index 1 is the listing date
     * for A-shares but the chairman for Hong Kong and US.
     */
    private String[] cnLabels = {"公司名称", "上市日期", "所属区域", "企业性质", "实际控制人", "主营业务"},
            hkLabels = {"公司名称", "集团主席", "主要股东", "上市日期", "国家/地区", "主营业务"},
            usLabels = {"公司名称", "董事长", "主要股东", "上市日期", "办公地址", "公司简介"};

    private TabTitleView companyTitle;
    private TextView companyName;
    private TextView companyTime;
    private TextView companyAddress;
    private TextView companyNature;
    private TextView companyControl;
    private ExpandableTextView companyBusiness; //主营业务
    private TextView companyNameTitle;
    private TextView companyTimeTitle;
    private TextView companyAddressTitle;
    private TextView companyNatureTitle;
    private TextView companyControlTitle;
    private TextView companyBusinessTitle;

    /**
     * Set only through setStockQuote; the header click handler, updateLabels and setCompanyData
     * all read its type to choose a market branch.
     */
    private StockQuote stockQuote;
    private Context context;

    public F10CompanyInfoView(Context context) {
        this(context, null);
    }

    public F10CompanyInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CompanyInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(VERTICAL);
        initViews();
    }

    private void initViews(){
        // Inflates with this view as parent and attaches, so every lookup below searches the
        // children just added to this vertical LinearLayout.
        final View view = inflate(context, R.layout.widget_f10_company_info, this);
        companyTitle = view.findViewById(R.id.company_title);
        companyName = view.findViewById(R.id.company_name);
        companyNameTitle = view.findViewById(R.id.company_name_title);
        companyTime = view.findViewById(R.id.company_time);
        companyTimeTitle = view.findViewById(R.id.company_time_title);
        companyAddress = view.findViewById(R.id.company_address);
        companyAddressTitle = view.findViewById(R.id.company_address_title);
        companyNature = view.findViewById(R.id.company_nature);
        companyNatureTitle = view.findViewById(R.id.company_nature_title);
        companyControl = view.findViewById(R.id.company_control);
        companyControlTitle = view.findViewById(R.id.company_control_title);
        companyBusiness = view.findViewById(R.id.company_business);
        companyBusinessTitle = view.findViewById(R.id.company_business_title);
        // Binds the section header; its click handler is the only route from this card to the
        // company detail screens.
        companyTitle.bind("公司简介", "", true, new TabTitleView.ClickListener() {
            @Override
            public void onClick(View view) {
                // A click before setStockQuote is ignored; after that, a quote whose type matches
                // none of the three markets opens nothing but still reaches the tracking report
                // below.
                if (stockQuote == null) return;
                if (StockUtils.isCnStock(stockQuote.type)) {
                    F10CompanyDetailActivity.start(context, stockQuote);
                } else if (StockUtils.isUsStock(stockQuote.type)) {
                    F10USCompanyDetailActivity.start(context, stockQuote);
                } else if (StockUtils.isHkStock(stockQuote.type)) {
                    F10HKCompanyDetailActivity.start(context, stockQuote);
                }

                //add trace
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                // The event carries the header name and the quote type turned into a string by
                // concatenation, e.g. a type of 11 becomes "11".
                trackEvent.addProperty("bar_name", "公司简介");
                trackEvent.addProperty("type", stockQuote.type + "");
                EventFacade.report(trackEvent);
            }
        });
    }

    /**
     * Updates nothing unless both the company and the quote are non-null; otherwise every row is
     * overwritten, falling back to "--" for any null or empty field, and a quote type outside the
     * three markets leaves all six rows as "--". The local names follow the A-share meanings, and
     * the Hong Kong and US branches reuse them as position slots.
     */
    public void setCompanyData(HSF10Company hsf10Company){
        if (hsf10Company != null && stockQuote != null) {
            //公司名称
            String companyName = "--";
            //上市日期
            String listedDate = "--";
            //所属区域
            String provincialName = "--";
            //企业性质
            String classiName = "--";
            //实际控制人
            String actualController = "--";
            //主营业务
            String mainOperationBusiness = "--";

            if (StockUtils.isCnStock(stockQuote.type)) {
                //公司名称
                if (hsf10Company.orgNameCn != null && !TextUtils.isEmpty(hsf10Company.orgNameCn)){
                    companyName = hsf10Company.orgNameCn;
                }
                //上市日期
                if (hsf10Company.listedDate != null) {
                    // The model value goes to java.util.Date, so it is read as milliseconds since
                    // the epoch and shown as a day only, e.g. "2010-03-15".
                    listedDate = DateUtil.format(new Date(hsf10Company.listedDate), "yyyy-MM-dd");
                }
                //所属区域
                if (hsf10Company.provincialName != null && !TextUtils.isEmpty(hsf10Company.provincialName)){
                    provincialName = hsf10Company.provincialName;
                }
                //企业性质
                if (hsf10Company.classiName != null && !TextUtils.isEmpty(hsf10Company.classiName)){
                    classiName = hsf10Company.classiName;
                }
                //实际控制人
                if (hsf10Company.actualController != null && !TextUtils.isEmpty(hsf10Company.actualController)){
                    actualController = hsf10Company.actualController;
                }
                //主营业务
                if (hsf10Company.mainOperationBusiness != null && !TextUtils.isEmpty(hsf10Company.mainOperationBusiness)){
                    mainOperationBusiness = hsf10Company.mainOperationBusiness;
                }
                // Runs on the "--" fallback too, so the shown text always passes through
                // TextFormatter.trimFullWidth in this branch.
                mainOperationBusiness = TextFormatter.trimFullWidth(mainOperationBusiness);
            } else if (StockUtils.isHkStock(stockQuote.type)) {
                //公司名称
                if (hsf10Company.comcnname != null && !TextUtils.isEmpty(hsf10Company.comcnname)){
                    companyName = hsf10Company.comcnname;
                }
                //集团主席
                if (hsf10Company.chairman != null && !TextUtils.isEmpty(hsf10Company.chairman)){
                    // Slot 1 holds the chairman here, matching hkLabels[1], so it lands in the
                    // view the A-share branch uses for the listing date.
                    listedDate = hsf10Company.chairman;
                }
                //主要股东
                if (hsf10Company.mainholder != null && !TextUtils.isEmpty(hsf10Company.mainholder)){
                    provincialName = hsf10Company.mainholder;
                }
                //上市日期
                if (hsf10Company.lsdateipo != null) {
                    // The Hong Kong listing date moves to slot 3, matching hkLabels[3], and is
                    // formatted the same way as the A-share date.
                    classiName = DateUtil.format(new Date(hsf10Company.lsdateipo), "yyyy-MM-dd");
                }
                //国家/地区
                if (hsf10Company.nationName != null && !TextUtils.isEmpty(hsf10Company.nationName)){
                    actualController = hsf10Company.nationName;
                }
                //主营业务
                if (hsf10Company.mbu != null && !TextUtils.isEmpty(hsf10Company.mbu)){
                    mainOperationBusiness = hsf10Company.mbu;
                }
                mainOperationBusiness = TextFormatter.trimFullWidth(mainOperationBusiness);
            } else if (StockUtils.isUsStock(stockQuote.type)) {
                //公司名称
                if (hsf10Company.orgNameCn != null && !TextUtils.isEmpty(hsf10Company.orgNameCn)){
                    companyName = hsf10Company.orgNameCn;
                }
                //董事长
                if (hsf10Company.chairman != null && !TextUtils.isEmpty(hsf10Company.chairman)){
                    listedDate = hsf10Company.chairman;
                }
                //主要股东
                if (hsf10Company.mainholder != null && !TextUtils.isEmpty(hsf10Company.mainholder)){
                    provincialName = hsf10Company.mainholder;
                }
                //上市日期
                if (hsf10Company.listedDate != null) {
                    classiName = DateUtil.format(new Date(hsf10Company.listedDate), "yyyy-MM-dd");
                }
                //办公地址
                if (hsf10Company.officeAddressEn != null && !TextUtils.isEmpty(hsf10Company.officeAddressEn)){
                    // The US branch fills slot 4 with the English office address and slot 5 with
                    // the Chinese introduction, matching usLabels[4] and usLabels[5].
                    actualController = hsf10Company.officeAddressEn;
                }
                //公司简介
                if (hsf10Company.orgCnIntroduction != null && !TextUtils.isEmpty(hsf10Company.orgCnIntroduction)){
                    mainOperationBusiness = hsf10Company.orgCnIntroduction;
                }
                mainOperationBusiness = TextFormatter.trimFullWidth(mainOperationBusiness);
            }

            // The this. prefix is needed because the local String companyName shadows the TextView
            // field of the same name.
            this.companyName.setText(companyName);
            companyTime.setText(listedDate);
            companyAddress.setText(provincialName);
            companyNature.setText(classiName);
            companyControl.setText(actualController);
            companyBusiness.setText(mainOperationBusiness);
            //主营业务点击展开/收起
            companyBusiness.setOnClickListener(this::onBusinessClick);
        }
    }

    /**
     * Toggles the business text between expanded and collapsed; each setCompanyData call registers
     * it again, replacing the previous listener.
     */
    private void onBusinessClick(View view) {
        companyBusiness.toggle();
    }

    private void updateLabels() {
        // Without a quote the titles keep whatever the inflated layout supplied.
        if (stockQuote == null) {
            return;
        }

        // labels stays null for a market type outside the three, and the titles are then left
        // unchanged.
        String[] labels = null;
        if (StockUtils.isCnStock(stockQuote.type)) {
            labels = cnLabels;
        } else if (StockUtils.isHkStock(stockQuote.type)) {
            labels = hkLabels;
        } else if (StockUtils.isUsStock(stockQuote.type)) {
            labels = usLabels;
        }

        if (labels != null && labels.length > 0) {
            // Indexes 0 to 5 are read directly, so each label array must hold six entries; all
            // three arrays do.
            companyNameTitle.setText(labels[0] == null ? "--" : labels[0]);
            companyTimeTitle.setText(labels[1] == null ? "--" : labels[1]);
            companyAddressTitle.setText(labels[2] == null ? "--" : labels[2]);
            companyNatureTitle.setText(labels[3] == null ? "--" : labels[3]);
            companyControlTitle.setText(labels[4] == null ? "--" : labels[4]);
            companyBusinessTitle.setText(labels[5] == null ? "--" : labels[5]);
        }
    }

    /**
     * Call before setCompanyData: the quote selects the titles now and decides which model fields
     * the next setCompanyData reads.
     */
    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        updateLabels();
    }
}
