package com.sollenex.fund.commonlib.manager.soter;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.tencent.soter.wrapper.wrap_net.ISoterNetCallback;
import com.tencent.soter.wrapper.wrap_net.IWrapGetChallengeStr;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;

public class SoterChallengeFetcher implements IWrapGetChallengeStr
{
    /**
     * Set by setCallback and read when the response arrives, so it must be set before execute or
     * the result is dropped.
     */
    ISoterNetCallback<GetChallengeResult> mNetCallback;

    @Override
    public void setRequest(@NonNull GetChallengeRequest parameterIn) {
        // The request carries nothing the server call uses, so it is ignored.
        prepareRequest(parameterIn);
    }

    /**
     * Nothing from the challenge request is needed for the server call.
     */
    public void prepareRequest(@NonNull GetChallengeRequest parameterIn) {

    }

    /**
     * Fetches a session token from the server and passes it on as the challenge string.
     * The callback receives a null result when the response has no session token.
     */
    @Override
    public void execute() {

        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // Assumes the subscriber delivers a JsonObject; any other type fails the cast.
                handleResponse((JsonObject) o);
            }

            public void handleResponse(JsonObject jObj) {
                if (mNetCallback != null && jObj != null && jObj.has("session_token")) {
                    // The server's session token itself becomes the challenge string.
                    GetChallengeResult challengeResult = new GetChallengeResult(jObj.get("session_token").getAsString());
                    mNetCallback.onNetEnd(challengeResult);
                } else if (mNetCallback != null) {
                    mNetCallback.onNetEnd(null);
                }
            }
        };
        FundHttpManager.getInstance().getSearchApi().requestSessionToken(httpSubscriber);
    }

    @Override
    public void setCallback(ISoterNetCallback<GetChallengeResult> callback) {
        this.mNetCallback = callback;
    }
}
