/*
 * A row of four period tabs (month, half year, year, all) that marks one tab as selected and
 * reports the choice to an optional listener. init inflates the layout, and bindViews looks up a
 * text, an underline and a clickable container for each tab. Each container's click calls
 * selectPeriod with its key, then passes the same key to the listener. The keys are "1m", "6m",
 * "1y" and "all". selectPeriod restyles all four tabs on every call, so only the chosen one is
 * bold with a visible underline.
 */
package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;

public class AnalyseStickHeader extends FrameLayout {

    /**
     * Each tab is a triple of text, underline and container. The container takes the click, while
     * the text and the line carry the selected look.
     */
    protected TextView monthText;
    protected View monthLine;
    protected LinearLayout monthContainer;
    protected TextView halfYearText;
    protected View halfYearLine;
    protected LinearLayout halfYearContainer;
    protected TextView yearText;
    protected View yearLine;
    protected LinearLayout yearContainer;
    protected TextView allText;
    protected View allLine;
    protected LinearLayout allContainer;

    public interface PeriodSelectListener {
        void onPeriodSelected(String sort);
    }

    /**
     * Optional. Left null, taps still restyle the tabs but report nothing.
     */
    public PeriodSelectListener listener;

    public AnalyseStickHeader(@NonNull Context context) {
        super(context);

        init();
    }

    public AnalyseStickHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AnalyseStickHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Looks up all twelve child views by id in the inflated layout. init calls it before setting
     * the click listeners, which read the container fields.
     */
    private void bindViews(View itemView) {
        monthText = itemView.findViewById(R.id.month);
        monthLine = itemView.findViewById(R.id.month_line);
        monthContainer = itemView.findViewById(R.id.month_container);
        halfYearText = itemView.findViewById(R.id.half_year);
        halfYearLine = itemView.findViewById(R.id.half_year_line);
        halfYearContainer = itemView.findViewById(R.id.half_year_container);
        yearText = itemView.findViewById(R.id.year);
        yearLine = itemView.findViewById(R.id.year_line);
        yearContainer = itemView.findViewById(R.id.year_container);
        allText = itemView.findViewById(R.id.all);
        allLine = itemView.findViewById(R.id.all_line);
        allContainer = itemView.findViewById(R.id.all_container);
    }

    /**
     * Every constructor calls this. The inflate attaches the layout to this FrameLayout, which
     * lets bindViews search this view for the children.
     */
    void init() {
        ViewInflater.inflate(R.layout.page_analyse_stick_header, this);
        bindViews(this);

        // The key given to selectPeriod and to the listener must match a case label in
        // selectPeriod. If it does not, the tap is still reported but no tab changes its look.
        monthContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod("1m");
                if (listener != null) {
                    listener.onPeriodSelected("1m");
                }
            }
        });

        halfYearContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod("6m");
                if (listener != null) {
                    listener.onPeriodSelected("6m");
                }
            }
        });

        yearContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod("1y");
                if (listener != null) {
                    listener.onPeriodSelected("1y");
                }
            }
        });

        allContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod("all");
                if (listener != null) {
                    listener.onPeriodSelected("all");
                }
            }
        });
    }

    /**
     * Sets every tab on each call, not just the old and the new one, so no earlier selection has
     * to be tracked. The chosen tab gets TabTextBold, level-1 color and a visible underline. The
     * other three get TabTextNormal, level-2 color and an INVISIBLE underline, which keeps its
     * space so the row does not shift. A key that matches no case leaves all four tabs as they
     * were.
     */
    void selectPeriod(String period) {
        switch (period) {
            case "1m":
                // The color is set after setTextAppearance because an appearance style can carry
                // its own text color. Setting the color second makes the level color win.
                monthText.setTextAppearance(getContext(), R.style.TabTextBold);
                monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                monthLine.setVisibility(View.VISIBLE);

                halfYearText.setTextAppearance(getContext(), R.style.TabTextNormal);
                halfYearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                halfYearLine.setVisibility(View.INVISIBLE);

                yearText.setTextAppearance(getContext(), R.style.TabTextNormal);
                yearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                yearLine.setVisibility(View.INVISIBLE);

                allText.setTextAppearance(getContext(), R.style.TabTextNormal);
                allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                allLine.setVisibility(View.INVISIBLE);

                break;
            // For example, "6m" makes halfYearText bold with its line shown, and leaves month,
            // year and all normal with their lines hidden.
            case "6m":
                monthText.setTextAppearance(getContext(), R.style.TabTextNormal);
                monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                monthLine.setVisibility(View.INVISIBLE);

                halfYearText.setTextAppearance(getContext(), R.style.TabTextBold);
                halfYearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                halfYearLine.setVisibility(View.VISIBLE);

                yearText.setTextAppearance(getContext(), R.style.TabTextNormal);
                yearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                yearLine.setVisibility(View.INVISIBLE);

                allText.setTextAppearance(getContext(), R.style.TabTextNormal);
                allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                allLine.setVisibility(View.INVISIBLE);

                break;
            case "1y":
                monthText.setTextAppearance(getContext(), R.style.TabTextNormal);
                monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                monthLine.setVisibility(View.INVISIBLE);

                halfYearText.setTextAppearance(getContext(), R.style.TabTextNormal);
                halfYearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                halfYearLine.setVisibility(View.INVISIBLE);

                yearText.setTextAppearance(getContext(), R.style.TabTextBold);
                yearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                yearLine.setVisibility(View.VISIBLE);

                allText.setTextAppearance(getContext(), R.style.TabTextNormal);
                allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                allLine.setVisibility(View.INVISIBLE);

                break;
            // Same pattern with the all tab as the selected one. Its three siblings get the normal
            // style, level-2 color and hidden lines.
            case "all":
                monthText.setTextAppearance(getContext(), R.style.TabTextNormal);
                monthText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                monthLine.setVisibility(View.INVISIBLE);

                halfYearText.setTextAppearance(getContext(), R.style.TabTextNormal);
                halfYearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                halfYearLine.setVisibility(View.INVISIBLE);

                yearText.setTextAppearance(getContext(), R.style.TabTextNormal);
                yearText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                yearLine.setVisibility(View.INVISIBLE);

                allText.setTextAppearance(getContext(), R.style.TabTextBold);
                allText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
                allLine.setVisibility(View.VISIBLE);
                break;
        }
    }
}
