/*
 * Builds the bottom action area of a holding page from the holding_bottom layout and forwards taps
 * on its rows to a single HoldingBottomListener. applyFundType picks which rows to show for a
 * product type string. setDividendsWay fills in the dividend row's text and stores the raw way
 * code as that row's tag, and the dividend click later hands that tag back to the listener. Every
 * click handler reads the callback field at tap time, so setCallback may be called before or after
 * the other setters. While no callback is set, taps do nothing.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ViewInflater;

public class HoldingBottom extends LinearLayout{
    View tradeDetailView;//交易明细部分
    View dividendsWayView;//分红方式部分
    TextView dividendsWayText;//分红方式文字
    View dividendsArrowView;
    LinearLayout peSupplementView;//补录合同
    LinearLayout peContractsView;//查看合同
    LinearLayout peFieldsView;//查看字段
    LinearLayout questionView;//常见问题
    /**
     * Read by every click handler when a tap happens; while it is null, taps are ignored.
     */
    HoldingBottomListener callback;

    String fundType;

    public HoldingBottom(Context context) {
        super(context);
        initView();
    }

    public HoldingBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoldingBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from each constructor after super(), so the child views exist as soon as the object is
     * built. The peClickListener field is already assigned here because field initializers run
     * before the rest of the constructor body.
     */
    void initView(){
        ViewInflater.inflate(R.layout.holding_bottom,this);
        setOrientation(LinearLayout.VERTICAL);
        dividendsWayText = (TextView) findViewById(R.id.holding_dividends_way_text);
        dividendsWayView = findViewById(R.id.holding_dividends_way);
        tradeDetailView = findViewById(R.id.holding_trade_detail);
        dividendsArrowView = findViewById(R.id.holding_dividends_arrow);
        peSupplementView = findViewById(R.id.ll_pe_supplement);
        peContractsView = findViewById(R.id.ll_pe_contracts);
        peFieldsView = findViewById(R.id.ll_pe_fields);
        questionView = findViewById(R.id.ll_question);
        peSupplementView.setOnClickListener(peClickListener);
        peContractsView.setOnClickListener(peClickListener);
        peFieldsView.setOnClickListener(peClickListener);
        dividendsWayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    // Passes the way code stored by setDividendsWay. Before that call the tag is
                    // null, and the cast requires the tag to be a String.
                    callback.onDividendsWayClick((String) dividendsWayView.getTag());
                }
            }
        });
        tradeDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.onTradeDetailClick();
                }
            }
        });
        questionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.onQuestionClick();
                }
            }
        });
    }

    /**
     * Shared by the three pe rows, which it tells apart by view id. A new row using this listener
     * needs its id added to this chain.
     */
    View.OnClickListener peClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback == null)
                return;
            int id = v.getId();
            if (id == R.id.ll_pe_contracts) {
                callback.onPeContractsClick();
            } else if (id == R.id.ll_pe_fields) {
                callback.onPeFieldsClick();
            } else if (id == R.id.ll_pe_supplement) {
                callback.onSupplementClick();
            }
        }
    };

    /**
     * Same as applyFundType with an empty proNum.
     */
    public void setFundType(String fundType) {
        applyFundType(fundType,"");
    }

    /**
     * fundType must not be null, since switching on a null String throws NullPointerException. An
     * unknown type matches no case and changes nothing. The show methods only make views visible
     * (fiscal also hides the dividend row), so rows they don't name keep the visibility set by the
     * layout or by an earlier call.
     */
    public void applyFundType( String fundType,String proNum) {
        this.fundType = fundType;
        switch (this.fundType) {
            case "fund": {
                showFundLayout();
                break;
            }
            case "plan": {
                showPlanLayout();
                break;
            }
            case "licai": {
                showLicaiLayout();
                break;
            }
            case "xjb": {
                showXjbLayout();
                break;
            }
            case "mf": {
                showMfLayout();
                break;
            }
            case "fiscal": {
                showFiscalLayout();
                break;
            }
            case "pf":
            {
                showPfLayout();
            }
            case "pbf": {
                showPbfLayout();
                break;
            }
        }
    }

    private void showPfLayout() {
        setVisibility(VISIBLE);
        peContractsView.setVisibility(VISIBLE);
        peFieldsView.setVisibility(VISIBLE);
        questionView.setVisibility(VISIBLE);
    }

    /**
     * Sets the supplement row first and then calls showPfLayout, so any call also makes this view
     * and the contracts, fields and question rows visible.
     */
    public void setSupplementVisible(boolean suppleVisible) {
        peSupplementView.setVisibility(suppleVisible?VISIBLE:GONE);
        showPfLayout();
        invalidate();
    }

    /**
     * Makes the same views visible as showPfLayout.
     */
    private void showPbfLayout() {
        setVisibility(VISIBLE);
        peContractsView.setVisibility(VISIBLE);
        peFieldsView.setVisibility(VISIBLE);
        questionView.setVisibility(VISIBLE);
    }

    /**
     * 公募基金持仓查看常见问题
     */
    void showMfLayout() {
        setVisibility(VISIBLE);
        questionView.setVisibility(VISIBLE);
    }

    /**
     * 隐藏分红方式
     */
    void showFiscalLayout() {
        // Hides only the dividend row; the trade detail and pe rows keep their current visibility.
        setVisibility(VISIBLE);
        dividendsWayView.setVisibility(GONE);
        questionView.setVisibility(VISIBLE);
    }

    void showXjbLayout() {

    }

    /**
     * 交易明细/常见问题
     */
    void showLicaiLayout() {
        setVisibility(VISIBLE);
        tradeDetailView.setVisibility(VISIBLE);
        questionView.setVisibility(VISIBLE);
    }

    void showPlanLayout() {
    }

    void showFundLayout() {
        setVisibility(VISIBLE);
        dividendsWayView.setVisibility(VISIBLE);
        questionView.setVisibility(VISIBLE);
    }

    public void setCallback(HoldingBottomListener callback) {
        this.callback = callback;
    }

    /**
     * fenhongType 4 shows the not-supported text, hides the arrow and leaves the tag unchanged.
     * Otherwise the arrow is shown and way becomes the tag. Codes 0 to 3, compared ignoring case,
     * map to reinvest, cash, reinvest pending and cash pending; for example, way "3" shows
     * 现金分红(确认中). Any other way keeps the previous text.
     */
    public void setDividendsWay(int fenhongType,String way) {
         if (fenhongType == 4){
             dividendsWayText.setText("该基金暂不支持分红");
             dividendsArrowView.setVisibility(GONE);
         }else {
             dividendsArrowView.setVisibility(VISIBLE);
             dividendsWayView.setTag(way);
             if ("0".equalsIgnoreCase(way)){
                 dividendsWayText.setText("红利再投资");
             }else if ("1".equalsIgnoreCase(way)){
                 dividendsWayText.setText("现金分红");
             }else if ("2".equalsIgnoreCase(way)){
                 dividendsWayText.setText("红利再投资(确认中)");
             }else if ("3".equalsIgnoreCase(way)){
                 dividendsWayText.setText("现金分红(确认中)");
             }
         }
    }

    public interface HoldingBottomListener{
        void onDividendsWayClick(String way);//分红方式点击
        void onTradeDetailClick();//交易明细点击
        void onQuestionClick();
        void onSupplementClick(); //补录合同
        void onPeContractsClick();
        void onPeFieldsClick();
    }
}
