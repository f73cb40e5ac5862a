/*
 * Holds and fills one row of a fund list tied to an index: name, code, tag chips, a one-year
 * change, a middle metric whose label and value depend on the index type, total share, declared
 * rate and a buy action. The constructor looks up every view once and wires the explain label,
 * layout and icon to a listener fixed for the holder's lifetime. bind, called on each reuse,
 * installs a per-item listener on the whole row and the buy text. Formatting goes through shared
 * helpers, except the tracking-error value, which setPercentText builds here.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.commonui.theme2.DisplayUtils;

public class IndexDetailViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private AutoResizeTextView fundNameView;
    private TextView fundCodeView;
    private LinearLayout leftLabel,rightLabel;
    private LinearLayout midExplainLayout;
    private TextView midExplainText;
    private ImageView explainIcon;
    private CommonFlowLayout tagsLayout;

    private DINTextView oneYearReturnText;
    private DINTextView middleText;
    private DINTextView totalShareText;
    private TextView declareRateText;
    private TextView buyText;

    public IndexDetailViewHolder(View itemView,View.OnClickListener onClickListener) {
        super(itemView);
        context = itemView.getContext();
        fundNameView = itemView.findViewById(R.id.related_index_name);
        // Sets the floor for auto-shrinking, so long fund names never go below 12dp converted to
        // pixels with this view's density.
        fundNameView.setMinTextSize(DisplayUtils.dipToPx(fundNameView.getContext(),12f));
        fundCodeView = itemView.findViewById(R.id.related_index_code);
        leftLabel = itemView.findViewById(R.id.left_label);
        rightLabel = itemView.findViewById(R.id.right_label);
        midExplainLayout = itemView.findViewById(R.id.mid_explain_layout);
        midExplainText = itemView.findViewById(R.id.mid_explain_text);
        explainIcon = itemView.findViewById(R.id.explain);
        tagsLayout = itemView.findViewById(R.id.related_index_tags);

        oneYearReturnText = itemView.findViewById(R.id.related_1m_1y);
        middleText = itemView.findViewById(R.id.related_mid);
        totalShareText = itemView.findViewById(R.id.related_total_share);
        declareRateText = itemView.findViewById(R.id.declare_rate);
        buyText = itemView.findViewById(R.id.related_item_buy_text);

        // These three targets get the constructor's listener rather than the per-item one from
        // bind, so a tap on them is handled here instead of as a row click.
        midExplainLayout.setOnClickListener(onClickListener);
        midExplainText.setOnClickListener(onClickListener);
        explainIcon.setOnClickListener(onClickListener);

        // 左右标签的点击被消费，不触发整项点击
        View.OnClickListener fooListener = v -> {

        };
        leftLabel.setOnClickListener(fooListener);
        rightLabel.setOnClickListener(fooListener);
    }

    /**
     * indexType must be non-null because equalsIgnoreCase is called on it; a type matching neither
     * label leaves the middle label and value as they were before this call.
     */
    public void bind(IndexTraces.Item.FundItem fundItem, String indexType, View.OnClickListener onClickListener){
        fundNameView.setText(fundItem.getFundName());
        fundCodeView.setText(fundItem.getFundCode());
        // The passive index type labels the middle column as tracking error, and the enhanced type
        // labels it as excess return.
        if(indexType.equalsIgnoreCase("被动指数型")){
            midExplainText.setText("跟踪误差");
        }else if(indexType.equalsIgnoreCase("增强指数型")){
            midExplainText.setText("超额收益");
        }

        // Chips are rebuilt from scratch on each bind, so a reused holder never keeps the previous
        // item's tags; a null tag list leaves the row without chips.
        tagsLayout.removeAllViews();
        if(fundItem.getTags()!=null) {
            for (String tag : fundItem.getTags()) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ResourceUtil.getColor(R.color.orange));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                tv.setText(tag);
                tv.setBackgroundResource(R.drawable.rect2_fef3de);
                int hori_padding = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
                int vert_padding = ResourceUtil.getDimensionPixelSize(R.dimen.common_1dp);
                tv.setPadding(hori_padding,vert_padding,hori_padding,vert_padding);

                // MarginLayoutParams carry the 6dp gap to the right of each chip, while the
                // padding above gives 3dp horizontally and 1dp vertically.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_6dp);
                tv.setLayoutParams(lp);
                tagsLayout.addView(tv);
            }
        }

        // The trailing 1 and 0.5 are the same number-to-suffix size pair that setPercentText
        // applies to its digits and percent sign.
        FundViewUtils.setChangeText(context,oneYearReturnText,fundItem.getRelated1year(),"%",true,1.f,0.5f);
        if(indexType.equalsIgnoreCase("被动指数型")){
            setPercentText(middleText,fundItem.getTrackError());
        }else if(indexType.equalsIgnoreCase("增强指数型")){
            FundViewUtils.setChangeText(context,middleText,fundItem.getExcessEarnings(),"%",true,1.f,0.5f);
        }

        totalShareText.setText(FundStringUtil.buildScaledAmount(fundItem.getTotalShare(), 1f, 0.5f));
        declareRateText.setText(FundStringUtil.buildPercentSpannable(fundItem.getDeclareRate(),false,1.f,1.f));
        buyText.setOnClickListener(onClickListener);

        // The row click and the buy text share the same per-item listener passed in by the
        // adapter.
        itemView.setOnClickListener(onClickListener);
    }

    /**
     * Renders a Double as a two-decimal percent. Nonzero values use the primary text color,
     * exactly zero uses a second color, and null or NaN renders "--" without size spans. The
     * digits keep full size and the percent sign is drawn at half size. For example, if the
     * formatted text is 1.23%, percentPosi is 4, so characters 0..4 get scale 1 and 4..5 get scale
     * 0.5.
     */
    private void setPercentText(TextView textView, Double value){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if(value != null && !Double.isNaN(value)){
            if(value != 0){
                SpannableString spannableString = new SpannableString(FundStringUtil.formatNumberFull(value, false, true, 2) + "%");
                spannableString.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.text_level1_color)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            } else {
                SpannableString spannableString = new SpannableString(FundStringUtil.formatNumberFull(value, false, true, 2) + "%");
                spannableString.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.dj_fund_balance)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            }
            // indexOf finds the first percent sign, so the size split relies on the formatted
            // number itself containing none.
            int percentPosi = spannableStringBuilder.toString().indexOf("%");
            Logger.log("span:"+0+"/"+percentPosi+"/"+(percentPosi+1));
            spannableStringBuilder.setSpan(new RelativeSizeSpan(1.f), 0, percentPosi, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), percentPosi, percentPosi+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        } else {
            SpannableString spannableString = new SpannableString("--");
            spannableString.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.text_level1_color)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(spannableString);
        }
        textView.setText(spannableStringBuilder);
    }
}
