/*
 * Shows a grid of recommended stocks that the user can add to or remove from their watch list. The
 * presenter is built with this activity as its view and delivers the list through
 * showRecommendStocks. Until then the adapter holds a null list and reports zero cells.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.common.userguide.contract.StockRecommendContract;
import com.sollenex.android.common.userguide.presenter.RecommendStockPresenter;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

/**
 * 热门股票界面
 */
public class HotStocksActivity extends MVPBaseActivity implements StockRecommendContract.View2 {

    private GridView gridView;
    private HotStocksAdapter adapter;

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    public RecommendStockPresenter newPresenter() {
        return new RecommendStockPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_stocks);
        setTitle(R.string.user_guide_hot_stocks);
        initViews();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_hot_stock);
        // A null list is allowed here: the adapter reports a count of 0 until data arrives.
        adapter = new HotStocksAdapter(this, null);
        gridView.setAdapter(adapter);
    }

    @Override
    public void showRecommendStocks(List<RecommendStock> stocks) {
        adapter.setData(stocks);
    }

}
