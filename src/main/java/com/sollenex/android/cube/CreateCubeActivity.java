/*
 * Runs cube creation as two fragments in one container. The name step calls onNameSaved, which
 * keeps the name and swaps in the market step. The market step calls onMarketSelected, which opens
 * the web create page with both values and closes this screen. The name lives in cubeName and
 * survives recreation under the "name" key, since the market step needs it later.
 */
package com.sollenex.android.cube;

import android.net.Uri;
import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.h5.H5Opener;
import com.sollenex.android.cube.create.CreateNameFragment;
import com.sollenex.android.cube.create.SelectMarketFragment;
import com.sollenex.temp.AppBaseActivity;

/**
 * 创建组合：第一步起名（CreateNameFragment，名字经服务端检查），第二步选市场
 * （SelectMarketFragment）；之后的调仓在站点的创建页上完成。
 */
public class CreateCubeActivity extends AppBaseActivity
        implements CreateNameFragment.OnNameSavedListener, SelectMarketFragment.OnMarketSelectedListener {

    private String cubeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_frame);
        setTitle(R.string.create_cube);
        // Only a fresh start adds the name step; after recreation the fragment manager has already
        // restored the step that was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CreateNameFragment.newInstance(null))
                    .commit();
        } else {
            cubeName = savedInstanceState.getString("name");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", cubeName);
    }

    @Override
    public void onNameSaved(String name) {
        cubeName = name;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SelectMarketFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onMarketSelected(String market) {
        // The name is URI-encoded, e.g. "a b" becomes "a%20b"; the market goes in as given.
        H5Opener.open(this, SnowBall.snowballFullPath("/p/create") + "?name=" + Uri.encode(cubeName)
                + "&market=" + market);
        // The list that started this screen (request code 2) reloads on its return.
        setResult(RESULT_OK);
        finish();
    }
}
