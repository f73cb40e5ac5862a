package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat groups the user is in (the group talks kept, folded away or not), one name a row; the
 * group picked opens in ChatActivity. The older contacts page's group button opens it.
 */
public class GroupListActivity extends AppBaseActivity {

    private final List<Talk> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        List<Talk> talks = new ArrayList<>(TalkCache.getInstance().getTalks(false));
        talks.addAll(TalkCache.getInstance().getTalks(true));
        for (Talk talk : talks) {
            if (talk.isGroup()) {
                groups.add(talk);
                names.add(talk.getName() == null ? String.valueOf(talk.getId()) : talk.getName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("talk", groups.get(position));
            startActivity(intent);
        });
        setContentView(listView);
    }
}
