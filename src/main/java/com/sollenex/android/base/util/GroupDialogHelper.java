/*
 * Drives two bottom-sheet selectors: one assigns stock symbols to portfolio groups, the other
 * assigns a user to friendship groups. Each flow fetches groups through ApiManager's HTTP client,
 * filters them and sorts them by orderId, and fills an adapter with all groups plus those already
 * selected; on submit it sends the selected set back to the server. Both selectors can open an
 * input dialog that creates a group and inserts it into the open adapter as selected. The static
 * sFriendshipGroups list is filled by the friendship fetch and later extended and persisted when a
 * friendship group is created. A separate helper opens a chat screen for a user.
 */
package com.sollenex.android.base.util;

import com.rensara.framework.base.GsonHolder.GsonProvider;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.InputSettingDialog;
import com.sollenex.android.commonui.widget.BottomDialog;
import com.sollenex.android.community.adapter.FriendshipGroupAdapter;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.stockmodule.StockEventReporter;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.quotecenter.adapter.PortfolioGroupAdapter;
import com.sollenex.android.stockmodule.util.RecyclerDecorations;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class GroupDialogHelper {

    /**
     * Unfiltered friendship groups from the latest successful showFriendshipGroupDialog fetch,
     * including those with id 0 or 1. It stays null until such a fetch completes, and
     * onGroupCreated persists only when it is set. Being static, it is shared by every call.
     */
    private static List<FriendshipGroup> sFriendshipGroups;


    /**
     * Does nothing for a null or empty symbol array. Only symbol[0] is used to ask which
     * portfolios already include the stock, even in batch mode, where every symbol is sent later
     * by updatePortfolioCategory.
     */
    public static void showPortfolioDialog(final AppBaseActivity activity, final int portfolioCategory, final String[] symbol, final boolean isBatch, final String statsName) {
        if (symbol == null || symbol.length == 0) {
            return;
        }

        // The returned instance is discarded; the client is read through the static getHttpClient
        // on the next line.
        ApiManager.getInstance();
        ApiManager.getHttpClient().getStockPortfolios(-1L, symbol[0], portfolioCategory, new HostBoundListener<List<Portfolio>>(activity) {
            @Override
            public void onResponse(List<Portfolio> result) {
                onPortfoliosLoaded(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);

            }

            // Builds two views of the same type-1 stream: every such portfolio sorted by orderId,
            // and those whose isInclude is set. Observable.from is cold, so each of the two
            // derived observables walks allPortfolios again when subscribed.
            private void onPortfoliosLoaded(List<Portfolio> allPortfolios) {
                Observable<Portfolio> portfolioObs = Observable.from(allPortfolios)
                        .filter(new Func1<Portfolio, Boolean>() {
                            @Override
                            public Boolean call(Portfolio portfolio) {
                                return portfolio.getType() == 1;
                            }
                        });

                Observable<List<Portfolio>> primaryWithOrderObs = portfolioObs
                        .toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                            @Override
                            public Integer call(Portfolio o1, Portfolio o2) {
                                // Ascending by orderId through subtraction; for orderIds 3 and 1
                                // the result is 2, so the portfolio with orderId 1 sorts first.
                                return o1.getOrderId() - o2.getOrderId();
                            }
                        });

                Observable<Portfolio> selectedObs = portfolioObs
                        .filter(new Func1<Portfolio, Boolean>() {
                            @Override
                            public Boolean call(Portfolio portfolio) {
                                return portfolio.isInclude();
                            }
                        });

                Observable<List<Portfolio>> selectedListObs = selectedObs.toList();

                // toSortedList and toList each emit one list, so zip pairs them once and
                // showPortfolioSelector runs once per response, with rememberSelection false and
                // no confirm callback.
                Observable.zip(primaryWithOrderObs, selectedListObs, new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                    @Override
                    public Object call(List<Portfolio> primary, List<Portfolio> selected) {
                        showPortfolioSelector(primary,
                                selected,
                                activity,
                                portfolioCategory,
                                symbol,
                                isBatch,
                                statsName,
                                false,
                                null);
                        return null;
                    }
                }).subscribe();
            }
        });
    }

    @Nullable
    private static void showPortfolioSelector(List<Portfolio> allPortfolios, List<Portfolio> selectedPortfolios, final AppBaseActivity activity, int cat, String[] sym, boolean batch, String name, boolean rememberSelection, ConfirmCallback callback) {
        final PortfolioGroupAdapter adapter = new PortfolioGroupAdapter();
        adapter.setPortfolios(allPortfolios);
        adapter.setSelectedPortfolios(selectedPortfolios);
        adapter.setOnItemSelectListener(new PortfolioGroupAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(final int position) {
                adapter.toggleSelection(position);
                if (rememberSelection) {
                    if (adapter == null || adapter.getSelectedPortfolios() == null) {
                        return;
                    }

                    // Each id is followed by a comma, the last one included, so ids 5 and 9 are
                    // stored as "5,9," and an empty selection stores an empty string.
                    StringBuilder selectIdBuilder = new StringBuilder();
                    for (Portfolio selectedPrtfolio : adapter.getSelectedPortfolios()) {
                        selectIdBuilder.append(selectedPrtfolio.getId());
                        selectIdBuilder.append(",");
                    }
                    StockPreferences.setLastSelectPortfolioGroups(activity, selectIdBuilder.toString());
                }

            }
        });

        LinearLayout dialogView = (LinearLayout) View.inflate(activity, R.layout.change_group_dialog, null);

        final BottomDialog dialog = new BottomDialog(activity);
        dialog.setContentView(dialogView);
        dialog.setCancelDragEvent(false);

        // The dialog is shown before the list is bound; the adapter already holds its data, so the
        // items appear as soon as setAdapter runs.
        dialog.show();

        final RecyclerView rcvGroups = dialogView.findViewById(R.id.rcl_list);

        // Both size arguments of the decoration factory get 16dp converted to pixels and truncated
        // to int.
        rcvGroups.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(activity, (int)DisplayUtils.dipToPxFloat(16.0F), (int)DisplayUtils.dipToPxFloat(16.0F)));
        rcvGroups.setAdapter(adapter);

        TextView txvSubmit = dialogView.findViewById(R.id.tv_submit);
        txvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes and the optional confirm callback runs before the update
                // request is sent; the adapter's selection read afterwards is what gets submitted.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
                List<Portfolio> selectedPortfolios = adapter.getSelectedPortfolios();
                updatePortfolioCategory(activity, cat, sym, selectedPortfolios, batch, name);
            }
        });

        final LinearLayout llRight = dialogView.findViewById(R.id.ll_right);
        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A group created from here is inserted into this same adapter, so it appears
                // selected in the open selector without a refetch.
                showCreatePortfolioGroupDialog(activity, cat, adapter);
            }
        });

        ImageView btnCancel = dialogView.findViewById(R.id.iv_left);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the names, not the ids, of the selected portfolios for the symbols in the given
     * category. Batch mode sends every symbol through batchUpdateStockPortfolios; otherwise only
     * symbols[0] goes through updateStockPortfolios. A requesting dialog is shown first, and
     * dismissLoadingDialog is called on both the response and the error path.
     */
    private static void updatePortfolioCategory(final AppBaseActivity activity, final int category, final String[] symbols, List<Portfolio> selectedPortfolios, final boolean isBatch,
            final String source) {
        activity.showRequestingDialog();

        // An empty selection yields an empty names array, which is still sent with the request.
        final String[] portfolioNames = new String[selectedPortfolios.size()];
        for (int i = 0; i < selectedPortfolios.size(); i++) {
            Portfolio portfolio = selectedPortfolios.get(i);
            portfolioNames[i] = portfolio.getName();
        }

        HostBoundListener<RequestResult2> req = new HostBoundListener<RequestResult2>(activity) {
            @Override
            public void onResponse(RequestResult2 result) {
                handleResult(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                activity.dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            private void handleResult(RequestResult2 response) {
                activity.dismissLoadingDialog();
                // On success, a local broadcast carrying the category tells listeners that the
                // followed list changed, and a toast follows. On an unsuccessful result, the
                // server's message is shown instead and nothing is broadcast.
                if (response.getSuccess()) {
                    Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    intent.putExtra("extra_portfolio_category", category);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    SNBNoticeManager.INSTANCE.showToast(activity, 3,  "修改成功");

                    // The stock event is reported only for a single-symbol update whose source is
                    // "source_status_detail_follow", and only on success, using symbols[0].
                    if (!isBatch && TextUtils.equals(source, "source_status_detail_follow")) {
                        StockEventReporter.reportStockEvent(symbols[0], -1, "0302");
                    }
                } else {
                    SNBNoticeManager.INSTANCE.showToast(activity, 4, response.getMessage());
                }

            }
        };

        if (isBatch) {
            ApiManager.getHttpClient().batchUpdateStockPortfolios(symbols, portfolioNames, category, req);
        } else {
            ApiManager.getHttpClient().updateStockPortfolios(category, symbols[0], portfolioNames, req);
        }
    }

    /**
     * Asks for a new portfolio group name, capped at 16 width units by MaxLengthInputFilter, and
     * creates it in the given category. isValid and isWithinLimit accept any text, so the only
     * checks are the ones in onRightClick.
     */
    private static void showCreatePortfolioGroupDialog(final AppBaseActivity activity, final int category, final PortfolioGroupAdapter adapter) {
        final InputSettingDialog dialog = new InputSettingDialog(activity);
        dialog.setTitle("新建分组");
        dialog.setHint(ResourceUtil.getString(R.string.tip_nomore_than_eight));
        dialog.setInputFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确认");
        dialog.hideUnit();
        dialog.setInputType(1);
        dialog.setListener(new InputSettingDialog.InputSettingDialogListener() {

            @Override
            public boolean isValid(String text) {
                return true;
            }

            @Override
            public boolean isWithinLimit(String text) {
                return true;
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();
                hideKeyboard(activity);
            }

            @Override
            public void onRightClick(String text) {
                // An empty name, or one that fails TextEllipsisUtils.isValidName, gets a toast and
                // keeps the dialog open; only a passing name dismisses it and sends the request.
                if (text == null || text.length() == 0) {
                    ToastUtils.showToast("分组名称不能为空");
                    return;
                }

                if (!TextEllipsisUtils.isValidName(text)) {
                    ToastUtils.showToast("分组名称不能包含特殊字符");
                    return;
                }

                dialog.dismiss();
                ObservableCallback<JsonObject> callback = new ObservableCallback<>(activity);
                ApiManager.getInstance();
                // The name is sent as a one-element list; the raw JSON reply arrives through the
                // ObservableCallback subscribed below, which is bound to the activity by
                // observeActivity.
                ApiManager.getHttpClient().createPortfolioGroups(category, Arrays.asList(text.toString()), callback);

                callback.observeActivity(activity).subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject response) {
                        handleResult(response);
                    }

                    private void handleResult(JsonObject response) {
                        // Expects data.items to be an array; a missing, JSON-null or "{}" items
                        // value is ignored. A body with neither data nor error_description does
                        // nothing.
                        if (response.has("data")) {
                            JsonElement itemsJson = response.get("data").getAsJsonObject().get("items");
                            if (itemsJson == null || itemsJson.isJsonNull() || TextUtils.equals(itemsJson.toString(), "{}")) {
                                return;
                            }
                            JsonArray jsonArray = itemsJson.getAsJsonArray();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                Gson gson = GsonHolder.GsonProvider.getGson();
                                // Each item is parsed on its own and placed at index 0 of both the
                                // full list and the selection, so items [A, B] end up ordered B, A
                                // ahead of the existing groups.
                                Portfolio newPortfolio = gson.fromJson(jsonArray.get(i).toString(), Portfolio.class);

                                // 如果创建成功，将新的分组添加到当前列表中，并选中
                                List<Portfolio> portfolios = new ArrayList<>(adapter.getPortfolios());
                                portfolios.add(0, newPortfolio);
                                adapter.setPortfolios(portfolios);

                                List<Portfolio> selectedPortfolios = adapter.getSelectedPortfolios();
                                // The selection list returned by the adapter is added to directly,
                                // while the full list above is copied into a new ArrayList first.
                                selectedPortfolios.add(0, newPortfolio);
                                adapter.setSelectedPortfolios(selectedPortfolios);

                                adapter.notifyDataSetChanged();

                                // 刷新一下我的自选分组
                                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
                                // One broadcast carrying the category is sent for each created
                                // item.
                                intent.putExtra("extra_portfolio_category", category);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }


                        } else if (response.has("error_description")) {
                            ToastUtils.showToast(response.get("error_description").getAsString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        ToastUtils.showError(throwable);
                    }
                });
                // Runs right after subscribing, without waiting for the reply; the hide itself is
                // deferred by hideKeyboard.
                hideKeyboard(activity);
            }
        });
        dialog.show();
    }


    /**
     * Schedules the hide on RxSchedulers.mainWorker 100 ms later instead of hiding the keyboard
     * immediately.
     */
    public static void hideKeyboard(final AppBaseActivity activity) {
        RxSchedulers.mainWorker.schedule(() -> hideKeyboardImp(activity), 100L,
            TimeUnit.MILLISECONDS);
    }

    private static void hideKeyboardImp(AppBaseActivity activity) {
        // peekDecorView returns null when the window has no decor view yet; in that case nothing
        // is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 打开修改好友分组dialog时，获取好友分组
     */
    public static void showFriendshipGroupDialog(final AppBaseActivity activity, final long userId, final boolean isFriend, final boolean isFollowing) {
        // Returns at once unless isFriend is set, so no request is made and no selector appears
        // for a non-friend.
        if (!isFriend) {
            return;
        }
        ObservableCallback<List<FriendshipGroup>> callback = new ObservableCallback<>(activity);
        ApiManager.getHttpClient().getFriendshipGroups(userId, callback);

        callback.observeActivity(activity)
                .flatMap(new Func1<List<FriendshipGroup>, Observable<FriendshipGroup>>() {
                    @Override
                    public Observable<FriendshipGroup> call(List<FriendshipGroup> userGroups) {
                        // Stores the full fetched list, before the id filter, in the static field
                        // that onGroupCreated later extends and persists.
                        sFriendshipGroups = new ArrayList<>(userGroups);
                        return Observable.from(userGroups);
                    }
                })
                .filter(new Func1<FriendshipGroup, Boolean>() {
                    @Override
                    public Boolean call(FriendshipGroup group) {
                        // Keeps only groups with an id above 1, then sorts them by ascending
                        // orderId; ids 0, 1, 4 and 7 keep 4 and 7.
                        return isCustomGroup(group);
                    }
                })
                .toSortedList(new Func2<FriendshipGroup, FriendshipGroup, Integer>() {
                    @Override
                    public Integer call(FriendshipGroup group1, FriendshipGroup group2) {
                        return compareByOrder(group1, group2);
                    }
                })
                .subscribe(new Action1<List<FriendshipGroup>>() {
                               @Override
                               public void call(List<FriendshipGroup> list) {
                                   showFriendshipGroupSelector(userId,activity,isFollowing,list);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                ToastUtils.showError(throwable);
                            }
                        });

    }

    private static Boolean isCustomGroup(FriendshipGroup group){
        return group.getId() > 1;
    }

    private static Integer compareByOrder(FriendshipGroup g1, FriendshipGroup g2){
        return g1.getOrderId() - g2.getOrderId();
    }

    private static void showFriendshipGroupSelector(long userId, AppBaseActivity activity, boolean isFollowing, List groups) {
        showGroupSelector(groups,userId,activity,isFollowing);
    }

    @Nullable
    private static void showGroupSelector(List<FriendshipGroup> friendshipGroup, long userId, AppBaseActivity activity, boolean isFollowing) {
        if (!isFollowing && (friendshipGroup == null || friendshipGroup.size() == 0)) {
            return;
        }

        List<FriendshipGroup> data = new ArrayList<FriendshipGroup>();
        FriendshipGroup allGroup = new FriendshipGroup();
        allGroup.setName("全部");
        // The fetch filter drops id 0, so this synthetic entry never duplicates a fetched group.
        allGroup.setId(0);
        data.add(allGroup);
        if (friendshipGroup != null && friendshipGroup.size() > 0) {
            data.addAll(friendshipGroup);
        }

        final FriendshipGroupAdapter adapter = new FriendshipGroupAdapter();
        adapter.setGroups(data);
        List<FriendshipGroup> selectedPortfolios = new ArrayList<>();
        for (FriendshipGroup friendGroup : data) {
            // Preselection comes only from each group's isMember flag.
            if (friendGroup.isMember()) {
                selectedPortfolios.add(friendGroup);
            }
        }
        adapter.setSelectedGroups(selectedPortfolios);
        adapter.setListener(new FriendshipGroupAdapter.GroupSelectionListener() {
            @Override
            public void onGroupSelected(final int position) {
                adapter.toggleSelection(position);
            }
        });

        LinearLayout dialogView = (LinearLayout) View.inflate(activity, R.layout.change_group_dialog, null);

        final BottomDialog dialog = new BottomDialog(activity);
        dialog.setContentView(dialogView);
        dialog.setCancelDragEvent(false);

        dialog.show();

        final RecyclerView rcvGroups = dialogView.findViewById(R.id.rcl_list);
        rcvGroups.addItemDecoration(RecyclerDecorations.createVerticalLayoutManager(activity, (int)DisplayUtils.dipToPxFloat(16.0F), (int)DisplayUtils.dipToPxFloat(16.0F)));
        rcvGroups.setAdapter(adapter);

        TextView txvSubmit = dialogView.findViewById(R.id.tv_submit);
        // The submit, create and cancel controls are wired as in showPortfolioSelector, but
        // through static helpers; the View argument only matches the listener signature.
        txvSubmit.setOnClickListener((View v) -> onGroupSubmit(dialog,adapter,activity,userId,v));

        final LinearLayout llRight = dialogView.findViewById(R.id.ll_right);
        llRight.setOnClickListener((View v) -> onCreateGroupClick(activity,adapter,v));

        ImageView btnCancel = dialogView.findViewById(R.id.iv_left);
        btnCancel.setOnClickListener((View v) -> dismissDialog(dialog,v));
    }

    /**
     * Dismisses first, then sends the adapter's current selection, which includes the id-0 entry
     * if it is selected.
     */
    private static void onGroupSubmit(BottomDialog dialog, FriendshipGroupAdapter adapter, AppBaseActivity activity, long userId, View v) {
        dialog.dismiss();
        List<FriendshipGroup> selectedPortfolios = adapter.getSelectedGroups();
        moveUsersToGroup(activity, userId, selectedPortfolios);
    }

    private static void onCreateGroupClick(AppBaseActivity activity,FriendshipGroupAdapter adapter,View v) {
        showCreateFriendshipGroupDialog(activity, adapter);
    }

    private static void dismissDialog(BottomDialog dialog,View v) {
        dialog.dismiss();
    }

    /**
     * Uses the same input limits and checks as showCreatePortfolioGroupDialog, but the request
     * takes only the name and the reply arrives already parsed as a FriendshipGroup.
     */
    private static void showCreateFriendshipGroupDialog(final AppBaseActivity activity, final FriendshipGroupAdapter adapter) {
        final InputSettingDialog dialog = new InputSettingDialog(activity);
        dialog.setTitle("新建分组");
        dialog.setHint(ResourceUtil.getString(R.string.tip_nomore_than_eight));
        dialog.setInputFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确认");
        dialog.hideUnit();
        dialog.setInputType(1);
        dialog.setListener(new InputSettingDialog.InputSettingDialogListener() {

            @Override
            public boolean isValid(String text) {
                return true;
            }

            @Override
            public boolean isWithinLimit(String text) {
                return true;
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();
                hideKeyboard(activity);
            }

            @Override
            public void onRightClick(String text) {

                if (text == null || text.length() == 0) {
                    ToastUtils.showToast("分组名称不能为空");
                    return;
                }

                if (!TextEllipsisUtils.isValidName(text)) {
                    ToastUtils.showToast("分组名称不能包含特殊字符");
                    return;
                }

                dialog.dismiss();
                ObservableCallback<FriendshipGroup> callback = new ObservableCallback<>(activity);
                ApiManager.getHttpClient().createFriendshipGroup(text, callback);
                callback.observeActivity(activity).subscribe((FriendshipGroup newGroup) -> onGroupCreated(adapter, activity, newGroup), (Throwable error) -> ToastUtils.showError(error));
                hideKeyboard(activity);
            }

            // Unlike new portfolios, new friendship groups are appended at the end. The stored
            // JSON is the full fetched group list plus the new group.
            private void onGroupCreated(FriendshipGroupAdapter adapter, AppBaseActivity activity, FriendshipGroup newGroup) {
                // A null reply leaves the adapter, the static list and the stored preference
                // unchanged, and sends no broadcast.
                if (newGroup != null) {
                    // 如果创建成功，将新的分组添加到当前列表中，并选中
                    List<FriendshipGroup> groups = new ArrayList<>(adapter.getGroups());
                    groups.add(newGroup);

                    // The preference is written only after a fetch has filled sFriendshipGroups;
                    // the update broadcast below is sent either way.
                    if (sFriendshipGroups != null) {
                        sFriendshipGroups.add(newGroup);
                        PreferenceHelper.setFriendshipGroups(GsonHolder.GsonProvider.getGson().toJson(sFriendshipGroups));
                    }
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));

                    // The full list is a fresh copy, while the selection list from the adapter is
                    // added to directly; notifyDataSetChanged then redraws both.
                    adapter.setGroups(groups);

                    List<FriendshipGroup> selectedGroups = adapter.getSelectedGroups();
                    selectedGroups.add(newGroup);
                    adapter.setSelectedGroups(selectedGroups);

                    adapter.notifyDataSetChanged();
                }
            }

        });
        dialog.show();
    }


    /**
     * Sends every selected group id for the user in one request; an empty selection sends an empty
     * list.
     */
    private static void moveUsersToGroup(AppBaseActivity acitivity, long userId, List<FriendshipGroup> selectedGroups) {
        List<Integer> groupIds = new ArrayList<>();
        for (FriendshipGroup group : selectedGroups) {
            // The cast keeps only the low 32 bits of each long id.
            groupIds.add((int) group.getId());
        }

        acitivity.showRequestingDialog();

        // This uses a plain ResponseListener rather than HostBoundListener. Only failures give
        // feedback; a successful result just dismisses the loading dialog.
        ApiManager.getHttpClient().updateFriendshipGroups(userId, groupIds, new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 result) {
                handleResult(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                acitivity.dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            private void handleResult(RequestResult2 response) {
                acitivity.dismissLoadingDialog();
                if (!response.getSuccess()) {
                    ToastUtils.showToast(response.getMessage());
                }
            }
        });
    }


    /**
     * Optional hook for the portfolio selector's submit, run after the dialog closes and before
     * the update request is sent.
     */
    public interface ConfirmCallback {

        void onConfirm();
    }

    /**
     * Saves the user to UserCacheManager, then reuses the cached Talk for the user id or creates
     * one from the user and caches it. It then starts ChatActivity with that talk under the "talk"
     * extra.
     */
    public static void startChatWithUser(final User user, Context context) {
        UserCacheManager.getInstance().saveUser(user);

        Talk talk = TalkCache.getInstance().getTalk(user.getUserId(), false);
        if (talk == null) {
            talk = Talk.from(user);
            TalkCache.getInstance().saveTalk(talk);
        }
        // This runs for both new and cached talks, so a cached talk also picks up the user object
        // passed in.
        talk.setUserRef(user);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("talk", talk);
        context.startActivity(intent);
    }
}
