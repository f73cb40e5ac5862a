package com.sollenex.android.cube;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.temp.AppBaseActivity;

/**
 * 组合详情：extra_cube_symbol（或只有 extra_cube_id 时的 id）所指组合的站点页面 (/P/symbol)，放在本页的容器里。
 */
public class CubeActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String symbol = getIntent().getStringExtra("extra_cube_symbol");
        long cubeId = getIntent().getLongExtra("extra_cube_id", 0L);
        // The rebalance cards pass only the cube's id: its page is then the one of the id (no file
        // names another page of a cube by id). Without either there is nothing to show.
        if (TextUtils.isEmpty(symbol) && cubeId > 0) {
            symbol = String.valueOf(cubeId);
        }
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
