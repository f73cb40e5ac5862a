/*
 * Binds a PopWindowHolder to the views inside a popup content view. The constructor does all the
 * work at once: it looks up each of the five clickable items as a required view, casts two of them
 * to TextView and stores them on the holder, and gives every item a debouncing click listener that
 * calls the matching holder method. unbind may then run once. It clears the holder's fields,
 * removes every listener and drops the kept view references.
 */
package com.sollenex.android.publictimeline.core;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class PublicTimelineFragmentV2$PopWindowHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. unbind sets it to null and treats null as the sign that the bindings
     * are already cleared.
     */
    private PublicTimelineFragmentV2.PopWindowHolder target;

    /**
     * Each item view is kept only so unbind can detach its click listener later.
     */
    private View viewItemSwitchMode;

    private View viewItemAddFriend;

    private View viewItemPostStatus;

    private View viewItemAddStock;

    private View viewItemCreateCube;

    @UiThread
    public PublicTimelineFragmentV2$PopWindowHolder_ViewBinding(PublicTimelineFragmentV2.PopWindowHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error that quotes this description when the id is absent
        // from source, so every item must exist in the layout.
        view = Utils.findRequiredView(source, R.id.item_switch_mode, "field 'itemSwitchNightMode' and method 'onSwitchMode'");
        target.itemSwitchNightMode = Utils.castView(view, R.id.item_switch_mode, "field 'itemSwitchNightMode'", TextView.class);
        viewItemSwitchMode = view;
        // A Butter Knife debouncing listener drops clicks that arrive in quick succession, so a
        // double tap runs the holder method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSwitchMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_add_friend, "field 'itemAddFriend' and method 'addFriendClick'");
        target.itemAddFriend = Utils.castView(view, R.id.item_add_friend, "field 'itemAddFriend'", TextView.class);
        viewItemAddFriend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addFriendClick();
            }
        });
        // The post-status, add-stock and create-cube items get only a click handler; the holder
        // has no field for them.
        view = Utils.findRequiredView(source, R.id.item_post_status, "method 'onPostStatus'");
        viewItemPostStatus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPostStatus();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_add_stock, "method 'onAddStock'");
        viewItemAddStock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddStock();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_create_cube, "method 'onCreateCube'");
        viewItemCreateCube = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreateCube();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PublicTimelineFragmentV2.PopWindowHolder target = this.target;
        // A second unbind call throws here instead of dereferencing the views that were nulled on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the two fields assigned in the constructor are cleared on the holder.
        target.itemSwitchNightMode = null;
        target.itemAddFriend = null;

        // Removing each listener drops the anonymous listener's reference to the holder before the
        // view reference itself is dropped.
        viewItemSwitchMode.setOnClickListener(null);
        viewItemSwitchMode = null;
        viewItemAddFriend.setOnClickListener(null);
        viewItemAddFriend = null;
        viewItemPostStatus.setOnClickListener(null);
        viewItemPostStatus = null;
        viewItemAddStock.setOnClickListener(null);
        viewItemAddStock = null;
        viewItemCreateCube.setOnClickListener(null);
        viewItemCreateCube = null;
    }
}
