/*
 * A two-tab switch that marks either the increase or the decrease tab as selected and tells an
 * optional listener which one was tapped. Each tap first reports an analytics event through
 * EventManager, then restyles both tabs through selectTab, then passes "1" for increase or "2" for
 * decrease to the listener. selectTab can also be called on its own to set the look with no event
 * and no callback.
 */
package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.DJEvent;

public class AnalyseRankTitle extends LinearLayout {

    protected TextView increaseView;
    protected TextView decreaseView;

    public interface TabSelectListener {
        void onTabSelected(String tab);
    }

    /**
     * Optional. Each click checks it for null, so taps made before it is set still restyle the
     * tabs and report the event, but nothing else is told.
     */
    public TabSelectListener listener;

    public AnalyseRankTitle(Context context) {
        super(context);

        init();
    }

    public AnalyseRankTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnalyseRankTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors share this. It inflates the layout into this view and binds the two
     * tabs before wiring their clicks, because the click setup reads increaseView and
     * decreaseView, which are null until bindViews runs.
     */
    void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.background_white));

        ViewInflater.inflate(R.layout.page_analyse_rank_title, this);

        bindViews(this);

        increaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10401, 21));

                selectTab(true);
                if (listener != null) {
                    listener.onTabSelected("1");
                }
            }
        });

        decreaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().report(new DJEvent(10401, 22));

                selectTab(false);
                if (listener != null) {
                    listener.onTabSelected("2");
                }
            }
        });
    }

    /**
     * Restyles both tabs together so exactly one looks selected. The chosen side gets white text
     * on a main-color rounded background: the left piece for increase, the right piece for
     * decrease. The other side gets level-3 text on a white background. It changes appearance only
     * and never calls the listener.
     */
    public void selectTab(boolean isIncrease) {
        if (isIncrease) {
            increaseView.setTextColor(ResourceUtil.getColor(R.color.white));
            increaseView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_round_border_main_color_left));
            decreaseView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            decreaseView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_round_border_white_right));
        } else {
            increaseView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            increaseView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_round_border_white_left));
            decreaseView.setTextColor(ResourceUtil.getColor(R.color.white));
            decreaseView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_round_border_main_color_right));
        }
    }

    private void bindViews(View itemView) {
        increaseView = itemView.findViewById(R.id.increase);
        decreaseView = itemView.findViewById(R.id.decrease);
    }
}
