/*
 * Fills a fund detail header from a PeDetailRsp response. createView inflates the header layout
 * into the parent and wraps the parent in a ZgHeaderHolder, whose constructor looks up each
 * TextView by id. bindView then writes the response's fields into those views through the stored
 * holder field `view`, not through its holder parameter. It shows the rate as a signed percentage,
 * along with the net value, purchase amount, end date, risk rating and remaining amount.
 */
package com.sollenex.fund.quoation.detail.zg;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.quoation.detail.widget.DetailViewHolder;
import com.sollenex.fund.quoation.detail.widget.DetailWidget;
import com.rensara.framework.log.debug.LogManager;

import java.math.BigDecimal;

public class ZgHeaderAdapter extends DetailWidget<ZgHeaderAdapter.ZgHeaderHolder> {



    public ZgHeaderAdapter(ViewGroup parent) {
        super(parent);

    }

    @Override
    public void createView(ViewGroup parent) {
        // The layout is inflated into parent first, so that the holder built from parent can find
        // the header's TextViews by id.
        ViewInflater.inflate(R.layout.layout_zg_detail_header,parent);
        view=new ZgHeaderHolder(parent);

    }

    @Override
    public void bindView(ZgHeaderHolder view, Object data) {
        // Null data, or data of any other type, leaves every view as it was.
        if(data!=null && data instanceof PeDetailRsp){
            PeDetailRsp rsp=(PeDetailRsp) data;
            if(rsp.rateType.equalsIgnoreCase("0") || rsp.rateType.equalsIgnoreCase("2") ){
                this.view.recentYearView.setText("");
            }else{
                this.view.recentYearView.setText("");
            }
            if(rsp.rate!=null){
                // The rate is scaled to a percentage and rounded half-even to four decimals; for
                // example, a rate of 0.0512 gives 5.12. When rate is null, the gain view keeps its
                // earlier text.
                Double nav = new BigDecimal(rsp.rate * 100.0)
                        .setScale(4, BigDecimal.ROUND_HALF_EVEN).doubleValue();
                FundViewUtils.setSignedPercentSpans(this.view.rootView.getContext(),
                        this.view.recentYearGainView, nav, 1f,0.5f);
            }

            this.view.navNumView.setText(String.format("",rsp.netValue));
            this.view.startAmountView.setText(rsp.purchaseAmount);
            if(FundStringUtil.isEmpty(rsp.endDate)){
                this.view.navView.setText("");
            }else{
                try{
                    // endDate is parsed to milliseconds and then reformatted with the month-day
                    // pattern. If parsing fails, the error is logged and navView keeps its earlier
                    // text.
                    String endDate= DateUtils.formatMillis(DateUtils.parseDateMillis(rsp.endDate),DateUtils.monthDayPattern);
                    this.view.navView.setText(""+endDate+")");
                }catch (Exception e){
                    LogManager.instance.error(e,true);
                }
            }
            this.view.riskLevelView.setText(rsp.riskRating);
            // The remaining amount goes through FundStringUtil.formatNumber before it is shown.
            this.view.surplusAmountView.setText(""+ FundStringUtil.formatNumber(rsp.remaining)+"");
        }
    }


    /**
     * An inner class, so each holder belongs to one ZgHeaderAdapter instance.
     */
    public class ZgHeaderHolder extends DetailViewHolder{

        TextView recentYearView;
        TextView recentYearGainView;
        TextView navNumView;
        TextView startAmountView;
        TextView navView;
        TextView riskLevelView;
        TextView surplusAmountView;

        public ZgHeaderHolder(View view) {
            super(view);
            recentYearView=(TextView) view.findViewById(R.id.tv_recent_year);
            recentYearGainView=(TextView) view.findViewById(R.id.tv_recent_year_gain);
            navNumView=(TextView) view.findViewById(R.id.tv_nav_num);
            startAmountView=(TextView) view.findViewById(R.id.tv_start_amount_num);
            navView=(TextView) view.findViewById(R.id.tv_nav);
            riskLevelView=(TextView)view.findViewById(R.id.tv_risk_level);
            surplusAmountView=(TextView) view.findViewById(R.id.tv_surplus_amount);

        }
    }

}
