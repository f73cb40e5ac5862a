/*
 * Runs a three-step onboarding flow in one content container: choosing interest topics, then
 * suggested follows, then a closing hint. Each step is a fragment. After recreation the fragment
 * is looked up again by its tag, and otherwise it is created new. Listeners are reattached on
 * every onCreate. Finishing the topics step moves to suggested follows and may submit the chosen
 * topic ids; the server's answer is passed back to the follows fragment through onLoadResult. From
 * the follows step, the user can move on to the hint or back to topics. Every switch between steps
 * is skipped when the page is not active.
 */
package com.sollenex.android.common;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

public class UserGuideActivity extends AppBaseActivity {

    private FragmentManager fragmentManager;
    private InterestedTopicFragment interestedTopicFragment;
    private SuggestedFollowsFragment suggestedFollowsFragment;
    private UserGuideHintFragment hintFragment;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogManager.INSTANCE.debug("onCreate");
        super.onCreate(savedInstanceState);

        // Hides the action bar and makes the window background transparent, so only the layout's
        // own views are drawn.
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must be set before initStepFragments, which uses it to look fragments up by tag.
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_user_guide);

        backLayout = (LinearLayout) findViewById(R.id.ll_back);

        initStepFragments();
        // Only on first creation; after recreation the fragment manager restores the fragments
        // that were added and whether each was shown or hidden.
        if (savedInstanceState == null) {
            showInterestedTopics();
        }
    }

    /**
     * Ignores the animations passed in, so every call uses the same push-in and fade-out pair.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.push_right_in, R.anim.default_fade_out);
    }

    /**
     * Must run before any show method, because they all use the three fragment fields. Reusing
     * fragments found by tag keeps a restored activity from adding a second copy of a step.
     */
    private void initStepFragments() {
        interestedTopicFragment = (InterestedTopicFragment) fragmentManager.findFragmentByTag(Tag.InterestedTopic.tag);
        if (interestedTopicFragment == null) {
            interestedTopicFragment = new InterestedTopicFragment();
        }
        InterestedTopicFragment.InterestedTopicListener interestedTopicListener = new InterestedTopicFragment.InterestedTopicListener() {
            @Override
            public void onComplete(String topicIds, boolean checkedTopic) {
                // The follows step is shown at once; topics are submitted only when at least one
                // was checked, and the reply arrives later through createFollowCallback.
                showSuggestedFollows();

                if (checkedTopic) {
                    ApiManager.getInstance();
                    ApiManager.getHttpClient().submitInterestSubjects(topicIds, createFollowCallback());
                }
            }
        };
        interestedTopicFragment.setListener(interestedTopicListener);

        SuggestedFollowsFragment.SuggestedFollowsListener suggestedFollowsListener = new SuggestedFollowsFragment.SuggestedFollowsListener() {
            @Override
            public void onComplete(boolean isCallServer) {
                // Only when the fragment reports isCallServer does the back layout hide and the
                // hint appear.
                if (isCallServer) {
                    backLayout.setVisibility(View.GONE);
                    showHintFragment();
                }
            }

            @Override
            public void onPrevious(boolean isCallServer) {
                if (isCallServer){
                    showInterestedTopics();
                }
            }
        };

        suggestedFollowsFragment = (SuggestedFollowsFragment) fragmentManager.findFragmentByTag(Tag.SuggestedFollows.tag);
        if (suggestedFollowsFragment == null) {
            suggestedFollowsFragment = new SuggestedFollowsFragment();
        }
        suggestedFollowsFragment.setListener(suggestedFollowsListener);

        hintFragment = (UserGuideHintFragment) fragmentManager.findFragmentByTag(Tag.Hint.tag);
        if (hintFragment == null) {
            hintFragment = new UserGuideHintFragment();
        }
    }

    /**
     * Reports a success flag of true as onLoadResult(true, null) and a request error as
     * onLoadResult(false, error). A reply whose success flag is false is only logged, and the
     * follows fragment is not told.
     */
    private HostBoundListener<RequestResult2> createFollowCallback() {
        HostBoundListener<RequestResult2> callback = new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                suggestedFollowsFragment.onLoadResult(false, error);
            }

            public void handleResult(RequestResult2 result) {
                if (result.getSuccess()) {
                    LogManager.INSTANCE.debug("onResponse success");
                    suggestedFollowsFragment.onLoadResult(true, null);
                } else {
                    LogManager.INSTANCE.debug("onResponse error");
                }
            }
        };
        return callback;
    }


    /**
     * The fragment is added under its Tag string the first time, and that string is what lets
     * initStepFragments find it again after recreation; later calls only toggle visibility.
     */
    private void showInterestedTopics() {
        if(this.isPageActive()){
            LogManager.INSTANCE.info("showInterestedTopicFragment");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (!interestedTopicFragment.isAdded()) {
                transaction.add(R.id.ll_content, interestedTopicFragment, Tag.InterestedTopic.tag)
                        .hide(suggestedFollowsFragment).show(interestedTopicFragment).commit();
            } else {
                transaction.hide(suggestedFollowsFragment).show(interestedTopicFragment).commit();
            }
        }
    }

    private void showSuggestedFollows() {
        if(this.isPageActive()){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,R.anim.push_left_in, R.anim.push_right_out);
            if (!suggestedFollowsFragment.isAdded()) {
                transaction.add(R.id.ll_content, suggestedFollowsFragment, Tag.SuggestedFollows.tag)
                        .hide(interestedTopicFragment).show(suggestedFollowsFragment).commit();
            } else {
                transaction.hide(interestedTopicFragment).hide(suggestedFollowsFragment).show(suggestedFollowsFragment).commit();
            }
        }
    }

    /**
     * Hides both earlier steps; the hint is the last step, reached only from the follows listener.
     */
    private void showHintFragment() {
        if(this.isPageActive()){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.default_fade_out);
            if (!hintFragment.isAdded()) {
                transaction.add(R.id.ll_content, hintFragment, Tag.Hint.tag)
                        .hide(interestedTopicFragment).hide(suggestedFollowsFragment).show(hintFragment).commit();
            } else {
                transaction.hide(interestedTopicFragment).hide(suggestedFollowsFragment).show(hintFragment).commit();
            }
        }
    }

    /**
     * Each tag string is used both when adding a fragment and in findFragmentByTag, so changing
     * one value breaks finding that fragment after recreation.
     */
    private enum Tag {
        InterestedTopic("InterestedTopic"),
        SuggestedFollows("SuggestedFollows"),
        Hint("Hint");

        String tag;

        Tag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Swipe-back is turned off, so users leave this flow only through the steps.
     */
    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }
}
