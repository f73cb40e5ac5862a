/*
 * Shows the user's followed funds in a list where each row can be checked, pinned to the top, or
 * dragged up or down to reorder, with a select-all checkbox and a stop-following button. `funds`
 * is shared by the adapter, the drag callback, moveToTop and getSortedList, so every reorder edits
 * it in place and the owning page reads the final order from it. `selectedItems` holds the checked
 * rows, and the row checkboxes and the select-all box keep each other in step through it. Stopping
 * follow asks for confirmation, sends the selected codes, and on success removes them from `funds`
 * and rewrites the cached list.
 */
package com.sollenex.fund.quoation.selfselect;

import com.sollenex.fund.quoation.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.sollenex.android.base.EventTracker;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.PortfolioRsp;
import com.sollenex.fund.commonlib.model.SelfSelectFundItem;
import com.sollenex.fund.commonlib.ui.widget.DJTipsView;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelfSelectListView extends LinearLayout implements View.OnClickListener {

    RecyclerViewWithEmpty listView;
    LinearLayout selectAllLayout;
    TextView selectAllText;
    /**
     * 全选
     */
    CheckBox checkAll;
    /**
     * 停止关注
     */
    TextView cancelFollowButton;
    /**
     * Page that receives the subscription of each stop-following request.
     */
    private final FunctionPage host;
    /**
     * 全选
     */
    boolean allChecked;
    Activity activity;
    SelfSelectAdapter adapter;

    /**
     * Adapter positions index straight into this list, so its order is the displayed order;
     * setFunds refills this same instance rather than replacing it.
     */
    PagedGroup<SelfSelectFundItem> funds = new PagedGroup<SelfSelectFundItem>();
    /**
     * Holds no duplicates, because the row listener checks contains before adding; select-all
     * fills it with every fund.
     */
    List<SelfSelectFundItem> selectedItems = new ArrayList<>();

    /**
     * Set to true only for the duration of bindItem.
     */
    boolean binding = false;
    ItemTouchHelper itemTouchHelper;

    public SelfSelectListView(@NonNull Context context, FunctionPage host) {
        super(context);
        this.host = host;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;
        init();
    }

    public void init() {
        ViewInflater.inflate(R.layout.layout_sort_self_select, this);
        selectAllLayout = findViewById(R.id.ll_select_all);
        selectAllText = findViewById(R.id.tv_sel_all);

        checkAll = findViewById(R.id.cb_check_all);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label switches even when the list is empty; only the selection logic below
                // is skipped in that case.
                selectAllText.setText(ResourceUtil.getString(isChecked ? R.string.cancel_select_all : R.string.select_all));
                if (funds == null || funds.size() == 0) {
                    return;
                }

                allChecked = isChecked;
                if (allChecked) {
                    DJEvent djEvent = new DJEvent(10302, 5);
                    EventTracker.getInstance().track(djEvent);

                    selectedItems.clear();
                    selectedItems.addAll(funds);

                    // A full refresh is issued only when the list is idle and not in a layout
                    // pass, because RecyclerView throws if notified during layout; otherwise the
                    // redraw is skipped.
                    if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !listView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // Clears the selection only when every fund was selected. When a single row is
                    // unchecked the count is already below the total, so the other rows stay
                    // checked. Example: 5 funds all selected, row 3 unchecked → 4 selected →
                    // checkAll set false → 4 < 5, so the 4 are kept.
                    if (selectedItems.size() >= funds.size()) {
                        selectedItems.clear();
                        if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !listView.isComputingLayout()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });
        cancelFollowButton = findViewById(R.id.tv_cancel_follow);
        listView = findViewById(R.id.rv_self_select);
        adapter = new SelfSelectAdapter();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        // dragCallback is a field initializer, which runs before the constructor body, so it is
        // already set here.
        itemTouchHelper = new ItemTouchHelper(this.dragCallback);
        itemTouchHelper.attachToRecyclerView(listView);

        // Must run after listView is found, because it registers the empty view on it.
        updateEmptyView();
        cancelFollowButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    /**
     * Nothing is shown for an empty list. The tip sits 50dp in from the right edge and 75dp down:
     * on a 1080px screen at density 3, 50dp is 150px, giving offsetX 930 and offsetY 225.
     */
    private void showSortTip() {
        if (funds.size() == 0) {
            return;
        }
        new DJTipsView.Builder(activity).setStyle(DJTipsView.Style.TEXT_ON_LEFT)
                .setParent((ViewGroup) findViewById(R.id.fl_sort_view_container))
                .setGravity(DJTipsView.Gravity.RIGHT)
                .setText("长按拖动进行排序")
                .setTipsKey("key_feature_sort_portfolio")
                .setOffsetX((int) (FundViewUtils.getScreenWidth(getContext()) - FundViewUtils.dpToPx(getContext(), 50.0F)))
                .setOffsetY((int) (FundViewUtils.dpToPx(getContext(), 50.0F) * 3.0F / 2.0F))
                .build()
                .show();
    }

    private View emptyView;

    /**
     * Reuses the empty view from the layout, sets its message, and lets it fill the remaining
     * height through weight 1. The cast needs the empty view's parent to be a LinearLayout.
     */
    private void updateEmptyView() {
        emptyView = findViewById(R.id.self_select_empty_has_login);
        TextView titleText = emptyView.findViewById(R.id.tv_empty_msg);
        titleText.setText(ResourceUtil.getString(R.string.no_follow_fund));

        LayoutParams params = (LayoutParams) emptyView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        params.weight = 1;
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_cancel_follow) {
            DJEvent djEvent = new DJEvent(10302, 6);
            EventTracker.getInstance().track(djEvent);

            // With nothing selected, a toast asks the user to pick at least one fund and no dialog
            // opens.
            if (selectedItems != null && selectedItems.size() != 0) {
                confirmCancel();
            } else {
                Toast.makeText(getContext(), "请选择至少一只基金", Toast.LENGTH_SHORT).show();
            }
        } else if (vId == R.id.ll_select_all) {
            if (funds == null || funds.size() == 0) {
                return;
            }
            // Flipping the flag and calling setChecked runs the checkAll listener, which performs
            // the actual select or deselect.
            allChecked = !allChecked;
            checkAll.setChecked(allChecked);
        }
    }

    /**
     * 显示确认取消关注对话框
     */
    private void confirmCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // More than one selection uses the formatted message with the count, e.g. 3; exactly one
        // uses the single-fund message.
        if (selectedItems != null && selectedItems.size() > 1) {
            builder.setMessage((String.format(ResourceUtil.getString(R.string.cancel_follow_x_funds), selectedItems.size())));
        } else {
            builder.setMessage(ResourceUtil.getString(R.string.cancel_follow_this_fund));
        }
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the request; the negative button only dismisses.
                cancelFollow();
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 取消自选基金
     */
    private void cancelFollow() {
        // Joins the selected codes with commas and leaves no comma after the last one, e.g. A, B,
        // C → "A,B,C".
        StringBuffer itemCodeStringBuffer = new StringBuffer();
        for (SelfSelectFundItem fundItem : selectedItems) {
            itemCodeStringBuffer.append(fundItem.code);
            if (selectedItems.indexOf(fundItem) < selectedItems.size() - 1) {
                itemCodeStringBuffer.append(",");
            }
        }
        String fundCodes = itemCodeStringBuffer.toString();
        Logger.log(fundCodes);

        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object jsonObject) {
                handleCancelResult(((JsonObject) jsonObject));
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onRspError(int errorCode, String errorMessage) {
                super.onRspError(errorCode, errorMessage);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
            }

            public void handleCancelResult(JsonObject jsonObject) {
                try {
                    // A missing "success" field throws, which the catch below reports as a
                    // failure.
                    boolean succ = jsonObject.get("success").getAsBoolean();
                    if (succ) {

                        PortfolioRsp rsp = new PortfolioRsp();
                        // Removes the stopped funds from the shown list, then caches that list
                        // under the same key the manage page reads, so later cache reads get the
                        // reduced list.
                        for (SelfSelectFundItem selectFundItem : selectedItems) {
                            funds.remove(selectFundItem);
                        }

                        rsp.items = funds;
                        // Clearing before the refresh makes every remaining row rebind unchecked.
                        selectedItems.clear();
                        CacheManager.getInstance(SelfSelectListView.this.getContext()).put("selectfund" + LoginManager2.getInstance().getAccessToken(), rsp);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(SelfSelectListView.this.getContext(), ResourceUtil.getString(R.string.cancel_follow_succ), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelfSelectListView.this.getContext(), ResourceUtil.getString(R.string.cancel_follow_fail), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.toString());
                    Toast.makeText(SelfSelectListView.this.getContext(), ResourceUtil.getString(R.string.cancel_follow_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The host page takes the subscription before the request is sent.
        host.addSubscription(subscriber);
        FundHttpManager.getInstance().getSnsApi().cancelStore(fundCodes, LoginManager2.getInstance().getAccessToken(), subscriber);
    }

    /**
     * Copies into the existing list and keeps the current selection; the sort tip does nothing if
     * the new list is empty.
     */
    public void setFunds(PagedGroup<SelfSelectFundItem> portfolio) {
        this.funds.clear();
        this.funds.addAll(portfolio);
        adapter.notifyDataSetChanged();

        showSortTip();
    }

    /**
     * Returns the live list, so drags and moveToTop done afterwards show up in it.
     */
    public List<SelfSelectFundItem> getSortedList() {
        return this.funds;
    }

    public class SelfSelectAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            this.bindItem(((SelfSelectItemHolder) holder), position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createItemView(parent, viewType);
        }

        public SelfSelectItemHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(R.layout.layout_sort_fund_item, parent, false);
            return new SelfSelectItemHolder(view);
        }

        /**
         * The row's check listener is replaced before setChecked further down, so on a recycled
         * holder the state change reaches this item's listener rather than the previous item's.
         */
        public void bindItem(SelfSelectItemHolder holder, int position) {
            binding = true;
            final SelfSelectFundItem item = funds.get(position);
            holder.nameText.setText(item.name);
            holder.codeText.setText(item.code);
            // Hides the divider under the last row only.
            if (position == funds.size() - 1) {
                holder.itemView.findViewById(R.id.v_bottom_line).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.v_bottom_line).setVisibility(View.VISIBLE);
            }

            holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        DJEvent djEvent = new DJEvent(10302, 2);
                        EventTracker.getInstance().track(djEvent);
                        if (!selectedItems.contains(item)) {
                            selectedItems.add(item);

                        }
                    } else {
                        selectedItems.remove(item);
                    }
                    Logger.logTagged("", "" + selectedItems.size());
                    Logger.logTagged("", "" + funds.size());
                    // Select-all follows whether the count reaches the total. Setting it false
                    // runs its listener, which keeps the selection because the count is below the
                    // total.
                    if (selectedItems.size() >= funds.size()) {
                        checkAll.setChecked(true);
                    } else {
                        checkAll.setChecked(false);
                    }
                }
            });

            holder.dragHandle.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN on the handle starts a drag at once, without a long press.
                    // Returning false lets the event carry on to other handlers.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DJEvent djEvent = new DJEvent(10302, 4);
                        EventTracker.getInstance().track(djEvent);
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
            holder.topButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJEvent djEvent = new DJEvent(10302, 3);
                    EventTracker.getInstance().track(djEvent);
                    moveToTop(item);
                }
            });
            // Restores the check state from the selection, since holders are reused for other
            // items.
            if (selectedItems != null) {
                holder.selectCheck.setChecked(selectedItems.contains(item));
            }
            binding = false;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return funds != null ? funds.size() : 0;
        }
    }

    public class SelfSelectItemHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView codeText;
        public TextView tagText;
        public ImageView topButton;
        public ImageView dragHandle;
        public CheckBox selectCheck;
        public View topLine;

        public SelfSelectItemHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tv_fd_name);
            codeText = v.findViewById(R.id.tv_fd_code);
            tagText = v.findViewById(R.id.tv_tag);
            topButton = v.findViewById(R.id.iv_top);
            dragHandle = v.findViewById(R.id.iv_drag);
            selectCheck = v.findViewById(R.id.cb_select);
            topLine = v.findViewById(R.id.v_top_line);
        }
    }

    /**
     * 将基金调整到顶部
     */
    private void moveToTop(SelfSelectFundItem fd) {
        // Removes and reinserts at index 0, e.g. [A,B,C] with C moved → [C,A,B], followed by a
        // full refresh.
        funds.remove(fd);
        funds.add(0, fd);
        adapter.notifyDataSetChanged();
    }

    /**
     * Long press on any row starts a drag too, in addition to the handle. Movement is vertical
     * only and swiping is disabled.
     */
    public ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN; // 设置拖拽方向为上下
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Runs once for each row the dragged item passes, so adjacent swaps are enough:
            // dragging from 0 to 2 swaps (0,1) then (1,2). notifyItemMoved animates the move, and
            // the swap keeps `funds` in the same order.
            adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(funds, source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }
    };
}
