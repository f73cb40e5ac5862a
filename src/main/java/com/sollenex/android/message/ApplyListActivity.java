/*
 * Shows a paged list of group join applications and lets the user delete one entry or clear them
 * all. A PagedListController drives the list and calls back into this activity as its DataSource:
 * requestFirstPage and requestNextPage build page requests through loadApplyPage, and onDataLoaded
 * handles failures and the page counter. Long-pressing an item opens a dialog that leads to
 * deleteApply, and the action-bar text view opens a confirmation dialog that clears every
 * application. After a successful delete or clear, the adapter's item list is edited in place
 * rather than reloaded from the server.
 */
package com.sollenex.android.message;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.adapter.GroupApplyAdapter;
import com.sollenex.android.message.model.Apply;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * Description : 群申请列表 Activity
 */
public class ApplyListActivity extends AppBaseActivity implements PagedListController.DataSource<Apply> {

    /**
     * Shared by the long-click handler and both delete callbacks to reach the list view and its
     * adapter, so it must be set in onCreate before either can run.
     */
    private PagedListController<Apply> listHelper;
    /**
     * Last page number requested, 1-based, and read and written by requestFirstPage,
     * requestNextPage and onDataLoaded.
     */
    private int pageNo = 1;

    /**
     * Attached to the action-bar text view, so a tap shows the clear-all confirmation rather than
     * reloading the list.
     */
    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefreshRequested();
        }
    };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.simple_snowball_list);
        setTitle("加群申请");

        SNBPullToRefreshListView pullListView = findViewById(R.id.sw_list);

        // The controller receives the pull-to-refresh list view and this activity as its data
        // source. The adapter gets the shared HTTP client before being attached, and refresh is
        // then called.
        listHelper = new PagedListController<>(pullListView, this);
        GroupApplyAdapter adapter = new GroupApplyAdapter(this);
        ApiManager.getInstance();
        adapter.setHttpClient(ApiManager.getHttpClient());
        listHelper.setAdapter(adapter);
        listHelper.refresh();

        listHelper.setItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so the header count is removed to get the
                // adapter index. With one header, position 3 maps to index 2.
                int index = position - listHelper.getListView().getHeaderViewsCount();
                // A header row or an out-of-range index returns false, which leaves the long press
                // unconsumed and opens no dialog.
                if (index < 0 || index >= listHelper.getAdapter().getItems().size()) {
                    return false;
                }

                final Apply apply = (Apply) listHelper.getAdapter().getItem(index);
                new MaterialDialog.Builder(ApplyListActivity.this)
                        .title(com.sollenex.android.R.string.operate)
                        .items(new String[]{String.format(getString(R.string.confirm_destroy_apply), apply.getScreenName())})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The dialog has a single item, so index 0 is the only choice that
                                // deletes.
                                if (which == 0) {
                                    deleteApply(apply);
                                }
                            }
                        })
                        .show();
                // Returning true consumes the long press once the dialog has been shown.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TextView meunTextView = new TextView(this);
        meunTextView.setText("清除");
        meunTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        meunTextView.setGravity(4);
        meunTextView.setPadding(0, 0, (int) DensityUtils.dpToPx(20), 0);
        meunTextView.setClickable(true);
        meunTextView.setTextSize(16);
        meunTextView.setTextColor(ResourceUtil.getThemeColor(com.sollenex.android.R.attr.attr_blu_level2, (Context) this));
        meunTextView.setOnClickListener(clearClickListener);

        // The text view is used as the item's action view and is always shown, so its own click
        // listener handles taps.
        MenuItemCompat.setShowAsAction(
                menu.add(
                        Menu.NONE,
                        Menu.FIRST,
                        Menu.NONE,
                        getString(R.string.clear_all)).setActionView(meunTextView),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    public void onRefreshRequested() {
        new MaterialDialog.Builder(this)
                .title(com.sollenex.android.R.string.tip)
                .content(R.string.confirm_clear_group_apply)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ApiManager.getInstance();
                        // The clear-all call passes -1 in place of an apply id, while deleteApply
                        // passes the id of one entry.
                        ApiManager.getHttpClient().deleteApplies(-1L, new HostBoundListener(ApplyListActivity.this) {
                            @Override
                            public void onResponse(Object response) {
                                onResult((Boolean) response);
                            }

                            public void onResult(Boolean result) {
                                ToastUtils.show(ApplyListActivity.this.getString(result ? R.string.operation_success : R.string.operation_failed));
                                // Only on success is the local list emptied and the adapter
                                // notified, and no new page is fetched.
                                if (result) {
                                    listHelper.getAdapter().getItems().clear();
                                    listHelper.getAdapter().notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                ToastUtils.showError(e);
                            }
                        });

                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public HttpRequest<ArrayList<Apply>> requestFirstPage(ResponseListener<ArrayList<Apply>> listener) {
        // Resetting to 1 means the next requestNextPage after a refresh asks for page 2.
        pageNo = 1;
        return loadApplyPage(pageNo, listener);
    }

    @Override
    public HttpRequest<ArrayList<Apply>> requestNextPage(ResponseListener<ArrayList<Apply>> listener) {
        // pageNo is advanced before the request is sent, and onDataLoaded steps it back if that
        // request fails.
        pageNo++;
        // Starting from pageNo 1, this sends page 2 and leaves pageNo at 2 until onDataLoaded
        // adjusts it.
        return loadApplyPage(pageNo, listener);
    }

    @Override
    public void onDataLoaded(ArrayList<Apply> data, Throwable error, boolean isFresh) {
        // A null data list marks a failed load: the error is shown and an empty list is
        // substituted so the check below cannot hit null.
        if (data == null) {
            ToastUtils.showError(error);
            // isFresh is the controller's load-more flag: true for a next page.
            if (isFresh && pageNo > 1) {
                pageNo--;
            }
            data = new ArrayList<>();
        }
        // The adapter cache is cleared only when a load with isFresh false returns at least one
        // item.
        if (data.size() > 0 && !isFresh) {
            listHelper.clearAdapterCache();
        }
    }

    private HttpRequest<ArrayList<Apply>> loadApplyPage(int page,
                                                        ResponseListener<ArrayList<Apply>> listener) {
        ApiManager.getInstance();
        // Every page is requested with a size of 20, numbered by the page argument.
        return ApiManager.getHttpClient().getApplyList(20, page, listener);
    }

    private void deleteApply(final Apply apply) {
        ApiManager.getInstance();
        // Both callbacks run through a HostBoundListener tied to this activity.
        ApiManager.getHttpClient().deleteApplies(apply.getId(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                onResult((Boolean) response);
            }

            public void onResult(Boolean result) {
                ToastUtils.show(ApplyListActivity.this.getString(result ? R.string.operation_success : R.string.operation_failed));
                if (result) {
                    // Removes the same Apply object that was picked in the long-press dialog.
                    listHelper.getAdapter().getItems().remove(apply);
                    listHelper.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e);
            }
        });
    }

    /**
     * apply theme for current activity
     */
    @Override
    protected void applyMethodProviderTheme() {
        // In night mode the night style is applied directly and the base theme is skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(com.sollenex.android.R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
