package com.sollenex.android.cube;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.temp.AppBaseActivity;

/**
 * 组合详情：extra_cube_symbol 所指组合的站点页面 (/P/symbol)，放在本页的容器里。
 */
public class CubeActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String symbol = getIntent().getStringExtra("extra_cube_symbol");
        // A cube is shown by its symbol; without one there is nothing to show.
        if (TextUtils.isEmpty(symbol)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_cube_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, H5Opener.createFragment(SnowBall.snowballFullPath("/P/" + symbol)))
                    .commit();
        }
    }
}
