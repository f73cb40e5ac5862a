/*
 * Drives a user profile screen: it resolves the profile owner by id, screen name or domain, then
 * starts parallel requests for funds, portfolios, qualification status, editability, shared
 * follows and live state, and pushes each result into the view. The view passed in is also the
 * hosting activity, and every request callback and observeActivity call is given that activity.
 * The User held in a field is shared mutable state. Follow and block actions flip its flags
 * locally after a successful response, then broadcast the change and write the user to the cache.
 * loadUser replaces that field, and the detail loads it triggers read the refreshed id.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.PinyinUtil;
import com.sollenex.android.base.util.RatingPrompt;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.community.home.event.FollowUserEvent;
import com.sollenex.android.community.model.AnchorLiveState;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserProfileCommonAttention;
import com.sollenex.android.community.profile.ProfileCallbacks;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import rx.Observable;
import rx.Subscriber;

public class UserProfilePresenter implements ProfileCallbacks.ProfileBaseCallback {
    /**
     * Replaced as a whole after each successful fetch; follow and block handlers change this same
     * instance, so the cache and the broadcasts see the flipped flags.
     */
    private User user;
    private ProfileCallbacks.ProfileCallback view;
    /**
     * The same object as view, cast in the constructor; used as the context for dialogs, toasts
     * and broadcasts and passed to every ObservableCallback.
     */
    private AppBaseActivity activity;

    /**
     * view must be an AppBaseActivity; any other implementation fails with ClassCastException at
     * construction.
     */
    public UserProfilePresenter(@NonNull ProfileCallbacks.ProfileCallback view, User user, String str) {
        this.user = user;
        this.view = view;
        activity = (AppBaseActivity) view;
    }

    /**
     * Loads the profile owner and reports a timing event. Duration is the milliseconds from this
     * call to onNext or onError; for example, a call started at 1000 and answered at 1350 records
     * "350".
     */
    public void loadUser() {
        long onStart = System.currentTimeMillis();
        final TrackEvent event = new TrackEvent(2700, 19);
        this.fetchUser().subscribe(new Subscriber() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                event.addProperty("result", "fail");
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - onStart));
                EventFacade.report(event);
                // One specific API error code, compared as a string, sends the view down its
                // more-click path instead of the generic refresh-and-toast handling.
                if (e instanceof SNBFApiError && "21702".equals(((SNBFApiError) e).getErrorCode())) {
                    view.onMoreClick();
                } else {
                    view.onRefresh();
                    ToastUtils.showError(e, true);
                }

            }

            public void onNext(Object obj) {
                User loadedUser = (User) obj;
                event.addProperty("result", "success");
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - onStart));
                EventFacade.report(event);
                // The field is replaced before the follow-up loads because every later request in
                // this class reads this.user's id, and the initial user may carry only a screen
                // name or domain with an id of zero.
                user = loadedUser;
                // This call passes false, while refreshUser passes true, so the view can tell the
                // initial load from a refresh.
                view.setUserFollowed(loadedUser, false);
                loadProfileDetails();
                loadLiveState();
            }
        });
    }

    /**
     * Picks the lookup key: a non-zero id wins; with id 0, a non-empty screen name is used; only
     * when that is empty too does the lookup fall back to the domain.
     */
    private Observable<User> fetchUser() {
        ObservableCallback<User> observableCallback = new ObservableCallback<>(this.activity);
        long userId = this.user.getUserId();
        if (userId == 0L) {
            String screenName = user.getScreenName();
            if (!TextUtils.isEmpty(user.getScreenName())) {
                // 使用用户标识获取用户详情
                ApiManager.getHttpClient().getUserByScreenName(screenName, observableCallback);
            } else {
                ApiManager.getHttpClient().getUserByDomain(user.getDomain(), observableCallback);
            }
        } else {
            ApiManager.getHttpClient().getUser(userId, user.getTraceSource(), observableCallback);
        }

        return observableCallback.observeActivity(this.activity);
    }

    /**
     * Starts six requests whose results are combined by zip, plus two independent ones for
     * editability and common follows. The zip is subscribed before any of its requests is started,
     * and each source has its own callback, so results cannot be mixed up.
     */
    private void loadProfileDetails() {

        ObservableCallback privateFundsCallback = new ObservableCallback<ArrayList<SimplePrivateFund>>(this.activity);
        ObservableCallback mutualFundsCallback = new ObservableCallback<ArrayList<MutualFundInfo>>(this.activity);
        ObservableCallback cubesCallback = new ObservableCallback<ArrayList<Cube>>(this.activity);
        ObservableCallback fundCubesCallback = new ObservableCallback<JsonElement>(this.activity);
        ObservableCallback qualificationCallback = new ObservableCallback<JsonObject>(this.activity);
        ObservableCallback userCubesCallback = new ObservableCallback<ArrayList<Cube>>(this.activity);

        // onErrorReturn gives every source a fallback, so a failed request yields an empty value
        // instead of failing the whole zip; zip then emits once all six have produced a value.
        Observable zip = Observable.zip(privateFundsCallback.observe().onErrorReturn(throwable -> {
            return new ArrayList();
        }), mutualFundsCallback.observe().onErrorReturn(throwable -> {
            return new ArrayList();
        }), cubesCallback.observe().onErrorReturn(throwable -> {
            return new ArrayList();
        }), fundCubesCallback.observe().onErrorReturn(throwable -> {
            // This fallback element is neither an object nor an array, so parseFundCubes turns it
            // into an empty list.
            return new JsonElement() {
                public JsonElement deepCopy() {
                    return null;
                }
            };
        }), qualificationCallback.observe().onErrorReturn(throwable -> {
            return new JsonObject();
        }), userCubesCallback.observe().onErrorReturn(throwable -> {
            return new ArrayList();
        }), (privateFunds, mutualFunds, cubes, fundCubes, qualification, userCubes) -> {
            return handleProfileData((ArrayList) privateFunds, (ArrayList) mutualFunds, (ArrayList) cubes,
                    (JsonElement) fundCubes, (JsonObject) qualification, (ArrayList) userCubes);
        });

        // Rendering happens inside handleProfileData, so the emitted value is ignored. The error
        // branch is reached only when the combining step throws, because every source already
        // recovers from its own error.
        zip.subscribe(result -> {
        }, throwable -> {
            ToastUtils.showError((Throwable) throwable);
        });

        ApiManager.getHttpClient().getPrivateFunds(this.user.getUserId(), privateFundsCallback);
        ApiManager.getHttpClient().getMutualFunds(this.user.getUserId(), mutualFundsCallback);
        ApiManager.getHttpClient().getCubes(2L, this.user.getUserId(), 1, 1, cubesCallback);

        // Fund cube cards come from the separate fund API: the URL is built from a path containing
        // the user id and is sent with that API's headers through the generic request method.
        String cardUrl = FundApi.buildUrl(String.format("/plan/xq/card/%s", this.user.getUserId()));
        Map<String, String> headers = FundApi.getHeaders();
        ApiManager.getHttpClient().request(cardUrl, "get", null, headers, fundCubesCallback);

        ApiManager.getHttpClient().getQualifiedInvestorStatus(qualificationCallback);

        ApiManager.getHttpClient().getUserCubes(this.user.getUserId(), userCubesCallback);

        // The status map is keyed by user id as a string, so for id 42 the key "42" is looked up;
        // a missing key leaves the view's editable state untouched.
        fetchAttentionMap().subscribe(new DefaultSubscriber<JsonObject>() {
            public void onNext(JsonObject result) {
                if (result.has(String.valueOf(user.getUserId()))) {
                    boolean editable = result.get(String.valueOf(user.getUserId())).getAsBoolean();
                    view.setEditable(editable);
                }

            }
        });

        fetchCommonAttention().subscribe(new DefaultSubscriber<UserProfileCommonAttention>() {
            public void onNext(UserProfileCommonAttention attention) {
                if (attention != null) {
                    view.showCommonAttention(attention);
                }

            }
        });
    }

    /**
     * 合并处理
     */
    private Object handleProfileData(ArrayList<SimplePrivateFund> privateFunds, ArrayList<MutualFundInfo> mutualFunds, ArrayList<Cube> cubes,
                                     JsonElement fundCubeJson, JsonObject qualification, ArrayList<Cube> userCubes) {
        // Renders once right away with the raw lists. Then, if any symbols exist, it asks which
        // ones are in the portfolio list and renders again with following flags set. The method
        // always returns null, which the zip subscriber ignores.
        ArrayList qualifiedFunds = this.applyQualifiedInvestor(privateFunds, qualification);
        this.view.showFundSummary(qualifiedFunds, mutualFunds, cubes, this.parseFundCubes(fundCubeJson), userCubes);
        // 收集需要查询关注状态的标的
        ArrayList symbols = new ArrayList();
        // 获取组合标的
        if (userCubes != null && userCubes.size() > 0) {
            // Symbols are collected only from userCubes; the cubes list from getCubes is shown but
            // not checked for following state.
            Iterator cubeIterator = userCubes.iterator();

            while (cubeIterator.hasNext()) {
                Cube cube = (Cube) cubeIterator.next();
                if (cube != null && !TextUtils.isEmpty(cube.getSymbol())) {
                    symbols.add(cube.getSymbol());
                }
            }
        }
        // 获取公募组合标的
        if (mutualFunds != null && mutualFunds.size() > 0) {
            // Mutual funds contribute their plan code, which is matched later against the same
            // response map as the cube symbols.
            Iterator fundIterator = mutualFunds.iterator();

            while (fundIterator.hasNext()) {
                MutualFundInfo info = (MutualFundInfo) fundIterator.next();
                if (info != null && !TextUtils.isEmpty(info.getPlanCode())) {
                    symbols.add(info.getPlanCode());
                }
            }
        }

        // With nothing to check, the first render stands and no request is sent.
        if (symbols.size() <= 0) {
            return null;
        }

        // Symbols are sent as one comma-joined string; for example, cube A and plan P become
        // "A,P". An error response is ignored, which leaves the first render in place.
        StockModuleManager.getInstance().getBasicApi().checkStocksInPortfolioList(TextFormatter.join(symbols, ","), new ResponseListener() {
            public void onResponse(Object obj) {
                HashMap followingMap = (HashMap) obj;
                // A null or empty map skips the second render.
                if (followingMap != null && followingMap.size() > 0) {
                    applyFollowingStates(userCubes, mutualFunds, followingMap);
                    view.showFundSummary(qualifiedFunds, mutualFunds, cubes, parseFundCubes(fundCubeJson), userCubes);
                }

            }

            public void onErrorResponse(SNBFClientException e) {
            }
        });
        return null;
    }

    /**
     * For each map entry, scans both lists and sets following on every item whose symbol or plan
     * code equals the key, so duplicate items all get the same value. The cost is entries times
     * items, and map values must be Boolean for the cast.
     */
    private void applyFollowingStates(ArrayList<Cube> cubes, ArrayList<MutualFundInfo> mutualFunds, HashMap<String, Object> followingMap) {
        if (followingMap != null && followingMap.size() > 0) {
            Iterator entryIterator = followingMap.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Entry entry = (Entry) entryIterator.next();
                String key = (String) entry.getKey();
                Boolean following = (Boolean) entry.getValue();
                if (cubes != null && cubes.size() > 0) {
                    Iterator cubeIterator = cubes.iterator();

                    while (cubeIterator.hasNext()) {
                        Cube cube = (Cube) cubeIterator.next();
                        if (TextUtils.equals(cube.getSymbol(), key)) {
                            cube.setFollowing(following);
                        }
                    }
                }

                if (mutualFunds != null && mutualFunds.size() > 0) {
                    Iterator fundIterator = mutualFunds.iterator();

                    while (fundIterator.hasNext()) {
                        MutualFundInfo info = (MutualFundInfo) fundIterator.next();
                        if (TextUtils.equals(info.getPlanCode(), key)) {
                            info.setFollowing(following);
                        }
                    }
                }
            }

        }
    }

    /**
     * Accepts either {"data":{"items":[...]}} or {"items":[...]}, unwrapping each layer only if it
     * is present. For example, {"data":{"items":[a,b]}} gives two SimpleFundCube entries, while an
     * object with no items array yields an empty list because element stays the object.
     */
    private ArrayList<SimpleFundCube> parseFundCubes(JsonElement element) {
        if (!element.isJsonObject()) {
            return new ArrayList<>();
        }
        JsonObject jsonObject = element.getAsJsonObject();
        if (!JsonFieldReader.isAbsent(jsonObject, "data")) {
            // When present, data must be an object, since getAsJsonObject throws otherwise.
            jsonObject = jsonObject.get("data").getAsJsonObject();
        }

        if (!JsonFieldReader.isAbsent(jsonObject, "items")) {
            element = jsonObject.get("items");
        }

        ArrayList fundCubes = new ArrayList();
        int i;
        if (element instanceof JsonArray) {
            for (i = 0; i < ((JsonArray) element).size(); ++i) {
                // Each array entry is cast to JsonObject, so entries are expected to be objects.
                fundCubes.add(SimpleFundCube.getSimpleFundCombine((JsonObject) ((JsonArray) element).get(i)));
            }
        }

        return fundCubes;
    }

    /**
     * Null or empty input yields a new empty list. When confirmed is present, its value is saved
     * as the private-fund certification preference and copied onto every fund. When it is absent,
     * as in the empty fallback object, the funds are returned unchanged.
     */
    private ArrayList<SimplePrivateFund> applyQualifiedInvestor(ArrayList<SimplePrivateFund> funds, JsonObject qualification) {
        if (funds != null && funds.size() != 0) {
            if (!JsonFieldReader.isAbsent(qualification, "confirmed")) {
                boolean confirmed = qualification.get("confirmed").getAsBoolean();
                StockPreferences.setPrivateFundCertified(AppEngine.getInstance().getContext(), confirmed);
                Iterator fundIterator = funds.iterator();

                while (fundIterator.hasNext()) {
                    SimplePrivateFund fund = (SimplePrivateFund) fundIterator.next();
                    fund.setQualifiedInvestor(confirmed);
                }
            }

            return funds;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Returns the editability status map for the current user id, tied to the activity.
     */
    private Observable<JsonObject> fetchAttentionMap() {
        ObservableCallback<JsonObject> observableCallback = new ObservableCallback<>(this.activity);
        ApiManager.getHttpClient().getUserStatusMap(this.user.getUserId(), observableCallback);
        return observableCallback.observeActivity(this.activity);
    }

    /**
     * Returns the follows shared with the current user id; onNext in loadProfileDetails skips a
     * null result.
     */
    private Observable<UserProfileCommonAttention> fetchCommonAttention() {
        ObservableCallback<UserProfileCommonAttention> observableCallback = new ObservableCallback<>(this.activity);
        ApiManager.getHttpClient().getCommonAttention(this.user.getUserId(), observableCallback);
        return observableCallback.observeActivity(this.activity);
    }

    @Override
    public void start() {
        // The live state is loaded once the user has been reloaded, so it uses the id from the
        // reloaded user.
        loadUser();
    }

    /**
     * Unfollowing needs confirmation, so that request is sent only from the dialog's positive
     * button, while a follow is sent at once. Either way, the same callback carries the result to
     * the subscriber below.
     */
    public void follow(String position, String fromStatusId, String fromStatusSource, String sourceSymbol, String queryId, boolean showGroupSelector) {
        final ObservableCallback<RequestResult2> observableCallback = new ObservableCallback<>(this.activity);
        if (this.user.isFollowing()) {
            (new MaterialDialog.Builder(this.activity)).content(R.string.confirm_cancel_attention_people).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive((dialog, action) -> {
                unfollowUser(observableCallback, dialog, action);
            }).show();
        } else {
            ApiManager.getHttpClient().followUser(this.user.getUserId(), observableCallback);
        }

        // The event type reflects the state before the toggle, using 13 when currently following
        // and 11 otherwise; the source symbol and query id are recorded only for a follow.
        TrackEvent event = new TrackEvent(2700, this.user.isFollowing() ? 13 : 11);
        event.addProperty("uid", String.valueOf(this.user.getUserId()));
        event.addProperty("position", position);
        event.addProperty("from_status_id", fromStatusId);
        event.addProperty("from_status_source", fromStatusSource);
        if (!this.user.isFollowing()) {
            event.addProperty("source_symbol", sourceSymbol);
            event.addProperty("query_id", queryId);
        }

        observableCallback.observeActivity(this.activity).subscribe(new Subscriber<RequestResult2>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                DialogHelper.showErrorDialog(e, activity);
                event.addProperty("result", "error");
                EventFacade.report(event);
            }

            public void onNext(RequestResult2 result) {
                // A reply can arrive normally yet report failure; that path shows the server
                // message and reports an error without changing the user.
                if (!result.getSuccess()) {
                    DialogHelper.showMessageDialog(result.getMessage(), activity);
                    event.addProperty("result", "error");
                    EventFacade.report(event);
                } else {
                    boolean showDialog;
                    // This check runs before the toggle, so !isFollowing means this response
                    // completed a follow. A set attentionFollowed flag suppresses the group dialog
                    // once and is then cleared, so the next follow shows it again.
                    if (!user.isFollowing() && showGroupSelector) {
                        showDialog = true;
                        if (CommentRewardHelper.attentionFollowed) {
                            showDialog = false;
                            CommentRewardHelper.attentionFollowed = false;
                        }

                        if (showDialog) {
                            GroupDialogHelper.showFriendshipGroupDialog(activity, user.getUserId(), true, false);
                        }
                    }

                    // The state is flipped locally rather than fetched again; every step after
                    // this reads the new value.
                    user.setFollowing(!user.isFollowing());
                    if (user.isFollowing()) {
                        RatingPrompt.maybeShowRatingPrompt(activity);
                    }

                    // Two channels announce the change: a local broadcast carrying the whole user,
                    // and an EventBus event with the new state and the id.
                    Intent intent = new Intent("intent_action_follow_status_update");
                    intent.putExtra("extra_user", user);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    EventBus.getDefault().post(new FollowUserEvent(user.isFollowing(), user.getUserId()));
                    if (user.isFollowing()) {
                        SNBNoticeManager.INSTANCE.showToast(activity, 3, R.string.follow_success);
                    } else {
                        SNBNoticeManager.INSTANCE.showToast(activity, 3, R.string.cancel_follow_success);
                    }

                    view.showEmptyState();
                    // Pinyin initials are filled in only when they are missing and a source string
                    // exists, before the user is written to the cache.
                    if (user.getPinyinRemark() == null && user.getRemark() != null) {
                        user.setPinyinRemark(PinyinUtil.getPinyinInitials(user.getRemark()));
                    }

                    if (user.getPinyinScreenName() == null && user.getScreenName() != null) {
                        user.setPinyinScreenName(PinyinUtil.getPinyinInitials(user.getScreenName()));
                    }

                    UserCacheManager.getInstance().saveUser(user);
                    // A mutual follow, where both directions are set, also sends a global
                    // broadcast for the friends list.
                    if (user.isFollowing() && user.isFollowMe()) {
                        activity.sendBroadcast(new Intent("intent_action_update_friends"));
                    }

                    event.addProperty("result", "success");
                    EventFacade.report(event);
                }
            }
        });
    }

    /**
     * Sends the unfollow for the current id on the callback created in follow, so the subscriber
     * there receives the result.
     */
    private void unfollowUser(ObservableCallback<RequestResult2> observableCallback, MaterialDialog dialog, DialogAction action) {
        ApiManager.getHttpClient().unfollowUser(this.user.getUserId(), observableCallback);
    }

    /**
     * Overload that always allows the group selector after a follow.
     */
    public void follow(String position, String fromStatusId, String fromStatusSource, String sourceSymbol, String queryId) {
        follow(position, fromStatusId, fromStatusSource, sourceSymbol, queryId, true);
    }

    /**
     * Works like follow in reverse: unblocking is sent at once, while blocking waits for
     * confirmation in a dialog.
     */
    public void toggleBlock() {
        final ObservableCallback<RequestResult2> observableCallback = new ObservableCallback<>(this.activity);
        if (user.isBlocking()) {
            ApiManager.getHttpClient().unblockUser(this.user.getUserId(), observableCallback);
        } else {
            (new MaterialDialog.Builder(this.activity)).content(R.string.confirm_block).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive((dialog, action) -> {
                blockUser(observableCallback, dialog, action);
            }).show();
        }

        observableCallback.observeActivity(this.activity).subscribe(new Subscriber<RequestResult2>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                ToastUtils.showError(e);
            }

            public void onNext(RequestResult2 result) {
                if (!result.getSuccess()) {
                    ToastUtils.showToast(result.getMessage());
                    return;
                }
                // On success, blocking flips. Becoming blocked also clears both follow directions
                // and posts a FollowUserEvent with following false.
                user.setBlocking(!user.isBlocking());
                ToastUtils.showToast(activity.getString(R.string.operation_success));
                if (user.isBlocking()) {
                    user.setFollowing(false);
                    user.setFollowMe(false);
                    EventBus.getDefault().post(new FollowUserEvent(user.isFollowing(), user.getUserId()));
                }

                view.showEmptyState();
            }
        });
    }

    /**
     * Sends the block for the current id on the callback created in toggleBlock, whose subscriber
     * handles the result.
     */
    private void blockUser(ObservableCallback<RequestResult2> observableCallback, MaterialDialog dialog, DialogAction action) {
        ApiManager.getInstance();
        ApiManager.getHttpClient().blockUser(this.user.getUserId(), observableCallback);
    }

    /**
     * Fetches the user again using the same id, screen name or domain rule. Unlike loadUser, it
     * loads no details or live state and reports no timing, and errors are left to
     * DefaultSubscriber.
     */
    public void refreshUser() {
        this.fetchUser().subscribe(new DefaultSubscriber<User>() {
            public void onNext(User loadedUser) {
                user = loadedUser;
                view.setUserFollowed(user, true);
                view.showEmptyState();
            }
        });
    }

    /**
     * The view's loading flag takes the response's success field, defaulting to false when the
     * field is missing; an error also sets it to false and shows a toast.
     */
    public void loadVerifiedStatus() {
        final ObservableCallback<JsonObject> observableCallback = new ObservableCallback<>(this.activity);
        ApiManager.getHttpClient().getVerifiedStatus(this.user.getUserId(), observableCallback);
        observableCallback.observeActivity(this.activity).subscribe(new Subscriber<JsonObject>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                view.setLoading(false);
                ToastUtils.showError(e);
            }

            public void onNext(JsonObject result) {
                boolean success = JsonFieldReader.getBoolean(result, "success", false);
                view.setLoading(success);
            }
        });
    }

    /**
     * A null state is ignored and leaves the view unchanged; errors only show a toast.
     */
    public void loadLiveState() {
        final ObservableCallback<AnchorLiveState> observableCallback = new ObservableCallback<>(this.activity);
        ApiManager.getHttpClient().getAnchorLiveState(this.user.getUserId(), observableCallback);
        observableCallback.observeActivity(this.activity).subscribe(new Subscriber<AnchorLiveState>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                ToastUtils.showError(e);
            }

            public void onNext(AnchorLiveState state) {
                if (state != null) {
                    view.showLiveState(state);
                }

            }
        });
    }

    /**
     * Requests recommendations for the current user id, passing 10 along, and hands the list to
     * the view exactly as received.
     */
    public void loadRecommendUsers() {
        final ObservableCallback<ArrayList<RecommendUser>> observableCallback = new ObservableCallback<>(this.activity);
        ApiManager.getHttpClient().getRecommendUsers(this.user.getUserId(), 10, observableCallback);
        observableCallback.observeActivity(this.activity).subscribe(new Subscriber<ArrayList<RecommendUser>>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                ToastUtils.showError(e);
            }

            public void onNext(ArrayList<RecommendUser> users) {
                view.showRecommendUsers(users);
            }
        });
    }

    @Override
    public void destroy() {
    }
}
