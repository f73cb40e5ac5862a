/*
 * Shows a deprecated screen that inflates a fixed layout, sets its title and inherits all other
 * behavior from BaseActivity.
 */
package com.sollenex.android.view;

import android.os.Bundle;

import com.sollenex.android.R;

@Deprecated
public class AppRecommendByUmengActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_umeng_ui);
        setTitle(R.string.app_recommend_para);
    }
}
