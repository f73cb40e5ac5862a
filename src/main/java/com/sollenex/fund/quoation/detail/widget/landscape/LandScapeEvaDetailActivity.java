/*
 * Shows, in a full-screen landscape screen, the related-fund comparison table for the fund code
 * passed in the launching intent. onCreate reads that code and requests the list over HTTP. On a
 * non-empty result, handleRelatedFunds builds the header titles and derives the horizontal scroll
 * range from their total width and the display width. It then attaches a RelatedFundAdapter that
 * also receives scroll offsets from the table view. The back icon finishes the screen.
 */
package com.sollenex.fund.quoation.detail.widget.landscape;

import com.sollenex.fund.quoation.R;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;

import java.util.List;

public class LandScapeEvaDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller puts the fund code.
     */
    public static String EXTRA_RELATED_FUND_KEY = "key_relate_fund";

    ImageView backButton;

    private EvaRelatedFundsListDetailView fundsListView;
    private List<EvaRelatedFund> relatedFunds;

    private String fundCode;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, since window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_landscape);
        fundCode = getIntent().getStringExtra(EXTRA_RELATED_FUND_KEY);
        initViews();
        loadRelatedFunds();
    }

    private void initViews() {
        fundsListView = findViewById(R.id.v_container);
        backButton = findViewById(R.id.iv_btn_portrait);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void loadRelatedFunds() {
        // A null or empty code skips the request and leaves the table without rows.
        if (fundCode == null || fundCode.length() == 0) {
            return;
        }

        HttpSubscriber<List<EvaRelatedFund>> subscriber = new HttpSubscriber<List<EvaRelatedFund>>() {
            @Override
            public void onNext(List<EvaRelatedFund> evaRelatedFunds) {
                handleRelatedFunds(evaRelatedFunds);
            }

            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
            }

            // Transport errors leave the table empty, while response errors go to the base
            // handling.
            @Override
            public void onHttpError(VolleyError error) {

            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getEvaRelatedFunds(fundCode, subscriber);

    }

    public void handleRelatedFunds(List<EvaRelatedFund> relatedFunds) {
        // A null or empty list leaves the screen unchanged, including any earlier data.
        if (relatedFunds != null && relatedFunds.size() > 0) {
            this.relatedFunds = relatedFunds;
            fundsListView.setInitTitleViews(new EvaRelatedFundsListDetailView.OnTitleLayoutReadyListener() {
                @Override
                public void onTitleLayoutReady(LinearLayout layout) {
                    // The range is the titles' total width minus the visible width, taken as the
                    // getDefaultDisplayWidth value less 150dp and 18dp. At density 1 with an 800px
                    // display this gives 830 - (800 - 150 - 18) = 198px.
                    int scrollWidth = measureTitles(layout);
                    int statusBarHeight = FundViewUtils.getDefaultDisplayWidth(getBaseContext());
                    scrollWidth = scrollWidth - (statusBarHeight - ResourceUtil.getDimensionPixelSize(R.dimen.common_150dp) - ResourceUtil.getDimensionPixelSize(R.dimen.common_18dp));
                    fundsListView.setScrollWidth(scrollWidth);
                }
            });
            // Order matters: the title callback runs synchronously, so the scroll width is set
            // before the adapter is attached, and the adapter starts at offset 0 like the
            // unscrolled header.
            RelatedFundAdapter mAdapter = new RelatedFundAdapter(this, this.relatedFunds);
            mAdapter.setScrollOffset(0);
            fundsListView.getRecyclerView().setAdapter(mAdapter);
            fundsListView.setScrollableAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据标题数目，创建对应view添加到容器，返回标题总宽度
     */
    private int measureTitles(LinearLayout container) {
        // The first title is 100dp wide and the rest 80dp, each plus a 10dp right margin, so the
        // nine titles sum to 100 + 8×80 + 9×10 = 830dp.
        String[] titles = {"近半年超额收益", "费率", "规模", "近6月", "近1年", "近3年", "近5年", "今年以来", "成立以来"};
        int scrollWidth = 0;
        for (int i = 0; i < titles.length; i++) {
            int width = ResourceUtil.getDimensionPixelSize(i == 0 ? R.dimen.common_100dp : R.dimen.common_80dp);
            View titleView = createTitleView(container, titles[i], width);
            scrollWidth = scrollWidth + width + ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp);
            container.addView(titleView);
        }
        return scrollWidth;
    }

    private View createTitleView(LinearLayout container, String name, int width) {
        View view = LayoutInflater.from(fundsListView.getContext())
                .inflate(R.layout.fund_yield_title_view, container, false);
        TextView tv = view.findViewById(R.id.tv_yield_name);
        tv.setText(name);
        // The width assignment overrides WRAP_CONTENT and gives each title a fixed width; the 10dp
        // right margin matches the amount measureTitles adds per title.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.width = width;
        lp.setMargins(0, 0, ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp), 0);
        view.setLayoutParams(lp);
        return view;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        super.onResume();
        // On API 27 and above, landscape is requested again on every resume and portrait is
        // requested on pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

}
