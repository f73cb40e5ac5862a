/*
 * Shows a letter-indexed list of regions fetched from the screener API and returns the ones the
 * user checked. onCreate wires a RecyclerView with sticky headers and a side letter bar over the
 * shared regions list. requestRegions then rebuilds that list from a JSON object of key-value
 * pairs, sorts it and derives the letters. Regions whose code occurs in the codes string passed in
 * start checked, and confirming sends the checked ones back with the tag.
 */
package com.sollenex.android.stockmodule.quotecenter.stockselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.stockselector.RegionBean;
import com.sollenex.android.stockmodule.model.stockselector.RegionCityBean;
import com.sollenex.android.stockmodule.quotecenter.stockselector.adapter.RegionAdapter;
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration;
import com.sollenex.android.stockmodule.quotecenter.widget.industry.search.CharIndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 选择地区列表
 */
public class RegionSelectListActivity extends StockModuleBaseActivity implements View.OnClickListener {
    private String tag = "";
    private String codes = "";
    private RecyclerView recyclerView;
    private CharIndexView charIndexView;
    private TextView indexHint;
    private List<RegionCityBean> regions = new ArrayList<>();
    private RegionAdapter adapter;

    /**
     * Carries only the tag and the codes used for preselection; unlike the industry picker there
     * is no category.
     */
    public static Intent createIntent(Context context, String tag, String codes) {
        Intent intent = new Intent(context, RegionSelectListActivity.class);
        intent.putExtra("TAG", tag);
        intent.putExtra("CODES", codes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        tag = getIntent().getStringExtra("TAG");
        codes = getIntent().getStringExtra("CODES");
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_bar_title)).setText("");
        recyclerView = findViewById(R.id.rv_region);
        charIndexView = findViewById(R.id.civ_region);
        indexHint = findViewById(R.id.tv_index);
        //设置 RecyclerView 管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //显示右侧 CharIndexView
        charIndexView.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharChanged(char c) {
                if (adapter == null) {
                    return;
                }
                // Scrolls the first row whose section char equals the tapped letter to the top
                // (offset 0); a letter with no match leaves the list unmoved.
                for (int i = 0; i < regions.size(); i++) {
                    if (adapter.getSectionChar(i) == c) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }

            @Override
            public void onStringChanged(String string) {
                if (string == null) {
                    indexHint.setVisibility(View.INVISIBLE);
                } else {
                    indexHint.setVisibility(View.VISIBLE);
                    indexHint.setText(string);
                }
            }
        });
        //查找并设置 adapter
        adapter = new RegionAdapter(regions);
        recyclerView.setAdapter(adapter);
        //添加自定义 ItemDecoration
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        requestRegions();
    }


    private void requestRegions() {
        StockModuleManager.getInstance().getBasicApi().getScreenerRegions(new ResponseListener() {
            @Override
            public void onResponse(Object responseData) {
                RegionBean bean = (RegionBean) responseData;
                handleRegions(bean);
            }

            // Nothing happens unless areas is a non-null JSON object; only then is the list
            // cleared and rebuilt, so a repeated response replaces the rows rather than appending
            // to them.
            public void handleRegions(RegionBean bean) {
                if (bean == null || bean.getAreas() == null) {
                    return;
                }
                if (!bean.getAreas().isJsonNull() && bean.getAreas().isJsonObject()) {
                    regions.clear();
                    JsonObject jsonObject = bean.getAreas().getAsJsonObject();
                    StringBuilder str = new StringBuilder();
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        // Each entry becomes one region built from the key and the value's string;
                        // a JSON null value becomes "", e.g. {"k": null} yields a region for "k"
                        // with an empty second field.
                        RegionCityBean regionCityBean = new RegionCityBean(entry.getKey(), !entry.getValue().isJsonNull() ? entry.getValue().getAsString() : "");
                        // Preselection is a substring test, so with codes "11,31" a region whose
                        // code is "31" starts checked.
                        if (!TextUtils.isEmpty(codes) && codes.contains(regionCityBean.getCode())) {
                            regionCityBean.setCheck(true);
                        }
                        regions.add(regionCityBean);
                    }
                    // Sorting by RegionCityBean's own ordering comes before the letter bar is
                    // built, so the letters appear in list order, each only once.
                    Collections.sort(regions);
                    for (RegionCityBean citiesBean : regions) {
                        // getFirstChar must be non-empty, or charAt(0) throws.
                        char firstChar = citiesBean.getFirstChar().toUpperCase().charAt(0);
                        if (!str.toString().contains(String.valueOf(firstChar))) {
                            str.append(firstChar);
                        }
                    }
                    charIndexView.setCHARS(str.toString().toCharArray());
                    // The adapter wraps this same list, so one notify redraws the rebuilt rows.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Errors are shown through ErrorNotifier and leave the list as it was.
                ErrorNotifier.showError(ex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            finish();
        } else if (id == R.id.action_bar_right) {
            Intent intent = new Intent();
            // Checked regions go back under "region", an extra left out when the list is empty;
            // the tag goes back under lowercase "tag" either way, and back finishes with no result
            // set.
            if (regions != null && regions.size() > 0) {
                ArrayList<RegionCityBean> contactArrayList = new ArrayList<>();
                for (RegionCityBean region : regions) {
                    if (region.isCheck()) {
                        contactArrayList.add(region);
                    }
                }
                intent.putExtra("region", contactArrayList);
            }
            intent.putExtra("tag", tag);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
