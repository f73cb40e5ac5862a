/*
 * Fills a grid with the followable topics fetched from the server and keeps the user's ticks in
 * the adapter, which the grid's taps, the Next button and the fetch callback all share. The
 * adapter has to exist before loadTopics runs, because the fetch's response is written into it.
 * Next reads the adapter's current ticks when tapped, so it can be pressed before the topics
 * arrive.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.adapter.InterestSubjectAdapter;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user guide's first step (UserGuideActivity): the topics the user may follow, in a grid to
 * tick. Next hands the ticked ids, comma-joined, to the listener together with whether any was
 * ticked; the guide moves on either way.
 */
public class InterestedTopicFragment extends AppBaseFragment {

    public interface InterestedTopicListener {
        void onComplete(String topicIds, boolean checkedTopic);
    }

    /**
     * Set by the hosting screen. While it is null, Next does nothing.
     */
    private InterestedTopicListener listener;
    private InterestSubjectAdapter adapter;

    public void setListener(InterestedTopicListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_subject, container, false);
        GridView gridView = view.findViewById(R.id.gird_subject);
        TextView nextView = view.findViewById(R.id.tv_next);
        adapter = new InterestSubjectAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ticks or unticks the topic at the tapped position; the adapter keeps the ticks.
                adapter.toggleSelected(position);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both values come from the adapter at the moment of the tap. With nothing
                    // ticked, the ids are "".
                    listener.onComplete(joinTopicIds(), adapter.hasSelectedSubject());
                }
            }
        });
        // Runs after the adapter is attached, so the response has a grid to fill.
        loadTopics();
        return view;
    }

    private void loadTopics() {
        ApiManager.getHttpClient().fetchInterestTopics(new HostBoundListener<ArrayList<InterestSubject>>(this) {
            @Override
            public void onResponse(ArrayList<InterestSubject> topics) {
                // Puts the fetched list into the adapter.
                adapter.setSubjects(topics);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On a failed fetch the grid stays as it was and only a toast explains why.
                ToastUtils.showError(error);
            }
        });
    }

    /** The ticked ids in grid order, e.g. "3,7"; none ticked gives "". */
    private String joinTopicIds() {
        StringBuilder ids = new StringBuilder();
        List<InterestSubject> selected = adapter.getSelectedSubjects();
        for (InterestSubject topic : selected) {
            // A comma goes before every id but the first: ids 3 and 7 give "3", then ",7", so
            // "3,7".
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(topic.getId());
        }
        return ids.toString();
    }
}
