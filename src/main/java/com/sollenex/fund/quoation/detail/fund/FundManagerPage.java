/*
 * Builds the fund-manager tab of a fund detail screen: the constructor reads the fund code from
 * the arguments and inflates an empty root view, and loadData starts two independent HTTP requests
 * for that code. The manager-change history response is rendered by showHistory into headerLayout
 * through fillHistoryItems, while the manager list goes through addManagers and addManagerInfo
 * into contentLayout, each manager followed by its fund list from fillAchievements. Both fill
 * methods clear and rebuild a LinearLayout in place, show at most five rows when the list is
 * longer, and add a toggle row that calls the same method again with the opposite fold flag.
 * Returns are coloured by sign. All views built in code take windowController's host activity as
 * their Context.
 */
package com.sollenex.fund.quoation.detail.fund;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.FundManager;
import com.sollenex.fund.commonlib.model.fund.FundManagerHistoryRsp;
import com.sollenex.fund.commonlib.ui.widget.ExpandTextView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.quoation.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 基金经理
 */

public class FundManagerPage implements FundInfoPage.FundInfoTab {

    /**
     * Inflated once in the constructor and returned by getTabView; it stays empty until loadData
     * fills headerLayout and contentLayout.
     */
    View rootView;
    /**
     * contentLayout gets one block per manager from addManagers, and headerLayout gets the history
     * table from showHistory; both are found in initViews, so they are null until the constructor
     * has run it.
     */
    LinearLayout contentLayout,
            headerLayout;
    /**
     * Read from the "key_fd_code" argument and sent unchanged to both the history and the manager
     * requests.
     */
    String fundCode;
    /**
     * Used to register each HTTP subscriber through addSubscription; its mWindowController is
     * copied into windowController.
     */
    private final FunctionPage functionPage;
    private Bundle args;
    /**
     * Supplies the host activity used as Context for every view built in code, and is passed to
     * FundRouter when an achievement row is tapped.
     */
    private WindowController windowController;

    /**
     * args must be non-null because getString is called on it directly, and
     * windowPage.mWindowController is read once here, so later changes to that field are not seen
     * by this page.
     */
    public FundManagerPage(FunctionPage windowPage, Bundle args) {
        this.args = args;
        fundCode = args.getString("key_fd_code");
        functionPage = windowPage;
        this.windowController = windowPage.mWindowController;
        initViews();
    }

