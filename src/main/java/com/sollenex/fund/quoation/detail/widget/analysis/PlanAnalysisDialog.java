/*
 * Shows a bottom-anchored dialog explaining three portfolio risk metrics: maximum drawdown,
 * annualized volatility and Sharpe ratio. Each metric's term is in bold, and the dialog closes
 * when the confirm view is tapped. The constructor inflates the layout and fills the texts once,
 * and show() then places the window at the bottom at full width.
 */
package com.sollenex.fund.quoation.detail.widget.analysis;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ui.widget.dialog.BaseDialog;
import com.sollenex.fund.quoation.R;

public class PlanAnalysisDialog extends BaseDialog {

    private TextView maxDrawdownView;
    private TextView volatilityView;
    private TextView sharpeView;
    private TextView sureView;

    public PlanAnalysisDialog(Activity activity) {
        super(activity, R.style.BottomDialogStyle);
        initWindow();
    }

    public void initWindow() {
        setContentView(R.layout.dialog_plan_detail_analysis);
        // Must run after setContentView, because before that findViewById finds nothing and the
        // later setText calls would fail on null views.
        bindViews();
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        SpannableString maxDrawdownSpannableString = new SpannableString(
                "最大回撤：组合成立以来，净值走到最低点时的收益率回撤幅度的最大值。最大回撤用来描述买入产品后可能出现的最糟糕的情况。通常用来衡量该组合的抗风险能力。计算组合成立以来时间的回撤， 基准指数的时间范围与组合一致。");
        // Bolds characters 0 to 3, the four-character term before the full-width colon; the end
        // index is exclusive.
        maxDrawdownSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        maxDrawdownView.setText(maxDrawdownSpannableString);

        SpannableString volatilityRateSpannableString = new SpannableString(
                "年化波动率：代表组合资产收益率的年化波动程度。通常用来衡量该组合的风险水平。以近一年的周涨跌计算年化波动率，若组合成立时间不足半年，不具备参考价值，不展示该数据。");
        // The end index is 5 here because this term has five characters, unlike the four-character
        // terms in the other two spans.
        volatilityRateSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        volatilityView.setText(volatilityRateSpannableString);

        SpannableString sharpeSpannableString = new SpannableString(
                "夏普比率：代表每承受一单位总风险，会产生多少的超额报酬。如果夏普比率为正值，说明在近一年组合平均收益率超过了无风险利率。以近一年的组合数据计算夏普，若组合成立时间不足半年，不具备参考价值，不展示该数据。");
        sharpeSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sharpeView.setText(sharpeSpannableString);
    }

    private void bindViews() {
        maxDrawdownView = (TextView) findViewById(R.id.tv_one);
        volatilityView = (TextView) findViewById(R.id.tv_two);
        sharpeView = (TextView) findViewById(R.id.tv_thr);
        sureView = (TextView) findViewById(R.id.tv_sure);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            // Window attributes are set after super.show() and only when a window exists.
            // MATCH_PARENT width with WRAP_CONTENT height makes the sheet span the parent's width
            // and size its height to the text.
            getWindow().setWindowAnimations(com.sollenex.fund.quoation.R.style.slideBottomDialogWindowAnim);
            getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
        }
    }
}
