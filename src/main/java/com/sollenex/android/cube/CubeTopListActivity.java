/*
 * Feeds the ranked cubes to a pull-to-refresh list through PagedListController. The controller
 * calls the data source for the first and following pages and reports each result to onDataLoaded.
 * The data source keeps pageIndex, which requestFirstPage resets to 1 and only onDataLoaded
 * raises.
 */
package com.sollenex.android.cube;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * The cube top list (route /cube_top_list, opened from the portfolio's empty cube page): the
 * ranked cubes, 20 a page, each opening its cube page.
 */
public class CubeTopListActivity extends AppBaseActivity {
    private PagedListController<Cube> listLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_sold_list);
        setTitle(R.string.cube_top_list_title);

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.list);
        CubeListAdapter adapter = new CubeListAdapter(this);
        listLoader = new PagedListController<>(listView, new PagedListController.DataSource<Cube>() {
            // requestNextPage reads pageIndex + 1 without changing it, so the page asked for moves
            // on only after onDataLoaded has raised pageIndex.
            int pageIndex = 1;

            @Override
            public HttpRequest<ArrayList<Cube>> requestFirstPage(ResponseListener<ArrayList<Cube>> listener) {
                pageIndex = 1;
                return ApiManager.getHttpClient().getTopCubes(pageIndex, 20, listener);
            }

            @Override
            public HttpRequest<ArrayList<Cube>> requestNextPage(ResponseListener<ArrayList<Cube>> listener) {
                return ApiManager.getHttpClient().getTopCubes(pageIndex + 1, 20, listener);
            }

            @Override
            public void onDataLoaded(ArrayList<Cube> data, Throwable error, boolean third_cache) {
                // With no list, the error is shown as a toast.
                if (data == null) {
                    ToastUtils.showError(error);
                }
                // When third_cache is false, the controller's adapter cache is cleared; when it is
                // true, a non-empty page raises pageIndex by one, while an empty one leaves it.
                if (!third_cache) {
                    listLoader.clearAdapterCache();
                } else if (data != null && data.size() > 0) {
                    pageIndex++;
                }
            }
        });
        listLoader.setAdapter(adapter);
        // listLoader is assigned before refresh() starts the first load; onDataLoaded reads that
        // field.
        listLoader.refresh();
    }
}