    void initViews() {
        // Inflated with no parent; the tab host receives it from getTabView and attaches it
        // itself.
        rootView = ViewInflater.inflate(R.layout.fund_manager_page, null);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header);

    }

    /**
     * Clears layout and refills it with the manager-change table; foldup 1 shows the collapsed
     * form and 0 the expanded one, and the same layout is returned so callers can add it directly.
     * Example: 8 items with foldup 1 shows rows 0 to 4 and a "展开" row; tapping it redraws all 8
     * rows with a "收起" row, and tapping that returns to five. With five or fewer items there is
     * never a toggle row, whatever foldup says.
     */
    public View fillHistoryItems(
            final LinearLayout layout,
            final List<FundManagerHistoryRsp.ItemsBean> items,
            byte foldup) {
        // Clearing first is what lets the toggle listeners call this method again on the same
        // layout without duplicating rows. A non-empty list needs a non-null layout, as the
        // addView calls below use it directly.
        if (layout != null) layout.removeAllViews();
        // A null or empty list leaves the layout with no children at all, so not even the title or
        // dividers are shown.
        if (items == null || items.size() == 0) return layout;
        boolean folded = false;
        int itemCount = items.size();
        if (itemCount > 5) {
            folded = true;
        }
        // Only the collapsed state cuts the count down to five; with foldup 0 every item is drawn.
        if (folded && foldup == 1) {
            itemCount = 5;
        }

        // Fixed child order: 10dp grey band, bold title, thin line, column header, data rows, then
        // the optional toggle row.
        layout.addView(createDivider());
        layout.addView(createHistoryTitle());
        layout.addView(createLineDivider());

        // The column header reuses the achievement row layout with fixed labels in level-2 colour.
        View header = createManagerHistoryHeader(layout);
        layout.addView(header);
        for (int i = 0; i < itemCount; i++) {
            final FundManagerHistoryRsp.ItemsBean itemsBean = items.get(i);
            // attachToRoot is false so the row gets layout params for this parent but is only
            // added explicitly at the end of the loop body.
            View item = ViewInflater.inflate(R.layout.manager_hist_item, layout, false);
            ((TextView) item.findViewById(R.id.tv_manager_name)).setText(itemsBean.getName());
            // A missing or empty term shows "--" instead.
            if (itemsBean != null && !FundStringUtil.isEmpty(itemsBean.getCp_term())) {
                ((TextView) item.findViewById(R.id.tv_duration)).setText(itemsBean.getCp_term());
            } else {
                ((TextView) item.findViewById(R.id.tv_duration)).setText("--");
            }
            // Builds the period text: post_date 0 means no start and shows "--"; otherwise the
            // start is formatted with DateUtils.datePattern and followed by "至今" when resi_date is
            // 0, or by "~" and the formatted end date. An exception is only logged, leaving this
            // cell at its layout default while the rest of the row is still filled.
            try {
                StringBuilder sb = new StringBuilder();
                if (itemsBean.getPost_date() == 0) {
                    sb.append("--");
                } else {
                    sb.append(DateUtils.formatMillisPattern(itemsBean.getPost_date(), DateUtils
                                    .datePattern)
                    );
                    if (itemsBean.getResi_date() == 0) {
                        sb.append("至今");
                    } else {
                        sb.append("~");
                        sb.append(DateUtils.formatMillisPattern(
                                itemsBean.getResi_date(), DateUtils.datePattern
                        ));
                    }
                }
                ((TextView) item.findViewById(R.id.tv_start_end_time)).setText(sb);
            } catch (Exception e) {
                Logger.d(e);
            }

            // Return cell: null shows "--" in the neutral colour; positive values get a "+" prefix
            // and the up colour; zero uses neutral; negatives use the down colour and keep the
            // minus sign from formatting. Example: 3.5 gives "+3.50%", -1.2 gives "-1.20%", where
            // %% prints a literal percent sign.
            if (itemsBean.getCp_rate() == null) {
                ((TextView) item.findViewById(R.id.tv_gain)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_balance));
                ((TextView) item.findViewById(R.id.tv_gain)).setText("--");
            } else if (itemsBean.getCp_rate() > 0) {
                ((TextView) item.findViewById(R.id.tv_gain)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_up));
                ((TextView) item.findViewById(R.id.tv_gain)).setText(
                        "+" + String.format("%.2f%%", itemsBean.getCp_rate())
                );
            } else if (itemsBean.getCp_rate() == 0) {
                ((TextView) item.findViewById(R.id.tv_gain)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_balance));
                ((TextView) item.findViewById(R.id.tv_gain)).setText(
                        String.format("%.2f%%", itemsBean.getCp_rate())
                );
            } else {
                ((TextView) item.findViewById(R.id.tv_gain)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_down));
                ((TextView) item.findViewById(R.id.tv_gain)).setText(
                        String.format("%.2f%%", itemsBean.getCp_rate())
                );
            }

            // Rows are appended in list order, right after the header.
            layout.addView(item);
        }

        // A toggle row appears only when there are more than five items; its listener captures the
        // same layout and list, so the redraw uses the data already loaded and makes no new
        // request.
        if (folded && foldup == 1) {
            View row = createExpandButton("展开", false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the same layout in expanded form; removeAllViews at the top
                    // discards the current rows first.
                    fillHistoryItems(layout, items, (byte) 0);
                }
            });
            layout.addView(row);
        } else if (folded && foldup == 0) {
            View row = createExpandButton("收起", true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds in collapsed form, dropping back to the first five rows.
                    fillHistoryItems(layout, items, (byte) 1);
                }
            });
            layout.addView(row);
        }

        return layout;
    }

    /**
     * Same clear, fold and toggle scheme as fillHistoryItems, for the funds one manager has run;
     * it starts with a thin line instead of the grey band, reads dates as strings, and makes each
     * data row open its fund when tapped.
     */
    public View fillAchievements(
            final LinearLayout layout,
            final List<FundManager.Achievement> list,
            byte foldup) {

        if (layout != null) layout.removeAllViews();
        // A manager with no achievement list ends up with an empty white section under the spacer.
        if (list == null || list.size() == 0) return layout;
        boolean folded = false;
        int itemCount = list.size();
        if (itemCount > 5) {
            folded = true;
        }
        if (folded && foldup == 1) {
            itemCount = 5;
        }

        layout.addView(createLineDivider());
        layout.addView(createAchievementTitle());
        layout.addView(createLineDivider());

        View header = createAchievementHeader(layout);
        layout.addView(header);
        for (int i = 0; i < itemCount; i++) {
            final FundManager.Achievement achievement = list.get(i);
            View item = ViewInflater.inflate(R.layout.fund_info_manager_fund, layout, false);

            ((TextView) item.findViewById(R.id.name)).setText(achievement.fundsname);

            // post_date and resi_date are strings parsed and re-formatted with the same
            // yearMonthPattern; an empty resi_date means the fund is still managed and shows "至今".
            // If post_date is null or does not match the pattern the exception is logged and the
            // time cell keeps its layout default.
            try {
                StringBuilder sb = new StringBuilder();
                // A new formatter per row; it is used for both the start and the end date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.yearMonthPattern);
                sb.append(
                        DateUtils.formatDate(
                                simpleDateFormat.parse(achievement.post_date), DateUtils
                                        .yearMonthPattern
                        )
                );
                if (TextUtils.isEmpty(achievement.resi_date)) {
                    sb.append("至今");
                } else {
                    sb.append("~");
                    sb.append(DateUtils.formatDate(
                            simpleDateFormat.parse(achievement.resi_date),
                            DateUtils.yearMonthPattern
                    ));
                }
                ((TextView) item.findViewById(R.id.time)).setText(sb);
            } catch (Exception e) {
                Logger.d(e);
            }

            // Same sign-to-colour rules and formatting as the history rows, applied to cp_rate
            // here.
            if (achievement.cp_rate == null) {
                ((TextView) item.findViewById(R.id.percent)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_balance));
                ((TextView) item.findViewById(R.id.percent)).setText("--");
            } else if (achievement.cp_rate > 0) {
                ((TextView) item.findViewById(R.id.percent)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_up));
                ((TextView) item.findViewById(R.id.percent)).setText(
                        "+" + String.format("%.2f%%", achievement.cp_rate)
                );
            } else if (achievement.cp_rate == 0) {
                ((TextView) item.findViewById(R.id.percent)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_balance));
                ((TextView) item.findViewById(R.id.percent)).setText(
                        String.format("%.2f%%", achievement.cp_rate)
                );
            } else {
                ((TextView) item.findViewById(R.id.percent)).setTextColor(
                        ResourceUtil.getColor(R.color
                                .dj_fund_down));
                ((TextView) item.findViewById(R.id.percent)).setText(
                        String.format("%.2f%%", achievement.cp_rate)
                );
            }

            // achievement is final and captured, so each row routes with its own fund_code; the
            // first routing argument is always empty here.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FundRouter.routeByInnerCode(windowController, "", achievement.fund_code);
                }
            });
            layout.addView(item);
        }

        // Toggle row, shown only above five funds; each manager's section folds independently
        // because each has its own layout.
        if (folded && foldup == 1) {
            View row = createExpandButton("展开", false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fillAchievements(layout, list, (byte) 0);
                }
            });
            layout.addView(row);
        } else if (folded && foldup == 0) {
            View row = createExpandButton("收起", true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fillAchievements(layout, list, (byte) 1);
                }
            });
            layout.addView(row);
        }

        return layout;
    }

    /**
     * Full-width grey band, common_10dp high, opening the history section.
     */
    View createDivider() {
        View divider = new View(
                windowController.getHostActivity()
        );
        divider.setBackgroundColor(
                ResourceUtil.getColor(R.color.background_gray)
        );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp)
        );
        divider.setLayoutParams(lp);
        return divider;
    }


    /**
     * Header row for the fund list, drawn with the data-row layout but in level-3 colour and with
     * no click listener.
     */
    View createAchievementHeader(ViewGroup parent) {
        View item = ViewInflater.inflate(R.layout.fund_info_manager_fund, parent, false);
        ((TextView) item.findViewById(R.id.name)).setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level3_color));
        ((TextView) item.findViewById(R.id.name)).setText("基金名称");
        ((TextView) item.findViewById(R.id.time)).setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level3_color));
        ((TextView) item.findViewById(R.id.time)).setText("任期");
        ((TextView) item.findViewById(R.id.percent)).setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level3_color));
        ((TextView) item.findViewById(R.id.percent)).setText("回报");
        return item;
    }

    /**
     * Header row for the history table, in level-2 colour.
     */
    View createManagerHistoryHeader(ViewGroup parent) {
        View item = ViewInflater.inflate(R.layout.fund_info_manager_fund, parent, false);
        ((TextView) item.findViewById(R.id.name)).setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) item.findViewById(R.id.name)).setText("基金经理");
        ((TextView) item.findViewById(R.id.time)).setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) item.findViewById(R.id.time)).setText("周期");
        ((TextView) item.findViewById(R.id.percent)).setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) item.findViewById(R.id.percent)).setText("回报");
        return item;
    }


    /**
     * Bold, level-1 colour, 44dp tall and left-aligned with common_margin; the achievement title
     * differs only in being plain and in level-2 colour.
     */
    View createHistoryTitle() {
        TextView title = new TextView(windowController.getHostActivity());
        title.setGravity(Gravity.CENTER);
        title.setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level1_color));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16)
        );
        title.setText("基金经理变动一览");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp)
        );
        lp.gravity = Gravity.LEFT;
        lp.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
        title.setLayoutParams(lp);
        return title;
    }

    View createAchievementTitle() {
        TextView title = new TextView(windowController.getHostActivity());
        title.setGravity(Gravity.CENTER);
        title.setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level2_color));
        title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16)
        );
        title.setText("历任基金");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp)
        );
        lp.gravity = Gravity.LEFT;
        lp.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
        title.setLayoutParams(lp);
        return title;
    }

    /**
     * White vertical container that each fill method draws into, so the grey and line dividers
     * stand out against it.
     */
    LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(windowController.getHostActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(
                ResourceUtil.getColor(R.color.background_white)
        );
        return layout;
    }

    /**
     * Makes the toggle row: text with an arrow on its right, up when the list is expanded and can
     * be collapsed, down when it can be expanded.
     */
    View createExpandButton(String text, boolean up) {
        TextView TextView = new TextView(windowController.getHostActivity());
        TextView.setGravity(Gravity.CENTER);
        TextView.setTextColor(
                ResourceUtil.getColor(R.color.dj_text_level3_color));
        TextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16)
        );
        TextView.setText(text);
        Drawable drawable = null;
        if (up) {
            drawable = ResourceUtil.getDrawable(R.drawable.icon_common_arrow_up);
        } else {
            drawable = ResourceUtil.getDrawable(R.drawable.icon_common_arrow_down);
        }

        // setCompoundDrawables uses the drawable's current bounds, so they are set to its
        // intrinsic size here; without bounds the arrow would be drawn at zero size.
        drawable.setBounds(
                0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight()
        );
        TextView.setCompoundDrawablePadding(
                ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp)
        );
        TextView.setCompoundDrawables(null, null, drawable, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp)
        );
        TextView.setLayoutParams(lp);

        // lp is the same object already set on the view, so this centring still takes effect when
        // the view is laid out.
        lp.gravity = Gravity.CENTER;
        return TextView;
    }


    /**
     * Null or empty lists add nothing; every manager is added with first set to false, so the
     * title inside each block stays hidden.
     */
    void addManagers(List<FundManager> managers) {
        if (managers != null && managers.size() > 0) {
            for (FundManager manager : managers) {
                addManagerInfo(contentLayout, manager, false);
            }
        }
    }

    /**
     * 1px line in the line colour, indented on the left by fund_item_margin and reaching the right
     * edge.
     */
    View createLineDivider() {
        View line = new View(windowController.getHostActivity());
        line.setBackgroundColor(
                ResourceUtil.getColor(R.color.line)
        );
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtil.getDimensionPixelSize(
                            R.dimen.line_size_1px
                    )
            );
            lp.leftMargin = ResourceUtil.getDimensionPixelSize(
                    R.dimen.fund_item_margin
            );
            line.setLayoutParams(lp);
        }
        return line;
    }

    /**
     * Appends three children to container in order: the manager card, a 1px spacer, and the fund
     * list in collapsed form.
     */
    void addManagerInfo(ViewGroup container, FundManager manager, boolean first) {
        View item = ViewInflater.inflate(R.layout.fund_manager_info, container, false);
        // The title view inside the card is shown only when first is true and removed from layout
        // otherwise.
        if (first) {
            item.findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.title).setVisibility(View.GONE);
        }
        ((TextView) item.findViewById(R.id.fund_manager_name)).setText(manager.name);

        // Joins education and experience into one line; with both present it reads the graduate
        // label, the college, " / ", then workYear followed by "年从业经验", and either part may be
        // absent.
        SpannableStringBuilder yearSb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(manager.college)) {
            String gaduated = ResourceUtil.getString(
                    R.string.fund_company_info_graduate
            );
            SpannableString grad = new SpannableString(gaduated + manager.college);
            // The span covers only the label prefix, from 0 to its length, so the college name
            // keeps the TextView's own colour.
            grad.setSpan(
                    new ForegroundColorSpan(
                            ResourceUtil.getColor(R.color
                                    .dj_text_level3_color)),
                    0,
                    gaduated.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            yearSb.append(grad);
        }
        if (!TextUtils.isEmpty(manager.workYear)) {
            // The " / " separator is added only when a college part precedes it, so a lone
            // work-year text has no leading slash.
            if (!TextUtils.isEmpty(manager.college)) {
                yearSb.append(" / ");
            }
            yearSb.append(manager.workYear + "年从业经验");
        }
        ((TextView) item.findViewById(R.id.fund_manager_year)).setText(yearSb);
        //resume
        ((ExpandTextView) item.findViewById(R.id.fund_manager_info)).setString(manager.resume);

        // Adding in this order places the spacer and fund list directly under this manager's card,
        // before the next manager's block.
        container.addView(item);
        container.addView(createSpacer());
        // history
        container.addView(fillAchievements(createVerticalLayout(), manager.achievement_list, (byte)
                1));
    }

    /**
     * Full-width 1px line with no indent, between a manager card and its fund list.
     */
    View createSpacer() {
        View spacer = new View(windowController.getHostActivity());
        spacer.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px)
        ));
        return spacer;
    }


    /**
     * Requests the manager-change history for fundCode; the subscriber passes the response
     * straight to showHistory.
     */
    private void requestManagerHistory() {
        HttpSubscriber subscriber = new HttpSubscriber<FundManagerHistoryRsp>() {
            @Override
            public void onNext(FundManagerHistoryRsp fundManagerHistoryRsp) {
                handleHistory(fundManagerHistoryRsp);
            }

            public void handleHistory(FundManagerHistoryRsp data) {
                showHistory(data);
            }
        };

        // The subscriber is given to functionPage before the request is started with it.
        functionPage.addSubscription(subscriber);
        FundHttpManager.getInstance()
                .getTradeApi2()
                .getFundManagerHistory(fundCode, subscriber);
    }

    /**
     * Wraps the history table in a fresh white container and appends it to headerLayout, which is
     * not cleared here.
     */
    private void showHistory(FundManagerHistoryRsp data) {
        LinearLayout history = createVerticalLayout();
        headerLayout.addView(fillHistoryItems(history, data.getItems(), (byte) 1));
    }

    /**
     * Requests the manager list for fundCode; each response is appended to contentLayout through
     * addManagers.
     */
    void requestManagers() {
        HttpSubscriber<List<FundManager>> subscriber = new HttpSubscriber<List<FundManager>>() {
            @Override
            public void onNext(List<FundManager> fundManagers) {
                handleManagers(fundManagers);
            }

            void handleManagers(List<FundManager> data) {
                addManagers(data);
            }
        };
        functionPage.addSubscription(subscriber);
        FundHttpManager.getInstance()
                .getTradeApi2()
                .getFundManagers(fundCode, subscriber);
    }

    /**
     * Starts both requests at once without waiting; they fill separate containers, so which
     * response arrives first does not change where each section appears.
     */
    @Override
    public void loadData() {
        requestManagerHistory();
        requestManagers();
    }

    @Override
    public View getTabView() {
        return rootView;
    }

    @Override
    public String getTitle() {
        return "基金经理";
    }
}
