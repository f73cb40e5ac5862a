/*
 * Runs the group management requests for a screen and reports their results to its view. Each
 * public method starts one call on the shared HTTP client and passes a HostBoundListener built on
 * the host liveness check. On a response the listener turns the server data into BaseGroupInfo
 * objects or a success flag and calls the matching View2 callback, and on an error it shows a
 * toast. The view passed in must also be the ManageGroupInfoActivity, because the constructor
 * casts it and the liveness check reads that activity. start and destroy do nothing, so no call
 * order is needed beyond construction.
 */
package com.sollenex.android.common.presenter;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.view.ManageGroupInfoActivity;
import com.sollenex.android.common.contract.GroupContract;
import com.sollenex.android.model.BaseGroupInfo;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.ArrayList;
import java.util.List;

public class GroupPresenter implements GroupContract.Presenter {

    private GroupContract.View2 view;
    /**
     * Holds the same object as view after the constructor's cast; the host check reads it on each
     * test.
     */
    private ManageGroupInfoActivity activity;
    /** The listeners are bound to the activity while it is not finishing. */
    private final Liveness host = () -> !activity.isFinishing();

    public GroupPresenter(GroupContract.View2 view) {
        super();
        this.view = view;
        // Throws ClassCastException if the view is not a ManageGroupInfoActivity.
        this.activity = (ManageGroupInfoActivity) view;
    }

