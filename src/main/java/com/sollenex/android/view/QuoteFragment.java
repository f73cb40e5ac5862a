/*
 * Shows one stock's detail page: a price title, a list of quote fields and a price chart. There
 * are two layouts, a portrait one and a landscape one that offers more period tabs. Loading starts
 * in onViewCreated with the combined quote-and-chart task and a follow check. Chart replies are
 * cached per period type in mPointDateMap, so a tab switch or rotation redraws from the cache and
 * fetches only what is missing. The period choices live in two static fields that the task classes
 * read, and a Handler loop polls the live price while the page is resumed and visible.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.StockTypeClassifier;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.StockGroupInfo;
import com.sollenex.android.util.ApiConstants;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.LocalChartFactory;
import com.sollenex.android.util.QuoteInfo;
import com.sollenex.android.util.ScreenNameFormatter;
import com.sollenex.android.view.adapter.StockGroupInfoAdapter;
import com.sollenex.android.view.widget.IViewPagerFragment;
import com.sollenex.android.view.widget.LocalChartTouchView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.a.b.c;
import org.a.b_2;
import org.json.JSONObject;

public class QuoteFragment
        extends BaseFragment implements StockDetailActivity.OnKeyEventLiseter, IViewPagerFragment {
    /**
     * Keys of the map built by getTouchValue and read back by showTouchLine to build the touch
     * label.
     */
    private final static String VOLUME_KEY = "volume_key";
    private final static String CURRENT_KEY = "current_key";
    private final static String TIME_KEY = "time_key";

    /**
     * Both layouts sit inside the one inflated view; only one is visible at a time, switched by
     * visibility in showFullScreenChart.
     */
    private View mVerticalStockView;
    private View mHorizontalStockView;
    /**
     * Become true once setViewData has filled the title, and in portrait the field list, for that
     * layout, so each layout is filled at most once per fragment; later price changes go through
     * refreshQuotePrice instead.
     */
    private boolean isSetVerticalTitle = false;
    private boolean isSetHorizontalTitle = false;
    private LocalChartFactory mLocalChartFactory;
    /**
     * Chart replies keyed by period type; requestSetLocalChart draws from it when the key exists
     * and fetches otherwise. binStockPointData adds or replaces entries here.
     */
    private Map<String, JSONObject> mPointDateMap = null;
    /**
     * Last non-null value returned by touchLineView.a(height) in the touch listener; showTouchLine
     * reads its field a as the index of the touched point.
     */
    c mSeriesSelection = null;

    /**
     * Prefix of the touch label; onViewCreated switches it for US-market stocks, and showTouchLine
     * empties it for type "40".
     */
    private String mTimeInfo = "北京时间 ";
    /**
     * Whether the landscape or portrait hint toast has been shown; these are loaded from default
     * preferences under HTIPS and VTIPS and saved back, so each hint shows only until its flag is
     * stored.
     */
    private boolean hTips = false;
    private boolean vTips = false;
    private final String HTIPS = "horizontal_tips";
    private final String VTIPS = "vertical_tips";

    /**
     * Built once, lazily, in showStockGroupInfos and reused; the adapter carries the check state
     * of each group row between dialog openings.
     */
    private AlertDialog.Builder mStockGroupInfosBuilder = null;
    private Dialog mStockGroupDialog = null;
    StockGroupInfoAdapter mStockgroupInfoAdapter = null;
    private String stockShowColor = null;

    /**
     * True means the group list must be fetched again before the dialog opens; it starts true and
     * is cleared after the first non-empty load.
     */
    boolean isUpdateGroupInfo = true;

    /**
     * Static so the task classes can read the selection; H is for landscape, V for portrait. Every
     * instance shares these values, and onViewCreated resets both.
     */
    static String mHcurrentSpt = ApiConstants.SPT_TYPE_0;
    static String mVcurrentSpt = ApiConstants.SPT_TYPE_0;

    /**
     * Stock model passed in the arguments as "extra_stock". RefreshPortFolioAndGetSPTPointDataTask
     * replaces it, and the price poll and follow tasks change its fields in place.
     */
    PortFolio mPortFolio = null;

    /**
     * Holds the first view so onCreateView can return it again and onViewCreated can skip setup
     * when the view is recreated.
     */
    private View contentView = null;

    Handler mHandler = new Handler();

    /**
     * Field rows built by getQuoteTypeFieldMap; setViewData reads each map as a single
     * title-to-value entry.
     */
    private List<Map<String, Object>> mStockInfoList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and removed in onDestroy; the two actions stop
        // and restart the price poll.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_quote_invisible");
        intentFilter.addAction("intent_action_quote_visible");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(quoteIsVisibleBr, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // contentView is set only in onViewCreated, so the first call always inflates and later
        // calls hand back the same hierarchy.
        if (contentView != null) {
            return contentView;
        }
        return inflater.inflate(R.layout.fragment_stockdetail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs once per fragment instance; a recreated view reuses contentView and keeps its
        // listeners, caches and titles.
        if (contentView == null) {
            contentView = getView();
            mPortFolio = (PortFolio) getArguments().getParcelable("extra_stock");

            // 获取是否显示过tips
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            hTips = sp.getBoolean(HTIPS, false);
            vTips = sp.getBoolean(VTIPS, false);

            QuoteInfo info = ApiConstants.getQuoteInfo(mPortFolio);
            // For US-market stocks the touch label prefix switches to the US time zone text.
            if (getResources().getString(R.string.market_us).equals(info.marketName)) {
                mTimeInfo = "美东时间 ";
            }

            // Resets the shared static selections so a new page starts on the minute type whatever
            // an earlier instance left there.
            mHcurrentSpt = ApiConstants.SPT_TYPE_0;
            mVcurrentSpt = ApiConstants.SPT_TYPE_0;
            mPointDateMap = new HashMap<String, JSONObject>();

            // Stores the colour-scheme setting; the title code compares it with the red-up value
            // to decide which colour resource means rising.
            stockShowColor = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.settings_key_stock_show_color), getString(R.string.settings_value_stock_show_color_red_up));

            // 构造生成k线图的对象
            mLocalChartFactory = new LocalChartFactory(getActivity());

            mVerticalStockView = findViewById(R.id.common_stock);
            mHorizontalStockView = findViewById(R.id.horizontal_stock);

            // 添加自选股票的事件
            mVerticalStockView.findViewById(R.id.btn_tool_add_stock).setOnClickListener(addOrDestroyAttention);
            setVerticalListener();// 设置事件
            setHorizontalListener();

            // Starts the combined quote-and-chart load with the spinner shown, and in parallel the
            // follow check that sets the button state.
            refreshProtFolioAndGetStockPointData();
            new CheckIsAttentionedTask(this).execute();
        }
    }

    private View.OnClickListener addOrDestroyAttention = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // false means a tap on the button: a followed stock opens its group dialog, and an
            // unfollowed one is followed at once.
            addOrdeleteAttention(false);
        }
    };

    /**
     * 用来设置竖屏页面的相关点击事件
     */
    private void setVerticalListener() {
        // Portrait offers seven period tabs; landscape adds three more. Each orientation has one
        // listener that maps the tapped id to a period type.
        mVerticalStockView.findViewById(R.id.tool_minute).setOnClickListener(mVerticalSptChangeListener);
        mVerticalStockView.findViewById(R.id.tool_day).setOnClickListener(mVerticalSptChangeListener);
        mVerticalStockView.findViewById(R.id.tool_week).setOnClickListener(mVerticalSptChangeListener);
        mVerticalStockView.findViewById(R.id.tool_month).setOnClickListener(mVerticalSptChangeListener);
        mVerticalStockView.findViewById(R.id.tool_season).setOnClickListener(mVerticalSptChangeListener);
        mVerticalStockView.findViewById(R.id.tool_half_year).setOnClickListener(mVerticalSptChangeListener);
        mVerticalStockView.findViewById(R.id.tool_year).setOnClickListener(mVerticalSptChangeListener);
    }

    /**
     * 用来设置横屏页面的相关点击事件
     */
    private void setHorizontalListener() {
        mHorizontalStockView.findViewById(R.id.tool_minute).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_day).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_week).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_month).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_season).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_half_year).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_year).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_multi_year).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_all_year).setOnClickListener(mHorizontalSptChangeListener);
        mHorizontalStockView.findViewById(R.id.tool_all_day).setOnClickListener(mHorizontalSptChangeListener);
    }

    private View.OnClickListener mHorizontalSptChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tool_minute:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_0;
                    break;
                case R.id.tool_day:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_1;
                    break;
                case R.id.tool_week:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_2;
                    break;
                case R.id.tool_month:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_3;
                    break;
                case R.id.tool_season:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_4;
                    break;
                case R.id.tool_half_year:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_5;
                    break;
                case R.id.tool_year:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_6;
                    break;
                case R.id.tool_multi_year:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_7;
                    break;
                case R.id.tool_all_year:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_8;
                    break;
                case R.id.tool_all_day:
                    mHcurrentSpt = ApiConstants.SPT_TYPE_9;
                    break;
            }
            // An id outside the switch leaves the selection unchanged. Minute and day types always
            // go to the network, even when cached, while the other types go through the cache via
            // requestSetLocalChart.
            if (mHcurrentSpt.equals(ApiConstants.SPT_TYPE_0) || mHcurrentSpt.equals(ApiConstants.SPT_TYPE_1)) {
                getStockPointData();
            } else {
                requestSetLocalChart(true);
            }
        }
    };

    private View.OnClickListener mVerticalSptChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tool_minute:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_0;
                    break;
                case R.id.tool_day:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_1;
                    break;
                case R.id.tool_week:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_2;
                    break;
                case R.id.tool_month:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_3;
                    break;
                case R.id.tool_season:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_4;
                    break;
                case R.id.tool_half_year:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_5;
                    break;
                case R.id.tool_year:
                    mVcurrentSpt = ApiConstants.SPT_TYPE_6;
                    break;
            }
            // Same rule as in landscape: minute and day refetch every time, the longer periods use
            // the cache first.
            if (mVcurrentSpt.equals(ApiConstants.SPT_TYPE_0) || mVcurrentSpt.equals(ApiConstants.SPT_TYPE_1)) {
                getStockPointData();
            } else {
                requestSetLocalChart(false);
            }
        }
    };

    /**
     * 用来添加或删除自选股票的操作
     */
    final void addOrdeleteAttention(boolean isUpdateGroup) {
        // Created on every call and run at most once. A followed stock is removed and an
        // unfollowed one is added to a group picked from its classified symbol type. It returns
        // false when the application is null or the call throws, and in that case mReason is set.
        final AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
            private Exception mReason = null;

            @Override
            protected Boolean doInBackground(Integer... params) {
                SnowBallApplication application = (SnowBallApplication) getApplication();
                if (application == null) {
                    return false;
                }

                SnowBallClient client = application.getRequestManager();
                try {
                    if (mPortFolio.isFollowing()) {
                        // 已经是自选的话，则设置unfollow，从关注列表中删除
                        return client.removeStock(mPortFolio.getSymbol());
                    } else {
                        // 没有关注的话，则设置follow，添加到相应分组中
                        int symbolType = StockTypeClassifier.classify(mPortFolio.getSymbol());
                        String group = null;
                        // Classifier codes 1, 2 and 4 share one group string; a code outside the
                        // listed cases leaves group null, and that null is passed to addStock as
                        // is.
                        switch (symbolType) {
                            case 4:
                            case 2:
                            case 1:
                                group = getString(R.string.stock_group_HK);
                                break;
                            case 5:
                                group = getString(R.string.market_shsz);
                                break;
                            case 6:
                                group = getString(R.string.market_newhk);
                                break;
                            case 3:
                                group = getString(R.string.stock_group_other);
                                break;
                        }
                        return client.addStock(mPortFolio.getSymbol(), group);
                    }
                } catch (Exception e1) {
                    mReason = e1;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (getActivity() != null) {
                    if (mReason == null) {
                        // On success the follow flag is flipped locally rather than read back from
                        // the server; a stock that is now followed goes straight on to the group
                        // dialog.
                        if (success) {
                            mPortFolio.setFollowing(!mPortFolio.isFollowing());
                            showAttentionStatus();
                            if (mPortFolio.isFollowing()) {// 是自选就需要显示状态分组信息
                                showStockGroupInfos();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.stock_groups_change_success), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.stock_groups_change_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ErrorHandler.handle(getActivity(), mReason);
                    }
                    // The spinner is hidden on every outcome, but only while the fragment is still
                    // attached to an activity.
                    showProgressView(false);
                }
            }
        };

        // true comes from the group dialog's remove button: the user confirms first, and the task
        // then runs against a followed stock and so removes it.
        if (isUpdateGroup) {
            // 是否是执行更新分组状态的操作
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.sb23_delete_attention_confimation)
                    .setPositiveButton(R.string.sb23_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressView(true);
                            task.execute();
                        }
                    })
                    .setNegativeButton(R.string.sb7_cancel, null)
                    .create()
                    .show();
        } else {
            // From the follow button, a followed stock is not removed directly; it opens the group
            // dialog, where removal goes through the confirmation above.
            if (mPortFolio.isFollowing()) {
                // 不是执行更新操作，则判断是否存在自选
                showStockGroupInfos();
            } else {
                showProgressView(true);
                task.execute();
            }
        }
    }

    /**
     * 显示出对当前股票所拥有的自选分组状态的信息
     */
    final void showStockGroupInfos() {
        // The positive button of the group dialog calls addOrdeleteAttention(true), which removes
        // the stock after a confirmation. The negative button saves the edited group checks
        // through updateStockGroupInfo.
        if (mStockGroupInfosBuilder == null) {
            mStockgroupInfoAdapter = new StockGroupInfoAdapter(getActivity());
            mStockGroupInfosBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.portfolio_add_group)
                    .setPositiveButton(R.string.delete_share_of, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addOrdeleteAttention(true);
                        }
                    })
                    .setNegativeButton(R.string.sb23_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateStockGroupInfo();
                        }
                    }).setAdapter(mStockgroupInfoAdapter, null);
            mStockGroupDialog = mStockGroupInfosBuilder.create();
        }

        AsyncTask<Void, Void, List<StockGroupInfo>> task = new AsyncTask<Void, Void, List<StockGroupInfo>>() {
            private Exception mReason = null;

            @Override
            protected List<StockGroupInfo> doInBackground(Void... params) {
                SnowBallApplication application = (SnowBallApplication) getApplication();
                if (application == null) {
                    return null;
                }

                SnowBallClient client = application.getRequestManager();
                try {
                    return client.getStockGroupInfos(mPortFolio.getSymbol());
                } catch (Exception e) {
                    mReason = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<StockGroupInfo> result) {
                if (getView() != null) {
                    // Only a non-empty list marks the data as loaded and opens the dialog; an
                    // empty list goes to ErrorHandler with mReason as it is.
                    if (mReason == null && result != null && result.size() > 0) {
                        isUpdateGroupInfo = false;
                        mStockgroupInfoAdapter.addItemData(result);//添加数据
                        // 显示弹框
                        showStockGroupInfoDialog();
                    } else {
                        ErrorHandler.handle(getActivity(), mReason);
                    }
                    findViewById(R.id.fad_progress).setVisibility(View.GONE);
                }
            }
        };

        // Refetch when the data is marked stale or the adapter has no rows; otherwise reopen the
        // dialog on the rows already held.
        if (isUpdateGroupInfo || mStockgroupInfoAdapter == null || mStockgroupInfoAdapter.getCount() == 0) {
            // 需要更新，或者还没有分组数据，则重新查询数据
            task.execute();
            findViewById(R.id.fad_progress).setVisibility(View.VISIBLE);
        } else {
            showStockGroupInfoDialog();
        }
    }

    /**
     * 显示弹框，用来显示出对当前股票设置的自选分组信息
     */
    final void showStockGroupInfoDialog() {
        if (mStockgroupInfoAdapter == null || mStockgroupInfoAdapter.getCount() < 0) {
            Toast.makeText(getContext(), R.string.no_stock_groups, Toast.LENGTH_SHORT).show();
        } else {
            mStockGroupDialog.show();
            mStockgroupInfoAdapter.notifyDataSetChanged();
            // 延迟清除选中状态的变更记录
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mStockgroupInfoAdapter.clearCheckValue();
                }
            }, 200);
        }
    }

    /**
     * 用来更新当前股票所属组状态信息的操作
     */
    final void updateStockGroupInfo() {
        // Nothing is sent unless the adapter reports a change, so the OK button then just closes
        // the dialog.
        if (mStockgroupInfoAdapter.isChange()) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.loading));
            dialog.show();

            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                private Exception mReason = null;

                @Override
                protected Boolean doInBackground(Void... params) {
                    SnowBallApplication application = (SnowBallApplication) getApplication();
                    SnowBallClient client = application.getRequestManager();

                    try {
                        // The request carries the full set of checked group names rather than a
                        // difference; duplicate names collapse in the set.
                        Set<String> set = new HashSet<String>();
                        List<StockGroupInfo> mData = mStockgroupInfoAdapter.getData();
                        for (StockGroupInfo info : mData) {
                            if (info.mIsChecked) {
                                set.add(info.mName);
                            }
                        }
                        return client.updateStockGroups(mPortFolio.getSymbol(), set);
                    } catch (Exception e) {
                        mReason = e;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The progress dialog closes first on every outcome.
                    dialog.cancel();
                    if (mReason != null) {// 请求出错
                        // Three error codes each have their own toast, and any other failure goes
                        // to ErrorHandler. After any failure, or a false result, the adapter's
                        // resetValue runs; a true result runs changeValue and redraws the list.
                        if (mReason instanceof ApiException) {
                            ApiException apiException = (ApiException) mReason;
                            if (apiException.getErrorCode() != null && "23002".equals(apiException.getErrorCode())) {
                                Toast.makeText(getContext(), getString(R.string.sb23_group_share_exist_error), Toast.LENGTH_SHORT).show();
                            } else if (apiException.getErrorCode() != null && "23007".equals(apiException.getErrorCode())) {
                                Toast.makeText(getContext(), getString(R.string.sb23_quote_follow_group_illegal_error), Toast.LENGTH_SHORT).show();
                            } else if (apiException.getErrorCode() != null && "23009".equals(apiException.getErrorCode())) {
                                Toast.makeText(getContext(), getString(R.string.sb_tw_restrict_to_follow_stock), Toast.LENGTH_SHORT).show();
                            } else {
                                ErrorHandler.handle(getContext(), mReason);
                            }
                        } else {
                            ErrorHandler.handle(getContext(), mReason);
                        }
                        mStockgroupInfoAdapter.resetValue();
                    } else {
                        if (result) {// 更新成功
                            Toast.makeText(getContext(), getString(R.string.stock_groups_change_success), Toast.LENGTH_SHORT).show();
                            mStockgroupInfoAdapter.changeValue();
                            mStockgroupInfoAdapter.notifyDataSetChanged();
                        } else {
                            mStockgroupInfoAdapter.resetValue();
                            Toast.makeText(getContext(), getString(R.string.stock_groups_change_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };

            task.execute();
        }
    }

    /**
     *　用来显示或者隐藏加载进度
     */
    final void showProgressView(boolean isShow) {
        // The same fad_progress view also serves chart and group loads, so whichever load finishes
        // first hides it for all of them.
        if (isShow) {
            findViewById(R.id.fad_progress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fad_progress).setVisibility(View.GONE);
        }
    }

    /**
     * 用来检查是否自选股票时调用的回调函数，用来显示关注状态
     * @param isFollow 是否是关注的
     * @param e 返回的异常对象
     */
    public void onCheckIsAttentionedTaskComplete(Boolean isFollow, Exception e) {
        // A null answer means the check failed; the button is then left as it was.
        if (isFollow == null) {
            ErrorHandler.handle(getActivity(), e);
        } else {
            mPortFolio.setFollowing(isFollow);
            showAttentionStatus();
        }
    }

    /**
     * 修改自选按钮状态
     */
    final void showAttentionStatus() {
        // Only the portrait layout has a follow button that gets styled. A followed stock takes
        // its background and text colour resource ids from theme attributes, and the TypedArray is
        // recycled after reading; an unfollowed stock uses fixed resources.
        if (mVerticalStockView != null) {
            Button btnAddAttention = (Button) mVerticalStockView.findViewById(R.id.btn_tool_add_stock);
            if (mPortFolio.isFollowing()) {
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                        R.attr.stylebackground_btn_attention,
                        R.attr.stylecolor_btn_focus_text_colors});
                btnAddAttention.setText(getString(R.string.attention_status));
                btnAddAttention.setBackgroundResource(typedArray.getResourceId(0, 0));
                btnAddAttention.setTextColor(getResources().getColor(typedArray.getResourceId(1, 0)));
                typedArray.recycle();
            } else {
                btnAddAttention.setText(getString(R.string.attention_add));
                btnAddAttention.setTextColor(getResources().getColor(R.color.color_btn_add_stock_text));
                btnAddAttention.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_add_stock_selector));
            }
        }
    }

    /**
     * 开启异步请求数据
     */
    private void refreshProtFolioAndGetStockPointData() {
        findViewById(R.id.fad_progress).setVisibility(View.VISIBLE);
        // The same fragment is both the target whose model and chart are updated and the source of
        // the application and context.
        RefreshPortFolioAndGetSPTPointDataTask mTask = new RefreshPortFolioAndGetSPTPointDataTask(this, this);
        mTask.execute();
    }

    /**
     * 用来获取所请求股票某段时间的k线数据和相关信息
     */
    GetStockPointTypeAask mGetSotckPointTask = null;
    /**
     * Cancels the earlier point request first. A cancelled AsyncTask skips onPostExecute, so a
     * slow earlier reply cannot draw or hide the spinner after a newer tab choice.
     */
    final void getStockPointData() {
        findViewById(R.id.fad_progress).setVisibility(View.VISIBLE);
        if (mGetSotckPointTask != null) {
            mGetSotckPointTask.cancel(true);
            mGetSotckPointTask = null;
        }
        mGetSotckPointTask = new GetStockPointTypeAask(this, this);
        mGetSotckPointTask.execute();
    }

    /**
     * 用来获取指定股票的字段配置信息
     */
    final void getQuoteTypeFieldMap() {
        // Reads a JSON object from default preferences keyed by quote type string. A type listed
        // there builds its rows from that entry. A type not listed gets default rows if
        // isSpecialType accepts it; otherwise a dialog offers only to close the activity.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String mFieldMaps = sp.getString("quote_type_filed_map_config", "");
        try {
            JSONObject mFieldJO = new JSONObject(mFieldMaps);
            if (mFieldJO.has(mPortFolio.getType())) {
                JSONObject mStockMap = mFieldJO.getJSONObject(mPortFolio.getType());
                mStockInfoList = ApiConstants.buildStockInfoList(getContext(), mPortFolio, mStockMap);
            } else {
                // Integer.valueOf throws on a non-numeric type, and the catch below reports it.
                if (ApiConstants.isSpecialType(Integer.valueOf(mPortFolio.getType()))) { // 在指定的股票类型显示默认的字段
                    mStockInfoList = ApiConstants.buildDefaultStockInfoList(getContext(), mPortFolio);
                } else {
                    if (getActivity() != null) {
                        // Posted to the UI thread because this method runs inside
                        // RefreshPortFolioAndGetSPTPointDataTask.doInBackground.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.sb_type_not_support))
                                        .setPositiveButton(getString(R.string.sb23_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        })
                                        .setMessage(getString(R.string.sb_type_show_error_tip)).create().show();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandler.handle(getContext(), e);
        }
    }

    /**
     * 设置k线数据，画出k线
     */
    final void binStockPointData(JSONObject result) {
        // The reply is stored under the selection of the orientation current at bind time, the
        // same key requestSetLocalChart looks up later, and is then drawn.
        boolean isFullShow = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        JSONObject dataJO = result;
        String sptType = isFullShow ? mHcurrentSpt : mVcurrentSpt;
        mPointDateMap.put(sptType, dataJO);
        showFullScreenChart(isFullShow);
    }

    /**
     * 根据横竖屏画出指定的k线
     */
    private void showFullScreenChart(boolean isFullShow) {
        // Fills the title and field rows first. Types that isSpecialType rejects only switch
        // layouts and hide the chart views. Others show the one-time hint, switch layouts,
        // highlight the active tab and rebuild the chart from the cache.
        try {
            setTabViewIsShow();
            setViewData(isFullShow);
            // No chart for these types: the chart, alert line and alert value views are hidden in
            // whichever layout is now showing.
            if (!ApiConstants.isSpecialType(Integer.valueOf(mPortFolio.getType()))) {
                View view = (isFullShow = isFullShow) ? mHorizontalStockView : mVerticalStockView;
                if (isFullShow) {
                    mVerticalStockView.setVisibility(View.GONE);
                    mHorizontalStockView.setVisibility(View.VISIBLE);
                } else {
                    mHorizontalStockView.setVisibility(View.GONE);
                    mVerticalStockView.setVisibility(View.VISIBLE);
                }
                view.findViewById(R.id.v_local_chart).setVisibility(View.GONE);
                view.findViewById(R.id.v_alert_line_lay).setVisibility(View.GONE);
                view.findViewById(R.id.txt_alert_value).setVisibility(View.GONE);
                return;
            }
            if (isFullShow) {// 显示全屏状态下的k线
                if (!hTips) {
                    Toast.makeText(getActivity(), R.string.stock_h_tip, Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean(HTIPS, true);
                    editor.commit();
                    hTips = true;
                }

                // 隐藏竖屏视图
                mVerticalStockView.setVisibility(View.GONE);
                mHorizontalStockView.setVisibility(View.VISIBLE);
                setHorizontalSptBg();

                LinearLayout localChartLayout = (LinearLayout) mHorizontalStockView.findViewById(R.id.v_local_chart);
                LinearLayout volumeChartLayout = (LinearLayout) mHorizontalStockView.findViewById(R.id.v_volume_chart);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Old chart views are removed before new ones are added, so repeated draws replace
                // the chart instead of stacking copies.
                localChartLayout.removeAllViews();
                volumeChartLayout.removeAllViews();
                mLocalChartFactory.sptType = mHcurrentSpt;


                // Kept in a field because showTouchLine maps point indices to screen positions
                // through this view.
                touchLineView = mLocalChartFactory.createFullChart(
                        mPointDateMap.get(mHcurrentSpt),
                        mPortFolio,
                        mPortFolio.getLast_close());

                localChartLayout.addView(touchLineView, params);


                View volumeChart = mLocalChartFactory.createVolumeChart(mPortFolio);
                volumeChartLayout.addView(volumeChart, params);


                // Returning false from onTouch leaves the event to the chart view's own handling
                // after the crosshair is updated.
                touchLineView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        int height = display.getHeight();
                        // 获取当前触摸点选中的数据
                        c mTemp = touchLineView.a(height);
                        if (mTemp != null) {
                            mSeriesSelection = mTemp;
                        }
                        showTouchLine(event);
                        return false;
                    }
                });

                // The day alarm line is turned on only for the minute period, with a non-zero
                // previous close and a type other than "40"; the previous close is then handed to
                // the chart.
                if (ApiConstants.SPT_TYPE_0 == mHcurrentSpt && 0.0 != mPortFolio.getLast_close() && mPortFolio.getType() != null && !mPortFolio.getType().equals("40")) {
                    touchLineView.setIsDayAlarmLine(true);
                    touchLineView.a(mPortFolio.getLast_close());
                } else {
                    touchLineView.setIsDayAlarmLine(false);
                }
            } else {// 显示竖屏状态下的的k线
                if (!vTips) {
                    Toast.makeText(getActivity(), R.string.stock_v_tip, Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean(VTIPS, true);
                    editor.commit();
                    vTips = true;
                }
                mVerticalStockView.setVisibility(View.VISIBLE);
                mHorizontalStockView.setVisibility(View.GONE);
                setVerticalSptBg();
                LinearLayout localChartLayout = (LinearLayout) mVerticalStockView.findViewById(R.id.v_local_chart);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                localChartLayout.removeAllViews();

                mLocalChartFactory.sptType = mVcurrentSpt;
                b_2 mLineView = mLocalChartFactory.createCompactChart(mPointDateMap.get(mVcurrentSpt),
                        mPortFolio,
                        mPortFolio.getLast_close());

                // A tap on the compact chart copies the portrait period into the landscape
                // selection, asks the activity for landscape and draws that period from the cache
                // or the network.
                mLineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFullScreen(true);
                        requestSetLocalChart(true);
                    }
                });

                localChartLayout.addView(mLineView, params);
                if (ApiConstants.SPT_TYPE_0 == mVcurrentSpt && 0.0 != mPortFolio.getLast_close() && mPortFolio.getType() != null && !mPortFolio.getType().equals("40")) {
                    // 显示警戒线
                    mLineView.setIsDayAlarmLine(true);
                    mLineView.a(mPortFolio.getLast_close());
                } else {
                    // 去除警戒线
                    mLineView.setIsDayAlarmLine(false);
                }
            }
        } catch (Exception e) {
            ErrorHandler.handle(getContext(), e);
        }
    }

    b_2 touchLineView = null;

    /**
     * 用来处理设置指定时间的k线图
     * @param isFullShow 是否是全屏状态
     */
    final void requestSetLocalChart(boolean isFullShow) {
        // Example: in landscape with the week type selected, a cached week reply is redrawn at
        // once, and an uncached one triggers getStockPointData.
        String key = isFullShow ? mHcurrentSpt : mVcurrentSpt;
        boolean isDate = mPointDateMap.containsKey(key);
        if (isDate) {// 判断是否存在数据
            showFullScreenChart(isFullShow);
        } else {
            getStockPointData();
        }
    }

    /**
     * 用来切换横竖屏状态的操作
     * @param isFullShow 是否是全屏状态
     */
    final void setFullScreen(boolean isFullShow) {
        // The selection is copied so the new orientation opens on the same period. The
        // landscape-only types have no portrait tab, so copying one back to portrait leaves no
        // portrait tab selected.
        if (isFullShow) {
            mHcurrentSpt = mVcurrentSpt;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mVcurrentSpt = mHcurrentSpt;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置自选按钮的显示与隐藏状态
     */
    private void setTabViewIsShow() {
        // Landscape hides the landscape layout's follow button, and portrait shows the portrait
        // one.
        boolean isFullShow = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isFullShow) {
            mHorizontalStockView.findViewById(R.id.btn_tool_add_stock).setVisibility(View.GONE);
        } else {
            mVerticalStockView.findViewById(R.id.btn_tool_add_stock).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示出触摸线显示的内容
     */
    final void showTouchLine(MotionEvent event) {
        // These raw touch coordinates are replaced by the chart's projection of the selected point
        // whenever touchLineView exists.
        float posX = event.getX();
        float posY = event.getY();
        FrameLayout timeView = (FrameLayout) findViewById(R.id.time_tv);

        // Stays 0 on a down event, so until a move arrives the crosshair sits on the first point.
        int current = 0;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            timeView.setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int index = 0;
            if (mSeriesSelection != null) {
                index = mSeriesSelection.a;
            }
            current = index;

            timeView.setVisibility(View.VISIBLE);
            TextView showView = (TextView) timeView.findViewById(R.id.time_text_view);

            // Only the landscape selection is checked. For minute and day, an index at or past the
            // factory's pointLimit returns before both the label and the crosshair update, unless
            // the type is "40".
            if ((mHcurrentSpt.equals(ApiConstants.SPT_TYPE_0) || mHcurrentSpt.equals(ApiConstants.SPT_TYPE_1))
                    && mLocalChartFactory.pointLimit <= index
                    && mPortFolio.getType() != null && !mPortFolio.getType().equals("40")) {
                return;
            }
            // 获取触摸点对应的数值
            Map<String, Object> mPointValue = getTouchValue(index);
            String formatString = "yyyy/MM/dd";
            // Minute and day labels add hours and minutes to the date.
            if (ApiConstants.SPT_TYPE_0.equals(mHcurrentSpt) || ApiConstants.SPT_TYPE_1.equals(mHcurrentSpt)) {
                formatString = "yyyy/MM/dd HH:mm";
            }
            SimpleDateFormat mFormat = new SimpleDateFormat(formatString);
            if (mPortFolio.getType() != null && mPortFolio.getType().equals("40")) {
                mTimeInfo = "";
            }

            // The label joins the time prefix, the formatted point time, the volume run through
            // ApiConstants.formatVolume and the raw price value.
            String mTempValue = mTimeInfo + mFormat.format((Date) mPointValue.get(TIME_KEY)) + " 成交量:" + ApiConstants.formatVolume(Double.parseDouble(mPointValue.get(VOLUME_KEY).toString())) + " 当前价:" + mPointValue.get(CURRENT_KEY) + "";
            showView.setText(mTempValue);
        }

        // On every event except up, the crosshair moves to the chart's projection of point
        // current; a position with x at or below 0, or y below 0, is not drawn.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            double[] pointValue = null;
            LocalChartTouchView mTempView = (LocalChartTouchView) findViewById(R.id.line_tv);
            if (touchLineView != null) {
                pointValue = getRealPointOnLine(current);
                double[] position = touchLineView.a(pointValue);
                posX = (float) position[0];
                posY = (float) position[1];
            }
            if (posX > 0.0f && posY >= 0.0f) {
                int[] posInfo = touchLineView.getHorizonalLineStartAndEnd();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                mTempView.movePosLine(posX, posY, display.getHeight(), display.getWidth(),
                        posInfo[0], posInfo[1]);
            }
        }
    }

    /**
     *　用来获取当前节点的坐标值
     * @param index　在所有坐标中的位置
     * @return 返回相应位置点的x,y坐标值
     */
    private double[] getRealPointOnLine(int index) {
        // Reads the first series of the factory's x and price lists; an index greater than the
        // list size falls back to the first point.
        List<Double> posXList = mLocalChartFactory.xSeries.get(0);
        List<Double> posYList = mLocalChartFactory.priceSeries.get(0);
        if (index > posXList.size()) {
            index = 0;
        }
        double posX = posXList.get(index).doubleValue();
        double posY = posYList.get(index).doubleValue();
        return new double[]{posX, posY};
    }

    /**
     * 用来获取当前点对应点值描述
     * @param index 当前点对应位置
     */
    private Map<String, Object> getTouchValue(int index) {
        Map<String, Object> pointInfo = new HashMap<String, Object>();
        // Price, volume and time come from the first series of each factory list; an index greater
        // than the price list size falls back to 0.
        List<Double> currentValueList = mLocalChartFactory.priceSeries.get(0);
        List<Double> volumeList = mLocalChartFactory.volumeSeries.get(0);
        List<Date> mTimeList = mLocalChartFactory.timeSeries.get(0);

        if (index > currentValueList.size()) {
            index = 0;
        }

        double currentValue = currentValueList.get(index).doubleValue();
        pointInfo.put(CURRENT_KEY, currentValue);
        boolean isZh = mPortFolio.getType() != null && mPortFolio.getType().equals("40");
        double volume = volumeList.get(index).doubleValue();
        pointInfo.put(VOLUME_KEY, volume);
        if (isZh) {
            // Type "40" spreads the time list over six slots by integer division: with 240 times
            // and index 100, 100*6/240 gives 2, so the third time is used.
            int muti = (int) Math.floor(index * 6 / mTimeList.size());
            pointInfo.put(TIME_KEY, mTimeList.get(muti));
        } else {
            pointInfo.put(TIME_KEY, mTimeList.get(index));
        }
        return pointInfo;
    }

    /**
     * 根据横竖屏显示出股票的相关的基本信息
     */
    private void setViewData(boolean isFullShow) {
        // Landscape gets only the title. Portrait gets the title plus one inflated row per field
        // map, styled from theme colours, with the last row's divider hidden.
        if (isFullShow && !isSetHorizontalTitle) {
            setStockTitleInfos(mHorizontalStockView, isFullShow);
            isSetHorizontalTitle = true;
        } else if (!isFullShow && !isSetVerticalTitle) {
            setStockTitleInfos(mVerticalStockView, isFullShow);
            LinearLayout dataLayout = (LinearLayout) mVerticalStockView.findViewById(R.id.v_stock_data);


            dataLayout.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            dataLayout.setOrientation(LinearLayout.VERTICAL);
            List<Map<String, Object>> mStockList = mStockInfoList;
            if (mStockList != null && mStockList.size() > 0) {
                dataLayout.setVisibility(View.VISIBLE);
                int size = mStockList.size();
                for (int i = 0; i < size; i++) {
                    Map<String, Object> map = mStockList.get(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stockdetail_item, null);
                    TextView mNameView = (TextView) view.findViewById(R.id.name);
                    TextView mCurrentView = (TextView) view.findViewById(R.id.current);

                    TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                            R.attr.stylecolor_stockdata_bottom_textcolor,
                            R.attr.color_stock_data_divider_content});

                    int mNameColor = getActivity().getResources().getColor(typedArray.getResourceId(0, 0));

                    mNameView.setTextColor(mNameColor);
                    mCurrentView.setTextColor(mNameColor);
                    int mStockDataDivider = getActivity().getResources().getColor(typedArray.getResourceId(1, 0));// 底部线段的颜色设置
                    typedArray.recycle();
                    view.findViewById(R.id.divider).setBackgroundColor(mStockDataDivider);
                    view.findViewById(R.id.div_emp).setBackgroundColor(mStockDataDivider);

                    String mTitle = null;
                    Object mText = null;

                    // Walks every entry but keeps the last one, so each row shows a single title
                    // and value.
                    Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        mTitle = entry.getKey();
                        mText = entry.getValue();
                    }
                    mNameView.setText(mTitle == null ? "" : mTitle);
                    mCurrentView.setText(mText == null ? "" : String.valueOf(mText));
                    view.setOnClickListener(null);
                    dataLayout.addView(view, params);
                    // The row whose title matches the update-time string gets the updatedtime id,
                    // so setUpdatedTime and later refreshQuotePrice can find and rewrite it.
                    if (mTitle.equals(getString(R.string.sb23_stokc_detail_updatetime))) { // 在数据field中找到对应有updated_time相关字段，则该字段要显示正确时间
                        mCurrentView.setId(R.id.updatedtime);
                        setUpdatedTime();
                    }

                    if (i == size - 1) {
                        view.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                }
            } else {
                dataLayout.setVisibility(View.GONE);
            }
            isSetVerticalTitle = true;
        }
    }

    /**
     * 填充股票标题区域的信息，如当前价格、涨跌幅、盘后信息
     * @param view　当前视图对象
     * @param isFullShow 用来判断是否是全屏状态
     */
    private void setStockTitleInfos(View view, boolean isFullShow) {
        // 获取标题索要显示的值
        TextView mName = (TextView) view.findViewById(R.id.t_top_right);
        TextView mChange = (TextView) view.findViewById(R.id.d_top_right);
        TextView mPost = (TextView) view.findViewById(R.id.post_top_right);

        String mTitle = mPortFolio.getName();
        if (mTitle != null) {
            // The name is stripped of HTML and passed to ScreenNameFormatter with 8 before
            // becoming the page title.
            setTitle(ScreenNameFormatter.format(Html.fromHtml(mTitle).toString(), 8));
        }

        double value = mPortFolio.getChange();
        int mColorUp;
        int mColorDown;
        // 数据显示的颜色
        if (stockShowColor.equals(getString(R.string.settings_value_stock_show_color_red_up))) {
            mColorUp = getResources().getColor(R.color.color_stock_up);
            mColorDown = getResources().getColor(R.color.color_stock_down);
        } else {
            mColorUp = getResources().getColor(R.color.color_stock_down);
            mColorDown = getResources().getColor(R.color.color_stock_up);
        }

        // Example: change 1.5 with percentage 2.3 gives "+1.5 (+2.3%)", and -0.4 with -1.2 gives
        // "-0.4 (-1.2%)"; a zero change keeps the layout's default colour.
        if (value > 0.0) {
            mChange.setTextColor(mColorUp);
            mName.setTextColor(mColorUp);
            mChange.setText("+" + value + String.valueOf(" (+" + mPortFolio.getPercentage()) + "%)");
        } else {
            if (value < 0.0) {
                mChange.setTextColor(mColorDown);
                mName.setTextColor(mColorDown);
            }
            mChange.setText(value + String.valueOf(" (" + mPortFolio.getPercentage()) + "%)");
        }

        QuoteInfo info = ApiConstants.getQuoteInfo(mPortFolio);

        String currencySymbol = "";
        // Special types show the market's currency symbol; other types show the portfolio's price
        // currency when it is set, and otherwise nothing.
        if (ApiConstants.isSpecialType(Integer.valueOf(mPortFolio.getType()))) {
            currencySymbol = info.currencySymbol; // 显示货币符号
        } else if (mPortFolio.getPriceCurrency() != null) {
            currencySymbol = mPortFolio.getPriceCurrency();
        }

        // 设置当前股票的价格
        mName.setText((isFullShow ? mPortFolio.getName() : "") + currencySymbol + String.valueOf(mPortFolio.getCurrent()));

        String subTitle = mPortFolio.getExchange() + ":" + mPortFolio.getCode();
        setSubtitle(subTitle);

        if (ApiConstants.isSpecialType(Integer.valueOf(mPortFolio.getType()))) { // 在指定类型的股票才显示相关的盘后信息
            String post_top_right = "";
            // Only the US market fills the after-hours text. An after-hours time with an hour of
            // 12 or less picks the sb_prep_time label, a later hour picks sb_after_time, and no
            // time hides the label.
            if (getResources().getString(R.string.market_us).equals(info.marketName)) {
                // 适用于美股的相关参数指标的显示操作
                double changePost = 0;
                changePost = mPortFolio.getAfterHoursChg();
                if (changePost > 0.0) {
                    post_top_right = "+" + mPortFolio.getAfterHoursChg() + " (+" + mPortFolio.getAfterHoursPct() + "%)";
                    mPost.setTextColor(mColorUp);
                } else {
                    post_top_right = mPortFolio.getAfterHoursChg() + " (" + mPortFolio.getAfterHoursPct() + "%)";
                    if (changePost < 0.0) {
                        mPost.setTextColor(mColorDown);
                    }
                }

                TextView mPostType = (TextView) view.findViewById(R.id.post_type_des);
                if (mPortFolio.getAfterHoursTime() != null) {
                    if (mPortFolio.getAfterHoursTime().getTime().getHours() <= 12) {
                        mPostType.setText(getString(R.string.sb_prep_time));
                    } else {
                        mPostType.setText(getString(R.string.sb_after_time));
                    }
                    mPostType.setVisibility(View.VISIBLE);
                } else {
                    mPostType.setVisibility(View.GONE);
                }
            }
            // Portrait shows the after-hours text alone, and landscape puts exchange:code in front
            // of it; for special types outside the US market that text stays empty.
            if (!isFullShow){
                mPost.setText(post_top_right);
            } else {// 全屏状态
                mPost.setText(subTitle + post_top_right);
            }
        } else { // 非指定类型的股票，不显示涨跌和盘后相关信息
            // Types that isSpecialType rejects hide the change line and the after-hours label; the
            // post view is left as the layout has it.
            view.findViewById(R.id.d_top_right).setVisibility(View.GONE);
            view.findViewById(R.id.post_type_des).setVisibility(View.GONE);
            view.findViewById(R.id.post_type_des).setVisibility(View.GONE);
        }


    }

    /**
     * Marks the active period tab through the selected state; a type among the ten landscape types
     * selects exactly one tab.
     */
    private void setHorizontalSptBg() {
        TextView tv = null;
        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_minute);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_0));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_day);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_1));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_week);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_2));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_month);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_3));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_season);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_4));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_half_year);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_5));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_year);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_6));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_multi_year);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_7));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_all_year);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_8));

        tv = (TextView) mHorizontalStockView.findViewById(R.id.tool_all_day);
        setTextViewBgAndColor(tv, mHcurrentSpt.equals(ApiConstants.SPT_TYPE_9));
    }

    /**
     * Same for the seven portrait tabs; a landscape-only type selects none of them.
     */
    private void setVerticalSptBg() {
        TextView tv = null;
        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_minute);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_0));

        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_day);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_1));

        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_week);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_2));

        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_month);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_3));

        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_season);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_4));

        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_half_year);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_5));

        tv = (TextView) mVerticalStockView.findViewById(R.id.tool_year);
        setTextViewBgAndColor(tv, mVcurrentSpt.equals(ApiConstants.SPT_TYPE_6));
    }

    private void setTextViewBgAndColor(TextView tv, boolean isCurrent) {
        tv.setSelected(isCurrent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws for the new orientation from the cache, or fetches the selected period if it is
        // missing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestSetLocalChart(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestSetLocalChart(false);
        }
    }

    /**
     * 设置更新股票价格的时间
     */
    private void setUpdatedTime() {
        // Needs the row given the updatedtime id in setViewData and does nothing without it.
        // Example formats: a time in the current year prints as MM-dd HH:mm:ss, an older one adds
        // the year.
        if (mPortFolio.getUpdatedTime() != null) {
            TextView mCurrent = (TextView) findViewById(R.id.updatedtime);
            if (mCurrent != null) {
                String usStr = getString(R.string.market_us);
                Calendar mSourceCal = mPortFolio.getUpdatedTime();// 当前的时间
                Calendar mNowCal = Calendar.getInstance();
                String formatStr = null;
                if (mSourceCal.get(Calendar.YEAR) == mNowCal.get(Calendar.YEAR)) {
                    formatStr = "MM-dd HH:mm:ss";
                } else {
                    formatStr = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat mFormat = new SimpleDateFormat(formatStr, Locale.CHINA);
                QuoteInfo info = ApiConstants.getQuoteInfo(mPortFolio);
                String mTimeZoneStr = null;
                // 针对美股和比特币显示相应的时区
                if (info.marketCode.equals(usStr) || mSourceCal.getTimeZone().equals(TimeZone.getTimeZone("GMT-0500"))) {
                    mTimeZoneStr = "(" + getString(R.string.market_us_time) + ")";
                } else if (info.marketCode.equals("bitcoin")) {
                    String mTimeZoneId = mSourceCal.getTimeZone().getID();
                    if (mTimeZoneId.contains("GMT")) {
                        mTimeZoneId = mTimeZoneId.replace("GMT", "");
                    }
                    mTimeZoneStr = "(" + mTimeZoneId + ")";
                } else {
                    mTimeZoneStr = "(" + getString(R.string.sb_market_time) + ")";
                }
                mCurrent.setText(mFormat.format(mPortFolio.getUpdatedTime().getTime()) + mTimeZoneStr);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back in landscape returns to portrait and consumes the event. In portrait a held,
        // repeating back key is consumed, and a single press is left to the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getActivity() != null) {
            boolean hasQuitFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (hasQuitFullScreen) {
                setFullScreen(false);
                return true;
            } else if (event.getRepeatCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用来处理刷新股票最新价格时的刷新操作
     */
    final void refreshQuotePrice() {
        // Rewrites only the price title and the update time, not the field rows. Unlike
        // setStockTitleInfos, it always uses the market's currency symbol.
        boolean isFull = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        View titleView = null;
        if (isFull) {
            titleView = mHorizontalStockView;
        } else {
            titleView = mVerticalStockView;
        }
        TextView priceView = (TextView) titleView.findViewById(R.id.t_top_right);
        TextView incPriceView = (TextView) titleView.findViewById(R.id.d_top_right);
        QuoteInfo info = ApiConstants.getQuoteInfo(mPortFolio);
        priceView.setText((isFull ? mPortFolio.getName() : "") + info.currencySymbol + String.valueOf(mPortFolio.getCurrent())); // 设置当前的股票价格

        double change = mPortFolio.getChange();
        boolean redUp = stockShowColor.equals(getString(R.string.settings_value_stock_show_color_red_up));
        if (change != 0.0) {
            // (change > 0) == redUp picks the rising resource: +0.5 with red-up gives
            // color_stock_up, and -0.5 without red-up also gives color_stock_up. A zero change
            // keeps the current colour.
            int color = getResources().getColor((change > 0.0) == redUp ? R.color.color_stock_up : R.color.color_stock_down);
            priceView.setTextColor(color);
            incPriceView.setTextColor(color);
        }
        incPriceView.setText((change > 0.0 ? "+" + change + " (+" : change + " (") + mPortFolio.getPercentage() + "%)");
        setUpdatedTime();
    }

    /**
     * 用来判断当前时间是否处于交易时段
     */
    final boolean isTradingPeriod() {
        // Bitcoin always counts as trading. The SH/SZ and new HK market names use their own
        // ApiConstants checks, and every other market uses isOtherTradingPeriod.
        QuoteInfo info = ApiConstants.getQuoteInfo(mPortFolio);
        boolean mIsTradingPeriod = true;

        if (info.marketCode.equals("bitcoin")) {// 比特币
            mIsTradingPeriod = true;
            return mIsTradingPeriod;
        }

        if (info.marketName.equals(getString(R.string.market_shsz))) {
            mIsTradingPeriod = ApiConstants.isShSzTradingPeriod();
            return mIsTradingPeriod;
        }

        if (info.marketName.equals(getString(R.string.market_newhk))) {
            mIsTradingPeriod = ApiConstants.isNewHkTradingPeriod();
            return mIsTradingPeriod;
        }
        mIsTradingPeriod = ApiConstants.isOtherTradingPeriod();

        return mIsTradingPeriod;
    }

    @Override
    public void onResume() {
        setTabViewIsShow();
        // The first poll comes 1 s after resume; onStop removes the pending run, which ends the
        // loop.
        mHandler.postDelayed(refreshPortFolioDataRunnable, 1000);
        super.onResume();
    }

    @Override
    public void onStop() {
        mHandler.removeCallbacks(refreshPortFolioDataRunnable);
        super.onStop();
    }

    /**
     * 用来每隔一段时间刷新股票的价格数据
     */
    QuoteAutoRefreshDataTask mAutoRefreshDataTask = null;
    /**
     * Reposts itself on every run, every 2000 ms during trading and every 120000 ms otherwise. A
     * new task starts only when none exists or the last has finished, so slow requests never
     * overlap.
     */
    Runnable refreshPortFolioDataRunnable = new Runnable() {
        @Override
        public void run() {
            int delay = 2000;
            if (isTradingPeriod()) {
                if (mAutoRefreshDataTask == null ||
                        mAutoRefreshDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mAutoRefreshDataTask = new QuoteAutoRefreshDataTask(new WeakReference<QuoteFragment>(QuoteFragment.this));
                    mAutoRefreshDataTask.execute();
                }
            } else {// 非交易时段，降低刷新频率
                delay = 120 * 1000;
            }
            mHandler.postDelayed(refreshPortFolioDataRunnable, delay);
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(quoteIsVisibleBr);
        super.onDestroy();
    }

    private BroadcastReceiver quoteIsVisibleBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hiding the quote page drops the pending poll, and showing it posts a new one after 1
            // s.
            if (intent.getAction().equals("intent_action_quote_invisible")) {
                mHandler.removeCallbacks(refreshPortFolioDataRunnable);
            } else if (intent.getAction().equals("intent_action_quote_visible")) {
                mHandler.postDelayed(refreshPortFolioDataRunnable, 1000);
            }
        }
    };

    @Override
    public void onPageVisiable() {

    }

}
