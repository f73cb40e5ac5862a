package com.sollenex.android.message;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.community.model.IMGroup;

import java.util.List;

/**
 * What the group profile does with a group: lists its member names, opens its talk.
 */
public class GroupHelper {

    /** Replaces the members view's children with one line per member name. */
    public static void fillMembers(List<String> names, ViewGroup membersView) {
        membersView.removeAllViews();
        for (String name : names) {
            TextView nameView = new TextView(membersView.getContext());
            nameView.setText(name);
            membersView.addView(nameView);
        }
    }

    /** Opens the chat of the group, found by id as ChatActivity's extras name it. */
    public static void openGroupTalk(Context context, IMGroup group) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_talk_id", group.getId());
        intent.putExtra("extra_talk_is_group", true);
        context.startActivity(intent);
    }
}
