/*
 * Carries out GroupManageFragment's group requests (load, create, rename, delete and reorder)
 * through the stock module's basic API. Each request uses a HostBoundListener bound to the
 * fragment. The result is turned into BaseGroupInfo objects or a success flag and reported back
 * through the GroupCallback methods, while failures show an error or a toast. The reorder request
 * always ends with onEditFinished, on success, on a failed result and on a network error.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo;
import com.sollenex.android.stockmodule.portfolio.contract.GroupContract;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Model and Controller
 * 负责分组数据获取以及处理相关交互逻辑（新建、删除、编辑、排序）
 */

public class GroupManagePresenter implements GroupContract.GroupView {
    /**
     * The callback that receives results. The constructor also casts it to GroupManageFragment, so
     * any other GroupCallback makes that cast throw ClassCastException.
     */
    private GroupContract.GroupCallback view;
    private GroupManageFragment fragment;

    public GroupManagePresenter(GroupContract.GroupCallback view) {
        this.view = view;
        this.fragment = (GroupManageFragment) view;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void start() {

    }

    // 读取分组
    public void loadGroups(int category) {
        // Requests the category's portfolio list with the account's token time and null as the
        // second argument. The whole response is converted and handed over in a single showGroups
        // call.
        StockModuleManager.getInstance().getBasicApi()
                .getPortfolioList(AccountSession.getInstance().getTokenTime(), null,
                category, new HostBoundListener<List<Portfolio>>(fragment) {
            @Override
            public void onResponse(List<Portfolio> response) {
                convertGroups(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void convertGroups(List<Portfolio> response) {
                // Each Portfolio becomes one BaseGroupInfo, in the same order. Only type 1 groups
                // are marked deletable, and the type is copied so that the fragment's splitGroups
                // can filter on it.
                List<BaseGroupInfo> groups = new ArrayList<BaseGroupInfo>();
                for (Portfolio model : response) {
                    BaseGroupInfo info = new BaseGroupInfo();
                    info.mId = model.getId();
                    info.mName = mapGroupName(model.getName(), model.getType());
                    info.mOrderId = model.getOrderId();
                    info.mIsDelete = model.getType() == 1; //是否可以删除
                    info.symbolCount = model.getSymbolCount();
                    info.type = model.getType();
                    groups.add(info);
                }
                view.showGroups(groups);
            }
        });
    }

    // 分组名称映射
    private String mapGroupName(String name, int type) {
        // Replaces known server names with shorter labels; names that match no case pass through
        // unchanged. The first case changes the name only for type -1, and the others change it
        // for any type. A null name throws NullPointerException from the string switch.
        switch (name) {
            case "我的持仓":
                return type == -1 ? "模拟" : name;
            case "我的组合":
                return "我的";
            case "只看美股":
                return "美股";
            case "只看港股":
                return "港股";
            case "只看沪深":
                return "沪深";
            default:
                return name;
        }
    }

    // 新建分组
    public void addGroups(int category, List<String> names) {
        // All names go in one request, and each created item in the response is added to the
        // fragment separately.
        StockModuleManager.getInstance().getBasicApi().createPortfolio(
                category, names, new HostBoundListener<JsonObject>(fragment) {
            @Override
            public void onResponse(JsonObject response) {
                addGroupsFromResponse(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void addGroupsFromResponse(JsonObject response) {
                if (response.has("data")) {
                    // Reads data.items; getAsJsonObject throws IllegalStateException if data is
                    // not a JSON object.
                    JsonElement items = response.get("data").getAsJsonObject().get("items");

                    // Items that are missing, JSON null or an empty object add nothing. Otherwise
                    // items is read as an array, and each element is parsed into a Portfolio with
                    // Gson.
                    if (items != null && !items.isJsonNull() && !TextUtils.equals(items.toString(), "{}")) {
                        JsonArray array = items.getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            Portfolio portfolio = GsonProvider.get().fromJson(array.get(i).toString(), Portfolio.class);

                            BaseGroupInfo info = new BaseGroupInfo();
                            info.mId = portfolio.getId();
                            info.mName = portfolio.getName();
                            info.mOrderId = portfolio.getOrderId();
                            // Created groups are always marked deletable; the type field is not
                            // set here.
                            info.mIsDelete = true;
                            info.symbolCount = portfolio.getSymbolCount();
                            view.addGroup(info);
                        }
                    }
                } else if (response.has("error_description")) {
                    ErrorNotifier.showToast(response.get("error_description").getAsString());
                }
            }
        });
    }

    // 重命名分组
    public void renameGroup(BaseGroupInfo groupInfo, final String newName, int category) {
        StockModuleManager.getInstance().getBasicApi().renamePortfolio(groupInfo.mId, newName, category, new HostBoundListener<ResultBean>(fragment) {
            @Override
            public void onResponse(ResultBean response) {
                handleRenameResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void handleRenameResult(ResultBean response) {
                // On success the new name is written into the caller's own BaseGroupInfo before
                // updateGroup is called. A failed result only shows the server's description.
                if (response.isData()) {
                    groupInfo.mName = newName;
                    view.updateGroup(groupInfo);
                } else {
                    ErrorNotifier.showToast(response.getError_description());
                }
            }
        });
    }

    // 删除分组
    public void deleteGroup(final BaseGroupInfo groupInfo) {
        StockModuleManager.getInstance().getBasicApi().deletePortfolio(groupInfo.mId, new HostBoundListener<ResultBean>(fragment) {
            @Override
            public void onResponse(ResultBean response) {
                handleDeleteResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void handleDeleteResult(ResultBean response) {
                // Only a successful result removes the group from the fragment's list.
                if (response.isData()) {
                    view.removeGroup(groupInfo);
                } else {
                    ErrorNotifier.showToast(response.getError_description());
                }
            }
        });
    }

    // 保存分组排序
    public void saveOrder(long[] ids, int category) {
        // Sends the ids in the given order, which collectGroupIds builds as shown groups followed
        // by hidden ones.
        StockModuleManager.getInstance().getBasicApi().reorderPortfolios(ids, category, new HostBoundListener<ResultBean>(fragment) {
            @Override
            public void onResponse(ResultBean response) {
                handleSaveResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
                // onEditFinished is also called on a network error, so the host still receives its
                // finish event.
                view.onEditFinished();
            }

            public void handleSaveResult(ResultBean response) {
                if (!response.isData()) {
                    ErrorNotifier.showToast(response.getError_description());
                }
                // This runs after a failed result too, once the toast is shown.
                view.onEditFinished();
            }
        });
    }
}
