/*
 * Shows a full-screen, landscape-locked list of funds related to one fund code taken from the
 * launching intent. onCreate sets the window and orientation first, then reads the code, wires the
 * views, and only then starts the request, because the response callback writes into fundsView.
 * Tapping the portrait button finishes the activity. On API 27 and above, the orientation is set
 * to landscape on resume and to portrait on pause.
 */
package com.sollenex.fund.quoation.detail.eva;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;
import com.sollenex.fund.commonlib.ui.widget.chart.evaChart.EvaRelatedFundsListDetailView;
import com.sollenex.fund.quoation.R;

import java.util.List;

public class LandscapeIndexDetailActivity extends BaseActivity {

    public static String KEY_LANDSCAPE_TYPE = "key_landscape_type";
    public static String KEY_CODE_ARRAY = "key_code_array";
    public static String KEY_INDEX_CODE = "key_index_code";
    public static String KEY_RELATE_FUND = "key_relate_fund";
    public static String KEY_CURR_TAB = "key_curr_tab";


    private EvaRelatedFundsListDetailView fundsView;
    private List<EvaRelatedFund> relatedFunds;
    private String relatedFundCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Window flags and orientation are applied before the base onCreate and the layout
        // inflation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_landscape);

        // The code may be null here, in which case loadRelatedFunds returns without making a
        // request.
        relatedFundCode = getIntent().getStringExtra(KEY_RELATE_FUND);
        initViews();
        loadRelatedFunds();
    }

    ImageView portraitButton;

    private void initViews() {
        fundsView = (EvaRelatedFundsListDetailView) findViewById(R.id.v_container);
        fundsView.setActivity(this);
        portraitButton = (ImageView) findViewById(R.id.iv_btn_portrait);
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LandscapeIndexDetailActivity.this.finish();
            }
        });
    }

    /**
     * 加载关联基金数据
     */
    private void loadRelatedFunds() {
        String code = relatedFundCode;
        // A null or empty code sends no request, so the list view keeps whatever the layout shows.
        if (code == null || code.length() == 0) {
            return;
        }

        HttpSubscriber callback = new HttpSubscriber() {
            @Override
            public void onNext(Object result) {
                // The result arrives as Object and is cast to a list of EvaRelatedFund before it
                // is handled.
                handleRelatedFunds((List<EvaRelatedFund>) result);
            }

            @Override
            public void onHttpError(com.android.volley.VolleyError volleyError) {

            }

            @Override
            public void onRspError(int errorCode, String message) {
                super.onRspError(errorCode, message);
            }

            public void handleRelatedFunds(List<EvaRelatedFund> result) {
                // A null or empty result leaves relatedFunds and the view unchanged, so an earlier
                // list is never cleared.
                if (result != null && result.size() > 0) {
                    relatedFunds = result;
                    fundsView.setData(relatedFunds, 0);
                }
            }
        };
        // The callback is handed to the base activity's addSubscription before the request is
        // issued.
        addSubscription(callback);
        com.sollenex.fund.commonlib.manager.FundHttpManager.getInstance().getTradeApi2().getEvaRelatedFunds(relatedFundCode,
                callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // O_MR1 is API level 27.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Re-apply landscape orientation on Android 8.1 and above
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Switch back to portrait when leaving on Android 8.1 and above
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
