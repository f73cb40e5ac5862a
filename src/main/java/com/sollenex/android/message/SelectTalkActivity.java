/*
 * Builds a one-line list of the unfolded talks except the excluded id. Talks and names are kept in
 * parallel lists, so a row's position indexes its talk. A tap opens that talk's chat with the
 * forwarded message and finishes this picker.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwarding a chat message: lists the recent talks but the one it came from
 * (extra_exclude_talk_id); the talk picked opens in ChatActivity with the message (extra_message)
 * to send there.
 */
public class SelectTalkActivity extends AppBaseActivity {

    private final List<Talk> talks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is 0, so only talks with id 0 are left out.
        long excludeId = getIntent().getLongExtra("extra_exclude_talk_id", 0);
        List<String> names = new ArrayList<>();
        for (Talk talk : TalkCache.getInstance().getTalks(false)) {
            if (talk.getId() != excludeId) {
                talks.add(talk);
                // A talk without a name shows an empty row.
                names.add(talk.getName() == null ? "" : talk.getName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("talk", talks.get(position));
            // The message is copied from this activity's own intent; if that intent has none, the
            // extra is null.
            intent.putExtra("extra_message", (Parcelable) getIntent().getParcelableExtra("extra_message"));
            startActivity(intent);
            // Finishing here means that pressing back from the chat skips this picker.
            finish();
        });
        setContentView(listView);
    }
}
