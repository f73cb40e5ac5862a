/*
 * Connects PostMenuActivity's annotated fields and click handlers to views inside a given root
 * view, in the form ButterKnife generates for its bind call. The constructor looks up each id,
 * failing if one is missing or has the wrong type. It stores the views into the activity's fields
 * and attaches debounced listeners so taps on the background and the close button call
 * startOutAnimation. unbind reverses all of this once, clearing fields and listeners so the views
 * no longer refer to the activity.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PostMenuActivity_ViewBinding implements Unbinder {
    private PostMenuActivity target;

    /**
     * Kept only so unbind can detach the listener, since the background and close listeners both
     * reference the activity.
     */
    private View backgroundClickView;

    private View closeClickView;

    @UiThread
    public PostMenuActivity_ViewBinding(final PostMenuActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.background, "field 'backgroundView' and method 'startOutAnimation'");
        target.backgroundView = view;
        backgroundClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.startOutAnimation();
            }
        });
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", RelativeLayout.class);
        target.postStatusView = Utils.findRequiredViewAsType(source, R.id.tv_post, "field 'postStatusView'", TextView.class);
        target.askView = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'askView'", TextView.class);
        target.postArticleView = Utils.findRequiredViewAsType(source, R.id.tv_article, "field 'postArticleView'", TextView.class);
        target.offerRewardView = Utils.findRequiredViewAsType(source, R.id.tv_offer_reward, "field 'offerRewardView'", TextView.class);
        target.bonusView = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'bonusView'", TextView.class);
        // The close button has no field in the activity, so only its listener is set and
        // remembered.
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'startOutAnimation'");
        closeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.startOutAnimation();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PostMenuActivity target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be
        // released exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.backgroundView = null;
        target.rootView = null;
        target.postStatusView = null;
        target.askView = null;
        target.postArticleView = null;
        target.offerRewardView = null;
        target.bonusView = null;

        backgroundClickView.setOnClickListener(null);
        backgroundClickView = null;
        closeClickView.setOnClickListener(null);
        closeClickView = null;
    }
}
