/*
 * Shows and edits the portfolio groups of one category in a draggable list. A header holds a
 * new-group entry and a switch for the recent-history row, and each row can be renamed or deleted.
 * User actions go to GroupManagePresenter, and its network callbacks come back through showGroups,
 * addGroup, removeGroup and onEditFinished to update the groups list. Groups load in onViewCreated
 * and again whenever the local broadcast registered in onCreate arrives. On pause, or on an
 * explicit saveOrder call, the ids of the shown groups in list order are sent through the
 * presenter's reorder request, followed by the ids that splitGroups hid.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.commonui.widget.AlertDialogBuilder.DialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.common.ui.fragment.PresenterFragment;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo;
import com.sollenex.android.stockmodule.portfolio.adapter.ManageGroupAdapter;
import com.sollenex.android.stockmodule.portfolio.contract.GroupContract;
import com.sollenex.android.stockmodule.util.TextLengthUtils;
import com.sollenex.android.stockmodule.view.MaxLengthInputFilter;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import rx.functions.Action0;

/**
 * 分组管理 fragment
 */

public class GroupManageFragment extends PresenterFragment implements GroupContract.GroupCallback {
    private DynamicListView listView;
    private ManageGroupAdapter adapter;
    /**
     * Read from the arguments under extra_portfolio_category, or 1 when absent. It is passed to
     * every load, add, rename and reorder request, and only category 1 shows the recent-history
     * row.
     */
    private int category;
    private Portfolio portfolio;
    /**
     * Groups shown in the list, in display order. showGroups replaces this list, and addGroup and
     * removeGroup change it. Its order at save time is what collectGroupIds sends.
     */
    private List<BaseGroupInfo> groups = new ArrayList<>();
    /**
     * Ids of groups that splitGroups kept out of the list. The list is rebuilt on each load and
     * appended after the visible ids when the order is saved.
     */
    private ArrayList<Long> removedIds = new ArrayList<>();
    private List<BaseGroupInfo> allGroups = new ArrayList<>();

    @Override
    public Presenter createPresenter() {
        // Creation goes through newPresenter, so the presenter is a GroupManagePresenter, which
        // every cast of presenter in this class depends on.
        return newPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_group, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getSupportBar().hide();

        // The default of 1 applies only when the caller did not put extra_portfolio_category;
        // PortfolioManageFragment always puts it.
        category = getArguments().getInt("extra_portfolio_category", 1);
        portfolio = getArguments().getParcelable("extra_portfolio");
        // The list and adapter must exist before loadGroups runs, because its response calls
        // showGroups, which uses the adapter.
        initListView();
        ((GroupManagePresenter) presenter).loadGroups(category);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any CUSTOM_STOCK_FOLLOWED_LIST local broadcast makes the receiver reload the groups of
        // the current category. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    public GroupManagePresenter newPresenter() {
        return new GroupManagePresenter(this);
    }

