package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.temp.AppBaseFragment;

/**
 * The talks folded away from the recent talks ("extra_collapsed_boolean" true) or the others: one
 * row a talk, its name with the unread count and the summary of its last message; a tap opens the
 * chat. Hosted by TalkListActivity, which hands it its intent's extras.
 */
public class TalkListFragment extends AppBaseFragment {

    private ArrayAdapter<Talk> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<Talk>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                Talk talk = getItem(position);
                String name = talk.getName() == null ? String.valueOf(talk.getId()) : talk.getName();
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        talk.getUnread() > 0 ? name + " (" + talk.getUnread() + ")" : name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(talk.getSummary());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("talk", adapter.getItem(position));
            startActivity(intent);
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean collapsed = getArguments() != null && getArguments().getBoolean("extra_collapsed_boolean");
        adapter.clear();
        adapter.addAll(TalkCache.getInstance().getTalks(collapsed));
    }
}
