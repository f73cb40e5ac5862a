/*
 * Shows a pull-to-refresh list of tactic pushes that a MyPushListPresenter fills through the
 * TacticPushListener callbacks. Pulling the list calls loadPushes(false) and tapping the footer
 * calls loadPushes(true). The presenter answers through setPushes, showLoading, showEmpty or
 * setRefreshing, which edit the adapter's item list and end the refresh animation. Night mode
 * picks both the theme and the icon of the one menu item, which opens TacticSubscribeActivity.
 */
package com.sollenex.android.tactic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.tactic.adapter.MyTacticListAdapter;
import com.sollenex.android.tactic.callback.TacticPushCallbacks;
import com.sollenex.android.tactic.model.TacticPush;
import com.sollenex.android.tactic.presenter.MyPushListPresenter;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

public class MyPushListActivity extends MVPBaseActivity implements TacticPushCallbacks.TacticPushListener {

    private MyTacticListAdapter adapter;

    private SNBPullToRefreshListView listView;

    private View emptyView;
    private View loadMoreView;

    private long lastId = 0;
    private long lastTime = 0;



    public MyPushListActivity(){

    }

    /**
     * Each call builds a new MyPushListPresenter bound to this activity through createPresenter.
     */
    public Presenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tactic_my_list_activity);
        setTitle(getString(R.string.tactic_message));
        // Must follow setContentView, because initViews looks up R.id.list in that layout.
        initViews();
    }

    public MyPushListPresenter createPresenter(){
        return new MyPushListPresenter(this);
    }

    private void initViews() {
        // Inflated with no parent, so it only appears once showEmpty hands it to the list.
        emptyView = LayoutInflater.from(this).inflate(R.layout.tactic_my_list_empty_activity, null, false);
        emptyView.setVisibility(View.VISIBLE);

        listView = (SNBPullToRefreshListView) findViewById(R.id.list);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.widget_list_load_more, null, false);
        // The footer starts hidden; showLoading and setRefreshing later switch its visibility.
        loadMoreView.setVisibility(View.GONE);
        ((ListView)listView.getRefreshableView()).addFooterView(loadMoreView);


        adapter = new MyTacticListAdapter(this);
        listView.setAdapter(adapter);

        // Both listeners cast the inherited presenter field, so that field must hold a
        // MyPushListPresenter.
        listView.setOnMoreClickListener(new SNBPullToRefreshListView.OnMoreClickListener() {
            @Override
            public void onClick(View footer) {
                ((MyPushListPresenter) presenter).loadPushes(true);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MyPushListPresenter) presenter).loadPushes(false);
            }
        });
    }

    /**
     * The same id is matched in onOptionsItemSelected to recognise the item added here.
     */
    final int menuItemId = 1;

    @Override
    public void setPushes(ArrayList<TacticPush> pushes) {
        // Appends to the end of the current items without clearing them.
        this.adapter.getItems().addAll(pushes);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }


    @Override
    public void setPushes(ArrayList<TacticPush> pushes, boolean isRefresh) {
        // A refresh replaces every item, while any other call prepends: with items [A, B], a
        // non-refresh call with [C] gives [C, A, B].
        if (isRefresh) {
            this.adapter.getItems().clear();
            this.adapter.getItems().addAll(pushes);
        } else {
            // newer pushes go to the top of the list
            this.adapter.getItems().addAll(0, pushes);
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    @Override
    public void showLoading() {
        // Ends any running pull animation before showing the footer.
        listView.onRefreshComplete();
        loadMoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        // The list shows this view in place of rows while the adapter has no items.
        listView.setEmptyView(emptyView);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }


    @Override
    public void setRefreshing(boolean hasMore) {
        // Shows the footer when hasMore is true, and hides it otherwise.
        loadMoreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, menuItemId, 0, "特权管理");
        item.setIcon(AppEngine.getInstance().isNightMode() ? R.drawable.tactic_manage_night : R.drawable.tactic_manage);
        MenuItemCompat.setShowAsAction(item, 2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item is handled here; any other item goes to the base class.
        if (item.getItemId() == menuItemId) {
            startActivity(new Intent(this, TacticSubscribeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode forces the night theme; otherwise the base class chooses the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

}