    public void loadPortfolios(int type) {
        // Sends the session token time, a null second argument and the requested portfolio type;
        // the converted list goes to onGroupsLoaded.
        ApiManager.getInstance().getHttpClient().fetchPortfolios(
                AccountSession.getInstance().getTokenTime(),
                null,
                type,
                new HostBoundListener<List<Portfolio>>(host) {
                    @Override
                    public void onResponse(List<Portfolio> response) {
                        handlePortfolios(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }

                    public void handlePortfolios(List<Portfolio> response) {
                        List<BaseGroupInfo> dataList = new ArrayList<>();
                        // Each portfolio becomes the stock-module BaseGroupInfo subtype so
                        // symbolCount and type are carried over; only portfolios of type 1 are
                        // marked deletable, and an empty response still calls onGroupsLoaded with
                        // an empty list.
                        for (Portfolio item : response) {
                            com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo bi = new com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo();
                            bi.mId = item.getId();
                            bi.mName = mapGroupName(item.getName());
                            bi.mOrderId = item.getOrderId();
                            bi.mIsDelete = item.getType() == 1;
                            bi.symbolCount = item.getSymbolCount();
                            bi.type = item.getType();
                            dataList.add(bi);
                        }
                        view.onGroupsLoaded(dataList);
                    }
                });
    }

    /** Shortens the built-in group names for display. */
    private String mapGroupName(String rawName) {
        // Exact, case-sensitive match of five fixed built-in names to shorter labels; any other
        // name passes through unchanged, and a null name makes the string switch throw
        // NullPointerException.
        switch (rawName) {
            case "我的持仓":
                return "模拟";
            case "只看沪深":
                return "沪深";
            case "只看美股":
                return "美股";
            case "只看港股":
                return "港股";
            case "我的组合":
                return "我的";
            default:
                return rawName;
        }
    }

    public void loadFriendshipGroups() {
        ApiManager.getInstance().getHttpClient().fetchFriendshipGroups(
                AccountSession.getInstance().getTokenTime(),
                new HostBoundListener<List<FriendshipGroup>>(host) {
                    @Override
                    public void onResponse(List<FriendshipGroup> response) {
                        handleFriendshipGroups(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }

                    public void handleFriendshipGroups(List<FriendshipGroup> response) {
                        // A null or empty response returns early, so onGroupsLoaded is not called
                        // at all.
                        if(response == null || response.size() <= 0){
                            return;
                        }

                        List<BaseGroupInfo> dataList = new ArrayList<>();
                        for(FriendshipGroup item : response){
                            // Ids 0 and 1 are left out; of the rest, positive ids are deletable
                            // and negative ones are not, so ids 0, 1, 5 and -2 yield 5 as
                            // deletable and -2 as not.
                            if(item.getId() == 1 || item.getId() == 0){
                                continue;
                            }
                            BaseGroupInfo bi = new BaseGroupInfo();
                            bi.mId = item.getId();
                            bi.mName = item.getName();
                            bi.mOrderId = item.getOrderId();
                            bi.mIsDelete = item.getId() > 0;
                            dataList.add(bi);
                        }
                        view.onGroupsLoaded(dataList);
                    }
                });
    }

    /**
     * Empty, as is start, so the presenter has no setup or teardown of its own.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void start() {

    }

    public void loadGroupItems(int groupId, List<String> symbols) {
        // Posts the symbols to the group and reports each group in the response through its own
        // onGroupAdded call.
        ApiManager.getInstance().getHttpClient().addPortfolioGroups(
                groupId,
                symbols,
                new HostBoundListener<JsonObject>(host) {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleGroupItems(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }

                    public void handleGroupItems(JsonObject response) {
                        // Expects the response to hold a data object with an items array; with no
                        // data key, the server's error_description is shown if present, and with
                        // neither key nothing happens.
                        if (response.has("data")) {
                            JsonObject data = response.get("data").getAsJsonObject();
                            JsonElement eItems = data.get("items");

                            // Items that are missing, JSON null or an empty object are skipped,
                            // because getAsJsonArray throws IllegalStateException on an object.
                            if (eItems != null && !eItems.isJsonNull() && !TextUtils.equals(eItems.toString(), "{}")) {
                                JsonArray items = eItems.getAsJsonArray();
                                for (int i = 0; i < items.size(); i++) {
                                    // Each array element is turned back into text and parsed by
                                    // the shared Gson into a Portfolio, and every resulting group
                                    // is marked deletable.
                                    Portfolio item = GsonHolder.provider.getGson().fromJson(items.get(i).toString(), Portfolio.class);
                                    com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo bi = new com.sollenex.android.stockmodule.model.manageportfolio.BaseGroupInfo();
                                    bi.mId = item.getId();
                                    bi.mName = item.getName();
                                    bi.mOrderId = item.getOrderId();
                                    bi.mIsDelete = true;
                                    bi.symbolCount = item.getSymbolCount();
                                    view.onGroupAdded(bi);
                                }
                            }
                        } else if (response.has("error_description")) {
                            ToastUtils.showError(response.get("error_description").getAsString());
                        }
                    }
                });
    }


    public void createGroup(String name) {
        ApiManager.getInstance().getHttpClient().createFriendshipGroup(name, new HostBoundListener<FriendshipGroup>(host) {
            @Override
            public void onResponse(FriendshipGroup response) {
                handleCreateResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            // The created group is marked deletable, and the view is told before the tracking
            // event is reported.
            public void handleCreateResult(FriendshipGroup response) {
                BaseGroupInfo bi = new BaseGroupInfo();
                bi.mId = response.getId();
                bi.mName = response.getName();
                bi.mOrderId = response.getOrderId();
                bi.mIsDelete =true;
                view.onGroupAdded(bi);
                EventFacade.report(new TrackEvent(1304, 1));
            }
        });
    }

    public void updateGroup(final BaseGroupInfo info,final String name,int type) {
        // Uses the portfolio endpoint with the given type, whereas renameGroup uses the
        // friendship-group endpoint.
        ApiManager.getInstance().getHttpClient().updatePortfolio(info.mId,name, type, new HostBoundListener<ResultBean>(host) {
            @Override
            public void onResponse(ResultBean response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            public void handleResult(ResultBean response) {
                // Only on success is the new name written into the caller's info object, in place,
                // before onGroupRenamed receives that same object; a failure leaves the old name
                // and shows the server's error description.
                if (response.isData()) {
                    info.mName = name;
                    view.onGroupRenamed(info);
                } else {
                    ToastUtils.showError(response.getError_description());
                }
            }
        });
    }


    public void renameGroup(final BaseGroupInfo info, final String name) {
        ApiManager.getInstance().getHttpClient().renameFriendshipGroup(info.mId, name, new HostBoundListener<RequestResult2>(host) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            public void handleResult(RequestResult2 response) {
                // Same flow as updateGroup, but success is read from isSuccess and the failure
                // text from getErrorMessage.
                if (response.isSuccess()) {
                    info.mName = name;
                    view.onGroupRenamed(info);
                } else {
                    ToastUtils.showError(response.getErrorMessage());
                }
            }
        });
    }

    public void hideGroup(final BaseGroupInfo info) {
        // Hiding goes through the portfolio endpoint while deleteGroup uses the friendship-group
        // endpoint; on success both pass the same info object to onGroupRemoved.
        ApiManager.getInstance().getHttpClient().hidePortfolio(info.mId, new HostBoundListener<ResultBean>(host) {
            @Override
            public void onResponse(ResultBean response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            public void handleResult(ResultBean response) {
                if (response.isData()) {
                    view.onGroupRemoved(info);
                } else {
                    ToastUtils.showError(response.getError_description());
                }
            }
        });
    }

    public void deleteGroup(final BaseGroupInfo info) {
        ApiManager.getInstance().getHttpClient().deleteFriendshipGroup(info.mId, new HostBoundListener<RequestResult2>(host) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            public void handleResult(RequestResult2 response) {
                // On success the view is told first and the tracking event is reported after it; a
                // failure only shows the error message.
                if (response.isSuccess()) {
                    view.onGroupRemoved(info);
                    EventFacade.report(new TrackEvent(1304, 3));
                } else {
                    ToastUtils.showError(response.getErrorMessage());
                }
            }
        });
    }

    public void moveStocks(long[] ids, int newItemGroupId) {
        ApiManager.getInstance().getHttpClient().moveStocks(ids, newItemGroupId, new HostBoundListener<ResultBean>(host) {
            @Override
            public void onResponse(ResultBean response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                // onStocksMoved runs on failure as well as on success, after the toast, so the
                // view gets its callback either way.
                view.onStocksMoved();
            }

            // The response body is not inspected; any response counts as done.
            public void handleResult(ResultBean response) {
                view.onStocksMoved();
            }
        });
    }

    public void reorderStocks(long[] ids, int[] orderIds) {
        ApiManager.getInstance().getHttpClient().reorderStocks(ids, orderIds, new HostBoundListener<RequestResult2>(host) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                // As in moveStocks, the view is called back on both error and response, and the
                // response content is ignored.
                view.onStocksMoved();
            }

            public void handleResult(RequestResult2 response) {
                view.onStocksMoved();
            }
        });
    }
}
