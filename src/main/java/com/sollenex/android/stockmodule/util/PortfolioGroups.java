/*
 * Lets the user place one or more stocks into custom portfolio groups through a bottom dialog.
 * Both entry points fetch the group list for the first symbol, filter and sort it with RxJava, and
 * zip the sorted list with the groups to pre-select before calling showChangeGroupDialog. That
 * dialog owns a PortfolioGroupAdapter that it shares with the create-group dialog, so a newly
 * created group appears in the open list. Submitting sends the chosen group names through
 * updatePortfolioGroup, which sends a local broadcast on success. The callback variant also keeps
 * the last selection in StockPreferences as a comma-terminated id string.
 */
package com.sollenex.android.stockmodule.util;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.request.RequestObservable;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.quotecenter.adapter.PortfolioGroupAdapter;
import com.sollenex.android.stockmodule.view.MaxLengthInputFilter;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class PortfolioGroups {

    /**
     * 显示修改自选分组对话框
     * 
     * 不使用回调，点击"确定"按钮时直接提交修改
     * 
     * @param activity 所属Activity
     * @param category 自选类型
     * @param symbols 需要修改分组的股票代码数组
     * @param isBatchChange 是否为批量修改场景（true=批量修改多个股票，false=修改单个股票）
     */
    public static void showPortfolioSelector(final AppBaseActivity activity, 
            final int category,
            final String[] symbols, 
            final boolean isBatchChange) {
        // A non-empty array is required because symbols[0] is read below; null or empty returns
        // without any request.
        if (symbols == null || symbols.length == 0) {
            return;
        }

        // The list, with each group's include flag, is requested for the first symbol only, even
        // when several symbols are being changed.
        StockModuleManager.getInstance().getBasicApi().getPortfolioList(-1L, symbols[0], category,
                new HostBoundListener<List<Portfolio>>(activity) {
                    @Override
                    public void onResponse(List<Portfolio> portfolioList) {
                        loadPortfolios(portfolioList);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error);
                    }

                    // Observable.from replays the list to each subscriber, so the type-1 filter
                    // runs once for the sorted list and again beneath includedGroups. Because
                    // includedGroups is built on customGroups, only type-1 groups can be
                    // pre-selected.
                    public void loadPortfolios(List<Portfolio> portfolioList) {
                        // 过滤出type为1的分组
                        Observable<Portfolio> customGroups = Observable.from(portfolioList)
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        return portfolio.getType() == 1;
                                    }
                                });

                        // 过滤出包含该股票的分组（用于预选）
                        Observable<Portfolio> includedGroups = customGroups.filter(new Func1<Portfolio, Boolean>() {
                            @Override
                            public Boolean call(Portfolio portfolio) {
                                return portfolio.isInclude();
                            }
                        });

                        // Each side emits exactly one list, so zip calls the function once. There
                        // is no size check here, so the dialog opens even with no type-1 group; it
                        // saves no last selection, has no listener and shows tips.
                        Observable.zip(
                                // 按orderId排序分组列表（用于显示所有选项）
                                customGroups.toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                                    @Override
                                    public Integer call(Portfolio p1, Portfolio p2) {
                                        return p1.getOrderId() - p2.getOrderId();
                                    }
                                }),
                                // 收集已包含的分组（用于预选）
                                includedGroups.toList(),
                                new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                                    @Override
                                    public Object call(List<Portfolio> sortedCustomGroups, 
                                            List<Portfolio> includedList) {
                                        // sortedCustomGroups: 所有可选分组（已按orderId排序）
                                        // includedList: 已包含该股票的分组（用于预选）
                                        showChangeGroupDialog(sortedCustomGroups, includedList, activity, 
                                                category, symbols, isBatchChange, false, null, false);
                                        return null;
                                    }
                                }).subscribe();
                    }
                });
    }

    /**
     * 显示修改自选分组对话框，可选分组包含"全部"分组，并预选上次选择过的分组
     * 
     * 通过回调通知是否弹出对话框及用户完成选择，支持隐藏提示信息
     * 
     * @param activity 所属Activity
     * @param category 自选类型
     * @param symbols 需要修改分组的股票代码数组
     * @param isBatchChange 是否为批量修改场景
     * @param hideTipMessage 是否隐藏提示信息
     * @param listener 用户完成操作回调
     */
    public static void showPortfolioSelectorWithCallback(final AppBaseActivity activity, 
            final int category,
            final String[] symbols, 
            final boolean isBatchChange,
            final boolean hideTipMessage,
            final GroupSelectionListener listener) {
        if (symbols == null || symbols.length == 0) {
            return;
        }

        StockModuleManager.getInstance().getBasicApi().getPortfolioList(-1L, symbols[0], category,
                new HostBoundListener<List<Portfolio>>(activity) {
                    @Override
                    public void onResponse(List<Portfolio> portfolioList) {
                        loadPortfolios(portfolioList);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error);
                    }

                    public void loadPortfolios(List<Portfolio> portfolioList) {
                        // 过滤出可选择的分组（type为1的分组 + 全部分组）
                        Observable<Portfolio> selectableGroups = Observable.from(portfolioList)
                                .filter(new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        // Unlike showPortfolioSelector, the group named 全部 is kept
                                        // even when its type is not 1.
                                        return portfolio.getType() == 1
                                                || "全部".equals(portfolio.getName());
                                    }
                                });

                        // 非批量修改时预选包含该股票的分组，另外预选上次选择过的分组
                        Observable<Portfolio> preSelectedGroups = selectableGroups.filter(
                                new Func1<Portfolio, Boolean>() {
                                    @Override
                                    public Boolean call(Portfolio portfolio) {
                                        // In batch mode the include flag is ignored, but a group
                                        // can still be pre-selected through the stored ids.
                                        if (!isBatchChange && portfolio.isInclude()) {
                                            return true;
                                        }

                                        // The preference is read again for every group. Example:
                                        // stored "12,5," becomes ",12,5,", which contains ",5,"
                                        // for id 5 but not ",2," for id 2. The "" default becomes
                                        // ",", which matches no id.
                                        String lastSelectPortfolios = StockPreferences.getLastSelectPortfolioGroups(
                                                activity, "");
                                        // 按完整id匹配，避免id为另一个id的后缀时误选
                                        return ("," + lastSelectPortfolios).contains("," + portfolio.getId() + ",");
                                    }
                                });

                        Observable.zip(
                                // 分组排序，全部分组置顶，其余按orderId排序
                                selectableGroups.toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                                    @Override
                                    public Integer call(Portfolio p1, Portfolio p2) {
                                        // A group named 全部 sorts ahead of the one it is compared
                                        // with. All other pairs fall back to ascending orderId.
                                        if ("全部".equals(p1.getName())) {
                                            return -1;
                                        }
                                        if ("全部".equals(p2.getName())) {
                                            return 1;
                                        }

                                        return p1.getOrderId() - p2.getOrderId();
                                    }
                                }),
                                preSelectedGroups.toList(),
                                new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                                    @Override
                                    public Object call(List<Portfolio> sortedCustomGroups, 
                                            List<Portfolio> includedList) {
                                        // The dialog opens only when more than one group is
                                        // selectable, and the listener hears true before it is
                                        // built. With one group or none, the listener hears false
                                        // and nothing opens.
                                        if (sortedCustomGroups != null && sortedCustomGroups.size() > 1) {
                                            if (listener != null) {
                                                listener.onSelectionResult(true);
                                            }
                                        } else {
                                            if (listener != null) {
                                                listener.onSelectionResult(false);
                                            }
                                            return null;
                                        }

                                        // 显示修改对话框
                                        showChangeGroupDialog(sortedCustomGroups, includedList, activity, 
                                                category, symbols, isBatchChange, true, listener, hideTipMessage);
                                        return null;
                                    }
                                }).subscribe();
                    }
                });
    }

    /**
     * Loads the adapter with the sorted groups and the initial selection, then shows a bottom
     * dialog with submit, create-group and close actions. The selection lives only in the adapter
     * until submit reads it.
     */
    @Nullable
    private static void showChangeGroupDialog(List<Portfolio> portfolios, List<Portfolio> includedPorfolio,
            final AppBaseActivity activity, final int category, final String[] symbols,
            final boolean batchChange, final boolean isNeedSaveSelectedLastGroup, final GroupSelectionListener listener, final boolean hideTipMessage) {
        final PortfolioGroupAdapter adapter = new PortfolioGroupAdapter();
        adapter.setPortfolios(portfolios);
        adapter.setSelectedPortfolios(includedPorfolio);

        adapter.setOnItemSelectListener(new PortfolioGroupAdapter.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                // 01. UI维护多选
                adapter.toggleSelection(position);

                // 02. 缓存本次选中的分组id
                if (isNeedSaveSelectedLastGroup
                        && adapter != null
                        && adapter.getSelectedPortfolios() != null) {
                    // After every tap, all currently selected ids are rewritten, each followed by
                    // a comma; ids 3 and 7 give "3,7,". This happens per tap rather than on
                    // submit, so closing without submitting still keeps the last selection.
                    StringBuilder selectedIds = new StringBuilder();
                    for (Portfolio selectPortfolio : adapter.getSelectedPortfolios()) {
                        selectedIds.append(selectPortfolio.getId()).append(",");
                    }

                    StockPreferences.setLastSelectPortfolioGroups(activity, selectedIds.toString());
                }
            }
        });

        final LinearLayout view = (LinearLayout) View.inflate(activity,
                R.layout.change_group_dialog, null);
        final BottomDialog changeDialog = new BottomDialog(activity);
        changeDialog.setContentView(view);
        // Any way of closing other than submit, including the close icon, sends no update and does
        // not call onSelectionDone.
        changeDialog.setCancelDragEvent(false);
        changeDialog.setCancelable(false);
        changeDialog.setCanceledOnTouchOutside(true);
        changeDialog.show();

        RecyclerView recyclerView = view.findViewById(R.id.rcl_list);
        recyclerView.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(activity,
                (int) DisplayUtils.dipToPxFloat(16), (int) DisplayUtils.dipToPxFloat(16)));
        recyclerView.setAdapter(adapter);

        final TextView tvSubmit = view.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told the user is done before updatePortfolioGroup sends its
                // request, so it cannot learn the outcome from this call.
                changeDialog.dismiss();

                // 通知外部已完成选择
                if (listener != null) {
                    listener.onSelectionDone();
                }

                // batchChange goes into the parameter updatePortfolioGroup names isSingleSymbol.
                List<Portfolio> selectedGroups = adapter.getSelectedPortfolios();
                updatePortfolioGroup(activity, category, symbols, selectedGroups, batchChange, hideTipMessage);
            }
        });

        final LinearLayout createGroup = view.findViewById(R.id.ll_right);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same adapter, so a created group is inserted at the top of this open
                // list and is already selected.
                showCreateGroupDialog(activity, category, adapter);
            }
        });

        ImageView cancel = view.findViewById(R.id.iv_left);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDialog.dismiss();
            }
        });
    }

    /**
     * Collects a group name and creates the group on the server for this category. On success,
     * each returned group is inserted into the adapter and a group-change broadcast is sent.
     */
    private static void showCreateGroupDialog(AppBaseActivity activity, final int category, final PortfolioGroupAdapter adapter) {
        final InputSettingDialog inputDialog = new InputSettingDialog(activity);
        inputDialog.setTitle("新建分组");
        inputDialog.setHint(ResourceUtil.getString(R.string.tip_nomore_than_eight));
        inputDialog.setInputFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
        inputDialog.setLeftButtonText("取消");
        inputDialog.setRightButtonText("确认");
        inputDialog.hideUnit();
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);

        InputSettingDialog.InputSettingDialogListener listener = new InputSettingDialog.InputSettingDialogListener() {
            @Override
            public void onLeftClick() {
                inputDialog.dismiss();
                hideKeyboard(activity);
            }

            @Override
            public void onRightClick(String text) {
                // A rejected name shows a toast and leaves the dialog open. Only a non-empty name
                // that passes TextLengthUtils.isValidName dismisses it and sends the request.
                if (text == null || text.length() == 0) {
                    ErrorNotifier.showToast("分组名称不能为空");
                    return;
                }

                if (!TextLengthUtils.isValidName(text)) {
                    ErrorNotifier.showToast("分组名称不能包含特殊字符");
                    return;
                }

                inputDialog.dismiss();
                // The API reports its result into responseObservable, which is subscribed to below
                // after bindToActivity.
                RequestObservable<JsonObject> responseObservable = new RequestObservable<JsonObject>(activity);
                StockModuleManager.getInstance().getBasicApi().createPortfolio(category, Arrays.asList(text.toString()),
                        responseObservable);

                responseObservable.bindToActivity(activity)
                        .subscribe(new Action1<JsonObject>() {
                            @Override
                            public void call(JsonObject jsonObject) {
                                handleCreateResponse(jsonObject);
                            }

                            public void handleCreateResponse(JsonObject responseData) {
                                // Expects data.items. A missing or JSON-null items field, or one
                                // that serializes to "{}", ends handling with no change; anything
                                // else is read as an array. A response without data shows
                                // error_description as a toast when it is present.
                                if (responseData.has("data")) {
                                    JsonElement items = responseData.get("data").getAsJsonObject().get("items");
                                    if (items == null || items.isJsonNull() || TextUtils.equals(items.toString(), "{}")) {
                                        return;
                                    }

                                    JsonArray itemArray = items.getAsJsonArray();
                                    for (int i = 0; i < itemArray.size(); i++) {
                                        Portfolio portfolio = GsonHolder.GsonProvider.getGson().fromJson(itemArray.get(i).toString(), Portfolio.class);

                                        // Each group is prepended to a fresh copy of the list and
                                        // also to the selection. With two returned groups A then
                                        // B, the list starts B, A and both are selected; one
                                        // broadcast is sent per group.
                                        List<Portfolio> portfolios = new ArrayList<>(adapter.getPortfolios());
                                        portfolios.add(0, portfolio); // 将新分组添加到列表第一位
                                        adapter.setPortfolios(portfolios);

                                        List<Portfolio> selectedGroups = adapter.getSelectedPortfolios();
                                        selectedGroups.add(0, portfolio);
                                        adapter.setSelectedPortfolios(selectedGroups);
                                        adapter.notifyDataSetChanged();

                                        Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
                                        intent.putExtra("extra_portfolio_category", category);
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                } else if (responseData.has("error_description")) {
                                    ErrorNotifier.showToast(responseData.get("error_description").getAsString());
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleCreateError(throwable);
                            }

                            public void handleCreateError(Throwable error) {
                                ErrorNotifier.showError(error);
                            }
                        });

                // Runs right after the request is sent, not when it completes, so the keyboard is
                // hidden whatever the result.
                hideKeyboard(activity);
            }

            @Override
            public boolean isValid(String text) {
                return true;
            }

            @Override
            public boolean isWithinLimit(String text) {
                return true;
            }
        };

        inputDialog.setListener(listener);
        inputDialog.show();
    }

    public static void hideKeyboard(final AppBaseActivity activity) {
        // Runs 100 ms later on ThreadPools.mainWorker; if the window has no decor view at that
        // point, nothing is hidden.
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                Window window = activity.getWindow();
                View v = window.peekDecorView();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 更新股票的分组信息
     *
     * @param activity     所依附的Activity
     * @param category     自选类型
     * @param symbols      修改分组的股票代码
     * @param selectGroups 修改后的分组集合
     * @param isSingleSymbol     是否批量操作
     * @param hideTipMessage    是否隐藏提示信息
     */
    private static void updatePortfolioGroup(final AppBaseActivity activity, final int category,
                                             String[] symbols , List<Portfolio> selectGroups, boolean isSingleSymbol , final boolean hideTipMessage) {

        // Groups are sent by name, not by id, and an empty selection sends an empty array.
        String[] portfolioNames = new String[selectGroups.size()];
        for (int i = 0; i < selectGroups.size(); i++) {
            portfolioNames[i] = selectGroups.get(i).getName();
        }

        HostBoundListener<RequestResult2> handler = new HostBoundListener<RequestResult2>(activity) {

            @Override
            public void onResponse(RequestResult2 response) {
                handleUpdateResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                activity.dismissLoadingDialog();
                ErrorNotifier.showError(exception);
            }

            public void handleUpdateResult(RequestResult2 response) {
                // The loading dialog is dismissed on both the success and the error path.
                activity.dismissLoadingDialog();
                if (response.getSuccess()) {
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", category);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }

                // The followed-list broadcast on success is sent whatever hideTipMessage is. A
                // response without success still reaches here and shows its own message unless
                // tips are hidden.
                if (!hideTipMessage) {
                    if (response.getSuccess()) {
                        SNBNoticeManager.INSTANCE.showToast(activity, 3, "修改成功");
                    } else {
                        SNBNoticeManager.INSTANCE.showToast(activity, 4, response.getMessage());
                    }
                }
            }
        };

        // True sends every symbol with addStocksWithNames. False sends only symbols[0] with
        // modifyPortfolioStocks, so any further symbols are dropped.
        if (isSingleSymbol) {
            // 批量修改
            StockModuleManager.getInstance().getBasicApi().addStocksWithNames(
                    symbols,
                    portfolioNames,
                    category,
                    handler);
        } else {
            // 修改单个
            StockModuleManager.getInstance().getBasicApi().modifyPortfolioStocks(
                    category,
                    symbols[0],
                    portfolioNames,
                    handler);
        }
    }

    /**
     * 用户分组选择回调接口
     */
    public interface GroupSelectionListener {
        /**
         * 用户完成分组选择并提交后回调
         * 此方法在用户确认后立即调用，无需等待网络请求完成
         */
        void onSelectionDone();
        
        /**
         * 是否满足弹出修改分组对话框条件的回调，满足的话会弹出修改分组对话框
         * 
         * @param shouldShowDialog 可选分组是否多于一个，为true时会显示对话框
         */
        void onSelectionResult(Boolean shouldShowDialog);
    }
}
