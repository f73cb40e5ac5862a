/*
 * Shows one editorial page as a web fragment in this screen's container, built from the id extra.
 */
package com.sollenex.android.cube;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.temp.AppBaseActivity;

/**
 * 精选组合专题：banner 里 /p/discover 链接的原生入口，extra_editorial_id 所指专题的站点页面
 * (/p/discover/id)，放在本页的容器里。extra_show_footer 由调用方给出，本页没有页脚可显示。
 */
public class CubeEditorialActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so the path becomes "/p/discover/0".
        long editorialId = getIntent().getLongExtra("extra_editorial_id", 0L);
        setContentView(R.layout.activity_cube_frame);
        // Only a fresh start adds the fragment; on recreation the restored one stays.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, H5Opener.createFragment(SnowBall.snowballFullPath("/p/discover/" + editorialId)))
                    .commit();
        }
    }
}
