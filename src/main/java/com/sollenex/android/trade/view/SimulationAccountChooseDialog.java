/*
 * Shows a dialog that lists simulation accounts in a RecyclerView, which is inserted into the
 * inflated layout at runtime and limited to four and a half item heights. The constructor computes
 * that limit and builds the adapter with the accounts and the current choice. onCreate sets up the
 * window, content view, bindings and list, and show refreshes the list and scrolls to the current
 * account. Picks reach the listener that setOnAccountSelectListener hands to the adapter, and
 * cancel, which the close button also calls, unbinds the views.
 */
package com.sollenex.android.trade.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.android.trade.adapter.SimulationAccountChooseItemAdapter;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

public class SimulationAccountChooseDialog extends Dialog {
    private Context context;
    private Unbinder unbinder;

    private List<SimulateAccount> accounts;
    private SimulateAccount selectedAccount;
    private OnAccountSelectListener selectListener;
    private SimulationAccountChooseItemAdapter adapter;
    /**
     * The item height dimension times 4.5, set in initAdapter during construction.
     */
    private int maxListHeight;

    @BindView(R.id.dialog_simulation_account_select_parent)
    LinearLayout uiParent;
    // List whose height is capped at maxListHeight
    private RecyclerView recyclerView = new RecyclerView(getContext()) {
        // Only the size of the incoming height spec is kept; its mode is dropped. Example with an
        // item height of 100: maxListHeight is 450, so an offer of 1000 becomes EXACTLY 450, and
        // an offer of 300 becomes AT_MOST 300.
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            heightSpec = MeasureSpec.getSize(heightSpec);
            int height = Math.min(heightSpec, maxListHeight);
            int mode = MeasureSpec.AT_MOST;
            if (heightSpec > maxListHeight) {
                mode = MeasureSpec.EXACTLY;
            }
            heightSpec = MeasureSpec.makeMeasureSpec(height, mode);
            super.onMeasure(widthSpec, heightSpec);
            // The capped height is also written into the layout params that uiParent uses to place
            // this list.
            this.getLayoutParams().height = height;
            // Posting runs requestLayout on uiParent after this measure pass ends; the null check
            // covers the time after unbind has cleared uiParent.
            post(new Runnable() {
                @Override
                public void run() {
                    if (uiParent != null) {
                        uiParent.requestLayout();
                    }
                }
            });
        }
    };

    /**
     * selectListener is still null when initAdapter runs here, so setOnAccountSelectListener must
     * be called before any pick is reported.
     */
    public SimulationAccountChooseDialog(@NonNull Context context, List<SimulateAccount> accounts, SimulateAccount selectedAccount) {
        super(context);
        this.context = context;
        this.accounts = accounts;
        this.selectedAccount = selectedAccount;
        initAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupWindow runs before setContentView because requestWindowFeature must be called
        // before content is added.
        setupWindow();
        setContentView(R.layout.dialog_simulation_account_choose);
        // For a Dialog, ButterKnife binds against the window's decor view.
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.common_dialog_around_background);
    }

    private void initAdapter() {
        maxListHeight = (int) (ResourceUtil.getDimension(R.dimen.trade_simulate_account_item_height) * 4.5f);
        adapter = new SimulationAccountChooseItemAdapter(accounts, selectedAccount);
        adapter.setListener(selectListener);
    }

    private void initViews() {
        // Index 2 places the list after uiParent's first two children, so the layout must already
        // hold at least two there.
        uiParent.addView(recyclerView, 2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The cast requires the dialog's context to be an Activity.
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(ResourceUtil.getThemeColor(R.attr.attr_toolbar_line_color, (Activity) context));
        dividerDecoration.setDrawLastDivider(false);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Unbinding clears uiParent and the close button's listener, and the binder throws
        // IllegalStateException if unbind runs again.
        this.unbinder.unbind();
    }

    @Override
    public void show() {
        super.show();
        LogManager.instance.info("show()");
        // The rows are reloaded first, then the list scrolls to the selected account, or to the
        // top when findSelectedIndex finds none.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(findSelectedIndex());
    }

    private int findSelectedIndex() {
        // Returns 0 when nothing is selected, the aid is empty or no account matches; otherwise it
        // returns the first match. Example: aids "a", "b", "b" with "b" selected give 1.
        int index = 0;
        if (selectedAccount == null || TextUtils.isEmpty(selectedAccount.getAid())) {
            return index;
        }
        for (int i = 0; i < accounts.size(); i++) {
            SimulateAccount account = accounts.get(i);
            if (account.getAid().equals(selectedAccount.getAid())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SimulationAccountChooseDialog setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.selectListener = listener;
        adapter.setListener(selectListener);
        return this;
    }

    /**
     * Bound to the dialog_close view by the binder, through a debouncing click listener.
     */
    @OnClick(R.id.dialog_close)
    void close() {
        this.cancel();
    }

    public interface OnAccountSelectListener {
        public void onAccountSelected(SimulateAccount account);
    }
}
