/*
 * Hosts a pull-to-refresh expandable list whose inner list keeps a floating group header pinned at
 * the top. The header is rebound to the current group as the list scrolls. The constructor
 * inflates the frame, builds either a full-height or a normal inner list, and gives it a header
 * inflated from a layout id supplied by the caller. It then routes the wrapper's scroll events to
 * the inner list's header logic and adds an empty view. setTitle fills a column title row chosen
 * by an action type code. The statement variant also offers a tips dialog and a popup for choosing
 * the statement type, which is reported to a listener and shown again through setStatementType.
 * Net amounts in cleared-position headers are coloured through an optional PrivilegeConfig.
 */
package com.sollenex.android.trade.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.util.PrivilegeConfig;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TradeHistoryExpandableView extends FrameLayout {

    private FrameLayout listContainer;
    private PullToRefreshExpandableListView listView;

    private Context context;
    private FrameLayout titleContainer;
    private TextView emptyView;
    private TextView groupDateView;
    private TextView statementTypeView;

    /**
     * Optional; while it is null, cleared-position totals keep the header layout's default text
     * colour.
     */
    private PrivilegeConfig stockColorMapper;

    public interface StatementTypeSelectListener {
        void onStatementTypeSelected(int statementType);
    }

    /**
     * The current statement filter. The popup receives it as the preselected choice, and
     * setStatementType gives display text only for 0, 1 and 2.
     */
    private int statementType = 0;
    private StatementTypeSelectListener statementTypeListener;

    public TradeHistoryExpandableView(Context context, boolean fullHeight, int headerContainerLayId) {
        this(context, null, fullHeight, headerContainerLayId);
    }

    public TradeHistoryExpandableView(Context context, AttributeSet attrs, boolean fullHeight, int headerContainerLayId) {
        super(context, attrs);
        this.context = context;
        // Attaches the inflated frame to this view, so the findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.trade_history_expandable_view, this, true);

        listContainer = (FrameLayout) findViewById(R.id.trade_history_expandable_list_container);

        // Must run before the list is added and before initEmptyView, since both use listView.
        createListView(attrs, fullHeight, headerContainerLayId);
        listContainer.addView(listView);
        // Hands the inner list's own scroll listener to the pull-to-refresh wrapper, so scrolling
        // still drives the floating header. The cast holds because both branches of createListView
        // build FloatHeaderExpandableListView subclasses.
        listView.setOnScrollListener(((FloatHeaderExpandableListView) listView.getRefreshableView()).getScrollListener());

        titleContainer = (FrameLayout) findViewById(R.id.trade_history_title_container);

        initEmptyView();

        // Minimum height is the screen height less 150dp in pixels; for example, if dp2px(150f)
        // gives 450 on a 1920px-tall screen, the minimum is 1470px.
        setMinimumHeight((int) (DensityUtils.getScreenHeight(context) - DensityUtils.dp2px(150f)));
    }

    /**
     * Overrides the wrapper's factory for its inner list. fullHeight and headerContainerLayId are
     * captured as finals, and the choice between the two list variants is made once here.
     */
    private void createListView(AttributeSet attrs, final boolean fullHeight, final int headerContainerLayId) {
        listView = new PullToRefreshExpandableListView(context, attrs) {
            protected ExpandableListView createExpandableListView(Context context, AttributeSet attrs) {
                if (fullHeight) {
                    // The full-height variant shows only group.toString() as the header date, with
                    // no cleared-position formatting.
                    refreshableView = new FullHeightFloatHeaderExpandableListView(context, attrs) {
                        @Override
                        public void updateFloatHeader(View headView, Object group) {
                            super.updateFloatHeader(headView, group);
                            // groupDateView is normally already set from the header in
                            // createExpandableListView; this lookup is a fallback that runs only
                            // while the field is still null.
                            if (groupDateView == null) {
                                groupDateView = (TextView) headView.findViewById(R.id.trade_history_list_group_date);
                            }
                            // A null group leaves the previous date text in place.
                            if (group != null)
                                groupDateView.setText(group.toString());
                        }

                        // Widens the protected View method to public, so the wrapper below can
                        // delegate to it.
                        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
                            return super.getContextMenuInfo();
                        }
                    };
                } else {
                    refreshableView = new FloatHeaderExpandableListView(context, attrs) {
                        @Override
                        public void updateFloatHeader(View headView, Object group) {
                            super.updateFloatHeader(headView, group);
                            if (groupDateView == null) {
                                groupDateView = (TextView) headView.findViewById(R.id.trade_history_list_group_date);
                            }
                            // 已平仓
                            if (group instanceof ClearedPositionMonthGroup) {
                                ClearedPositionMonthGroup g = (ClearedPositionMonthGroup) group;
                                try {
                                    //yyyy-MM 格式
                                    Date d = new SimpleDateFormat("yyyy-MM").parse(g.getMonthDate());
                                    DateFormat df = new SimpleDateFormat("yyyy年MM月");
                                    groupDateView.setText(df.format(d));
                                } catch (Exception ignored) {
                                }
                                TextView totalAmountView = (TextView) headView.findViewById(R.id.total_amount);
                                // Three decimals, with "+" only for positive totals: 1.5 gives
                                // "+1.500", -2 gives "-2.000", and 0 gives "0.000".
                                DecimalFormat df = new DecimalFormat("0.000");
                                totalAmountView.setText((g.getTotalAmount() > 0 ? "+" : "") + df.format(g.getTotalAmount()));
                                if (stockColorMapper != null) {
                                    totalAmountView.setTextColor(stockColorMapper.getColor(g.getTotalAmount()));
                                }
                            } else if (group != null) {
                                groupDateView.setText(group.toString());
                            }
                        }

                        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
                            return super.getContextMenuInfo();
                        }
                    };
                }

                // Inflated with the list as parent only to get layout params, not attached. The
                // date view is cached right away, so the first updateFloatHeader call already has
                // it.
                View floatHeaderView = LayoutInflater.from(context).inflate(headerContainerLayId, (ViewGroup) refreshableView, false);
                groupDateView = (TextView) floatHeaderView.findViewById(R.id.trade_history_list_group_date);
                ((FloatHeaderExpandableListView) refreshableView).setFloatHeader(floatHeaderView);

                return (ExpandableListView) refreshableView;
            }

            @Override
            protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
                return createExpandableListView(context, attrs);
            }

            public ContextMenu.ContextMenuInfo getContextMenuInfo() {
                // Reports the context-menu info of the inner list instead of the wrapper's own.
                return ((FloatHeaderExpandableListView) refreshableView).getContextMenuInfo();
            }
        };
    }

    public TradeHistoryExpandableView(Context context) {
        this(context, null);
    }

    public TradeHistoryExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, false, -1);
    }

    /**
     * The casts require this view to have been created with an Activity context. The height
     * assignment relies on setEmptyView having given emptyView layout params, because it reads
     * them straight back.
     */
    private void initEmptyView() {
        emptyView = new TextView(getContext());
        listView.setEmptyView(emptyView);
        emptyView.getLayoutParams().height = (int) DensityUtils.dp2px(150f);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, (Activity) getContext()));
        emptyView.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_background_color, (Activity) getContext()));
    }

    public PullToRefreshExpandableListView getExpandableListView() {
        return listView;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void hideTitle() {
        titleContainer.setVisibility(GONE);
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Each call adds one more row to titleContainer. The columns are then found with findViewById
     * from this view, which returns the first match, so the ids are only unambiguous while a
     * single title row exists. Codes other than 4, 7, 8 and 9 add nothing.
     */
    public void setTitle(int actionType) {
        switch (actionType) {
            case 4:
                View titleLayout = LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title, this, false);
                titleContainer.addView(titleLayout);
                TextView column1 = (TextView) findViewById(R.id.title_column_one);
                TextView column2 = (TextView) findViewById(R.id.title_column_two);
                TextView column3 = (TextView) findViewById(R.id.title_column_three);
                TextView column4 = (TextView) findViewById(R.id.title_column_four);
                column1.setText(R.string.trade_history_transaction_header_column_1);
                column2.setText(R.string.trade_history_transaction_header_column_2);
                column3.setText(R.string.trade_history_transaction_header_column_3);
                column4.setText(R.string.trade_history_transaction_header_column_4);
                break;
            // Same row as case 4, except the fourth column uses the simulated-trading string.
            case 8:
                View simulateTitleLayout = LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title, this, false);
                titleContainer.addView(simulateTitleLayout);
                TextView simulateColumn1 = (TextView) findViewById(R.id.title_column_one);
                TextView simulateColumn2 = (TextView) findViewById(R.id.title_column_two);
                TextView simulateColumn3 = (TextView) findViewById(R.id.title_column_three);
                TextView simulateColumn4 = (TextView) findViewById(R.id.title_column_four);
                simulateColumn1.setText(R.string.trade_history_transaction_header_column_1);
                simulateColumn2.setText(R.string.trade_history_transaction_header_column_2);
                simulateColumn3.setText(R.string.trade_history_transaction_header_column_3);
                simulateColumn4.setText(R.string.trade_simulate_history_transaction_header_column_4);
                break;
            case 9:
                View titleLayoutPerformance = LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title, this, false);
                titleContainer.addView(titleLayoutPerformance);
                TextView column1Performance = (TextView) findViewById(R.id.title_column_one);
                TextView column2Performance = (TextView) findViewById(R.id.title_column_two);
                TextView column3Performance = (TextView) findViewById(R.id.title_column_three);
                TextView column4Performance = (TextView) findViewById(R.id.title_column_four);
                column1Performance.setText(R.string.trade_history_cleared_position_header_column_1);
                column2Performance.setText(R.string.trade_history_cleared_position_header_column_2);
                column3Performance.setText(R.string.trade_history_cleared_position_header_column_3);
                column4Performance.setText(R.string.trade_history_cleared_position_header_column_4);
                break;
            case 7:
                View titleStatementLayoutPerformance = LayoutInflater.from(context).inflate(R.layout.trade_statemen_list_title, this, false);
                titleContainer.addView(titleStatementLayoutPerformance);
                TextView statementColumn1 = (TextView) findViewById(R.id.title_column_one);
                TextView statementColumn2 = (TextView) findViewById(R.id.title_column_two);
                TextView statementColumn3 = (TextView) findViewById(R.id.title_column_three);
                TextView statementColumn4 = (TextView) findViewById(R.id.title_column_four);
                // This column is kept so that setStatementType and the popup anchor can use it; it
                // is only set in this branch.
                statementTypeView = statementColumn1;
                statementColumn1.setText(R.string.trade_history_statement_header_column_1_all);
                statementColumn2.setText(R.string.trade_history_statement_header_column_2);
                statementColumn3.setText(R.string.trade_history_statement_header_column_3);
                statementColumn4.setText(R.string.trade_history_statement_header_column_4);

                // Resolves a theme attribute to a small icon and puts it to the right of column
                // two with 2dp padding. A missing attribute yields 0, which sets no drawable. The
                // TypedArray is recycled once it has been read.
                TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.attr_icon_tips_small});
                statementColumn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, typedArray.getResourceId(0, 0), 0);
                statementColumn2.setCompoundDrawablePadding((int) DensityUtils.dp2px(2f));
                typedArray.recycle();
                statementColumn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFreeTipsDialog(context);
                    }
                });
                // statementType and statementTypeListener are read at click time, so values set
                // after setTitle still reach the popup. The popup opens under column one, shifted
                // 10dp left and 1px up.
                findViewById(R.id.title_column_one_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //popup
                        StatementTypeSelectPopup popup = new StatementTypeSelectPopup(context, statementType, statementTypeListener);
                        popup.setBackgroundDrawable(new BitmapDrawable());
                        popup.showAsDropDown(statementTypeView, (int) DensityUtils.dp2px(-10f), -1);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Requires setTitle(7) to have run first, because statementTypeView is only assigned there.
     * Other values are stored but leave the text as it was.
     */
    public void setStatementType(int statementType) {
        this.statementType = statementType;
        switch (statementType) {
            case 0: {
                statementTypeView.setText(R.string.trade_history_statement_header_column_1_all);
            }
            break;
            case 1: {
                statementTypeView.setText(R.string.trade_history_statement_header_column_1_trade);
            }
            break;
            case 2:
                statementTypeView.setText(R.string.trade_history_statement_header_column_1_transfer);
                break;
        }
    }

    public void setStatementTypeSelectListener(StatementTypeSelectListener listener) {
        this.statementTypeListener = listener;
    }

    /**
     * Shows a bundled HTML tip in a WebView inside an untitled dialog with a transparent window
     * background. requestWindowFeature has to be called before setContentView, as Android rejects
     * feature requests once content is set.
     */
    private void showFreeTipsDialog(final Context context) {
        WebView webView = new WebView(context);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadDataWithBaseURL(null, AssetReader.readAsset(context, "tradeFreeTips.html"), "text/html", "utf-8", null);
        FrameLayout layout = new FrameLayout(context);
        layout.setId(R.id.fragment_container_id);
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Takes effect the next time the floating header is rebound.
     */
    public void setStockColor(PrivilegeConfig stockColor) {
        this.stockColorMapper = stockColor;
    }
}