    // 初始化listview
    private void initListView() {
        listView = (DynamicListView) findViewInLayout(R.id.portfolio_list);
        listView.setDivider(null);
        // Drag-and-drop is turned on, and TouchViewDraggableManager lets a drag start only from a
        // touch on the row's drag_handle view.
        listView.enableDragAndDrop();
        listView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any non-idle scroll state, touch scrolling or flinging, hides the soft keyboard
                // using the list's window token.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(absListView.getWindowToken(), 0);
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new ManageGroupAdapter(getActivity());
        // The adapter starts with the current (empty) groups list. showGroups later replaces both
        // this field and the adapter's list.
        adapter.setGroups(groups);
        adapter.setGroupEditListener(new ManageGroupAdapter.GroupEditListener() {
            @Override
            public void deleteGroup(int position) {
                // The position indexes groups directly, and a null entry makes the tap do nothing.
                final BaseGroupInfo info = groups.get(position);
                if (info != null) {
                    // The delete request and its tracking event are sent only after the user
                    // confirms the dialog. The row leaves the list later, through removeGroup, and
                    // only when the server reports success.
                    DialogBuilder.with(getContext())
                            .setTitle("删除当前分组？")
                            .setMessage((CharSequence) "删除之后不能恢复")
                            .setCancelButton(ResourceUtil.getString(R.string.cancel))
                            .setConfirmButton(ResourceUtil.getString(R.string.confirm), new OnViewClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((GroupManagePresenter) presenter).deleteGroup(info);
                                    TrackEvent event = new TrackEvent(1203, 1);
                                    event.addProperty("name", info.mName);
                                    EventFacade.report(event);
                                }
                            });

                }
            }

            @Override
            public void renameGroup(int position, String name) {
                BaseGroupInfo info = groups.get(position);
                // On success the presenter writes the new name into this same info object.
                if (info != null) {
                    ((GroupManagePresenter) presenter).renameGroup(info, name, category);
                }
            }
        });
        listView.setAdapter(adapter);

        // The header is added after setAdapter. It holds the new-group entry, the recent-history
        // switch and the tab titles.
        addHeader(this.listView);
    }

    // 添加头部
    private void addHeader(DynamicListView list) {
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_manage_portfolio_header, list, false);
        setupRecentHistory(headerView);
        // add item
        TextView addItemView = headerView.findViewById(R.id.add_item);
        addItemView.setText("新建分组");
        list.addHeaderView(headerView);

        addItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddGroupDialog();
            }
        });

        TextView tabTitle1 = headerView.findViewById(R.id.portfolio_manager_title1);
        tabTitle1.setText(R.string.portfolio_manage_group);
        TextView tabTitle2 = headerView.findViewById(R.id.portfolio_manager_title2);
        // The second title is made INVISIBLE rather than GONE, so it still takes up its space in
        // the header.
        tabTitle2.setVisibility(View.INVISIBLE);
    }

    // 添加隐藏最近查看的UI
    private void setupRecentHistory(ViewGroup headerView) {
        // The stored flag defaults to true when it was never written.
        boolean recentHistoryShow = StockPreferences.getStockNameStorage().getBoolean("portfolio_stock_recent_history_show", true);
        // The recent-history row is visible only for category 1, but the switch below is still set
        // up for every category.
        headerView.findViewById(R.id.stock_recent_history_container).setVisibility(category == 1 ? View.VISIBLE : View.GONE);
        SwitchButton button = headerView.findViewById(R.id.stock_recent_history_hide);
        button.setCheckedImmediately(recentHistoryShow);
        // Each toggle goes through updateRecentHistorySwitch, which stores the value under the
        // same key read above.
        button.setOnCheckedChangeListener((sb, show) -> updateRecentHistorySwitch(button, sb, show));
    }

    // 更新最近查看的开关
    private static void updateRecentHistorySwitch(SwitchButton button, CompoundButton sb, boolean show) {
        // Applies the state without animation, then saves it, so the next header built by
        // setupRecentHistory starts from this value.
        button.setCheckedImmediately(show);
        StockPreferences.getStockNameStorage().putBoolean("portfolio_stock_recent_history_show", show);
    }

    // 新建分组
    private void showAddGroupDialog() {
        final InputSettingDialog addDialog = new InputSettingDialog(getActivity());
        addDialog.setTitle("新建分组");
        addDialog.setHint(getString(R.string.tip_nomore_than_eight));
        // Input length is capped by MaxLengthInputFilter(16). isWithinLimit and isValid below
        // return true for any text, so only onRightClick checks the content.
        addDialog.setInputFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
        addDialog.setLeftButtonText("取消");
        addDialog.setRightButtonText("确认");
        addDialog.showKeyboard();
        addDialog.setMaxLines(1);
        addDialog.setListener(new InputSettingDialog.InputSettingDialogListener() {
            @Override
            public void onRightClick(String input) {
                // Null or empty input, and input that fails TextLengthUtils.hasNoSpecialChars,
                // each show a toast and leave the dialog open.
                if (input == null || input.length() == 0) {
                    ErrorNotifier.showToast("分组名称不能为空");
                } else if (!TextLengthUtils.hasNoSpecialChars(input)) {
                    ErrorNotifier.showToast("分组名称不能包含特殊字符");
                } else {
                    // For valid input the dialog closes first, then a create request with a
                    // one-name list is sent. The new row appears when the presenter calls
                    // addGroup.
                    addDialog.dismiss();
                    ((GroupManagePresenter) presenter).addGroups(category, Arrays.asList(new String[]{input}));
                    hideKeyboardDelayed();
                    EventFacade.report(new TrackEvent(1203, 0));
                }
            }

            @Override
            public void onLeftClick() {
                addDialog.dismiss();
                hideKeyboardDelayed();
            }

            @Override
            public boolean isWithinLimit(String input) {
                return true;
            }

            @Override
            public boolean isValid(String input) {
                return true;
            }
        });
        addDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus is cleared before the ids are collected. The current order is sent on every pause,
        // and when that request completes, whether it succeeds or fails, the presenter calls
        // onEditFinished.
        listView.clearFocus();
        ((GroupManagePresenter) presenter).saveOrder(collectGroupIds(), category);
    }

    /**
     * Puts the visible ids in list order, then removedIds, into an array sized for both parts. For
     * example, groups with ids 10 and 11 and removedIds [5] give [10, 11, 5].
     */
    private long[] collectGroupIds() {
        int size = groups.size();
        long[] ids = new long[(removedIds != null && removedIds.size() > 0)
                ? size + removedIds.size() : size];
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            ids[index] = groups.get(i).mId;
            index++;
        }
        if (removedIds != null && removedIds.size() > 0) {
            for (Long id : removedIds) {
                ids[index] = id;
                index++;
            }
        }
        return ids;
    }

    @Override
    public void showGroups(List<BaseGroupInfo> fetchedGroups) {
        // splitGroups rebuilds removedIds and returns the groups to show; the adapter then gets
        // this new list and redraws.
        groups = splitGroups(fetchedGroups);
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
        // Every fetched group, including the hidden ones, is also appended to allGroups.
        for (BaseGroupInfo group : fetchedGroups) {
            allGroups.add(group);
        }
    }

    // 拆分分组
    private List<BaseGroupInfo> splitGroups(List<BaseGroupInfo> fetchedGroups) {
        // removedIds is cleared here, so each load rebuilds it from scratch.
        removedIds.clear();
        List<BaseGroupInfo> result = new ArrayList<>();
        int visibleCount = 0;
        int emptyCount = 0;
        for (int i = 0; i < fetchedGroups.size(); i++) {
            BaseGroupInfo group = fetchedGroups.get(i);
            // Groups with id -120, -110 or -1, and any group whose type is not -1, are never
            // counted and are always kept in the second pass.
            boolean isSystemGroup = group.mId == -120L
                    || group.mId == -110L
                    || group.mId == -1L;
            if (!isSystemGroup && group.type == -1) {
                if (group.symbolCount == 0) {
                    emptyCount++;
                }
                // emptyCount counts type -1 groups with no symbols. visibleCount counts all of
                // them except non-empty groups with id -4 or -24.
                if ((group.mId != -4 && group.mId != -24) || group.symbolCount == 0) {
                    visibleCount++;
                }
            }
        }
        // showAll is true when fewer than two non-empty groups remain outside ids -4 and -24.
        // Example: A (id 5, 3 symbols), B (id 6, 0) and C (id -4, 2) give emptyCount 1 and
        // visibleCount 2, so showAll is true. A and B then go to removedIds, and only C stays.
        boolean showAll = (visibleCount - emptyCount) < 2;
        for (int i = 0; i < fetchedGroups.size(); i++) {
            BaseGroupInfo group = fetchedGroups.get(i);
            boolean isSystemGroup = group.mId == -120L
                    || group.mId == -110L
                    || group.mId == -1L;
            if (isSystemGroup || group.type != -1) {
                result.add(group);
                continue;
            }
            // Every empty group goes to removedIds. When showAll is true, non-empty groups go
            // there too, except ids -4 and -24, which stay. With showAll false, as for A (5, 3), D
            // (7, 1) and B (6, 0), A and D stay and only B is hidden.
            if (showAll || group.symbolCount == 0) {
                if ((group.mId != -4 && group.mId != -24) || group.symbolCount == 0) {
                    removedIds.add(group.mId);
                } else {
                    result.add(group);
                }
            } else {
                result.add(group);
            }
        }
        return result;
    }

    @Override
    public void removeGroup(BaseGroupInfo group) {
        // Removes the group only if the list contains it by BaseGroupInfo equality; otherwise
        // nothing changes and the adapter is not refreshed.
        if (groups.contains(group)) {
            groups.remove(group);
            allGroups.remove(group);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addGroup(BaseGroupInfo newGroup) {
        // New groups are appended after the existing rows and are included in the next saved
        // order.
        groups.add(newGroup);
        allGroups.add(newGroup);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateGroup(BaseGroupInfo group) {
    }

    // 保存分组排序
    public void saveOrder() {
        try {
            // This is called from PortfolioManageFragment's close button. An exception while
            // collecting or sending the ids posts EditFinishEvent directly, so the host's count of
            // finished edits still goes up.
            listView.clearFocus();
            ((GroupManagePresenter) presenter).saveOrder(collectGroupIds(), category);
        } catch (Exception e) {
            EventBus.getDefault().post(new PortfolioManageFragment.EditFinishEvent());
        }
    }

    @Override
    public void onEditFinished() {
        // Posts the event that PortfolioManageFragment counts; that fragment finishes its activity
        // when its count reaches two.
        EventBus.getDefault().post(new PortfolioManageFragment.EditFinishEvent());
    }

    /**
     * Reloads the groups of the current category on each followed-list broadcast. Each reload
     * replaces the list through showGroups.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((GroupManagePresenter) presenter).loadGroups(category);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(receiver);
    }

    // 隐藏键盘
    public void hideKeyboardDelayed() {
        // The hide is scheduled on ThreadPools.mainWorker to run 100 ms later instead of at once.
        // When it runs, it takes the activity window's decor view and does nothing if that view
        // has not been created yet.
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                View decorView = getActivity().getWindow().peekDecorView();
                if (decorView != null) {
                    InputMethodManager inputManger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
