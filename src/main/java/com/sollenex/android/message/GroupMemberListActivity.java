/*
 * Shows the screen names of the members passed in the intent, one row each, with the group's name
 * as the title. Tapping a row opens UserProfileActivity with that member under "extra_user".
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of an IM group, as the group profile hands them over ("extra_member_list", the group
 * under "extra_group"); a member opens his profile.
 */
public class GroupMemberListActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<User> members = getIntent().getParcelableArrayListExtra("extra_member_list");
        IMGroup group = getIntent().getParcelableExtra("extra_group");
        // With no group extra, the title is left unchanged.
        if (group != null) {
            setTitle(group.getName());
        }
        List<String> names = new ArrayList<>();
        // Without the member extra the list stays empty, so the click handler never reads the null
        // list.
        if (members != null) {
            for (User member : members) {
                // Names keep the members' order, so a row's position indexes the same member.
                names.add(member.getScreenName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("extra_user", members.get(position));
            startActivity(intent);
        });
        setContentView(list);
    }
}
