/*
 * Feeds a recommendation screen with two independent lists: recommended user groups and
 * recommended industries. start sends both requests at once, and each result reaches its own view
 * method in whatever order it arrives. Failures are logged and toasted, and the view receives
 * nothing for that list. The view is cast to Liveness for both listeners.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.community.profile.IndustryCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter implements IndustryCallbacks.IndustryBaseCallback {

    private IndustryCallbacks.IndustryCallback view;


    public RecommendPresenter(IndustryCallbacks.IndustryCallback view){
        this.view = view;
    }

    public void loadRecommendUsers() {

        ApiManager.getInstance();
        // Groups arrive as a raw JsonObject and are converted here rather than by the client.
        ApiManager.getHttpClient().fetchRecommendUsers( new HostBoundListener<JsonObject>((Liveness)view) {
            @Override
            public void onResponse(JsonObject response) {
                handleRecommendUsers(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.d("onErrorResponse error = " + error);
                ToastUtils.showError(error);
            }

            public void handleRecommendUsers(JsonObject response){
                LogManager.instance.d("getRecommendUser response = " + response);

                // A null response or one without a groups member ends quietly, leaving the view
                // untouched.
                if (response == null || !response.has("groups")) {
                    return;
                }

                JsonArray groupArray = response.getAsJsonArray("groups");
                // Uses the shared Gson instance from GsonHolder.
                Gson gs = GsonHolder.GsonProvider.getGson();
                // The anonymous TypeToken subclass keeps the generic List<RecommendUserGroup> type
                // that a plain class literal would lose to erasure, so Gson builds
                // RecommendUserGroup elements.
                Type type = new TypeToken<List<RecommendUserGroup>>() {
                }.getType();
                List<RecommendUserGroup> userGroup;
                userGroup = gs.fromJson(groupArray, type);
                LogManager.instance.d("getRecommendUser userGroup = " + userGroup);
                // The converted list is passed as it is, including when it is empty.
                view.showRecommendGroups(userGroup);

            }
        });
    }

    public void loadRecommendIndustries() {
        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchRecommendIndustries(new HostBoundListener<ArrayList<IndustryOfUser>>((Liveness)view) {
            @Override
            public void onResponse(ArrayList<IndustryOfUser> response) {
                handleIndustries(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.d("getRecommendIndustry onErrorResponse error = " + error);
                ToastUtils.showError(error);
            }

            public void handleIndustries(ArrayList<IndustryOfUser> response){
                LogManager.instance.d("getRecommendIndustry onResponse response = " + response);
                // Industries need no conversion; the parsed list goes straight to the view.
                view.showIndustries(response);
            }
        });
    }



    @Override
    public void start() {
        // The two calls do not depend on each other.
        loadRecommendUsers();
        loadRecommendIndustries();
    }

    @Override
    public void destroy() {

    }

}
