/*
 * Shows interest subjects taken from the host activity's intent extras in a selectable grid and
 * submits the chosen ids. Views are bound and listeners attached in onCreateView;
 * onActivityCreated then fills the adapter and disables next until a subject is selected. Tapping
 * next posts the comma-joined ids. Only a response whose success flag is true moves on through
 * NextStepListener.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.adapter.InterestSubjectAdapter;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.ArrayList;
import java.util.List;

public class InterestedSubjectFragment extends Fragment {

    interface NextStepListener {
        void nextStep();
    }

    @BindView(R.id.gird_subject)
    GridView subjectGridView;
    @BindView(R.id.tv_next)
    TextView tvNext;

    private InterestedSubjectFragment.NextStepListener nextStepListener;
    private InterestSubjectAdapter subjectAdapter;
    /**
     * Starts empty and is replaced by the list under "subject" when the activity's extras are
     * non-empty.
     */
    private List<InterestSubject> subjects = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_subject, container, false);
        ButterKnife.bind(this, view);
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
        // This runs after setupAdapter, so the button starts disabled whatever was loaded; only a
        // tap that selects a subject enables it.
        tvNext.setEnabled(false);
    }

    private void setupAdapter() {
        subjectAdapter = new InterestSubjectAdapter(getContext());
        subjectGridView.setAdapter(subjectAdapter);
        Bundle bundle = getActivity().getIntent().getExtras();
        // With no extras or an empty bundle, the adapter is never given subjects.
        if (bundle != null && !bundle.isEmpty()) {
            subjects = bundle.getParcelableArrayList("subject");
            subjectAdapter.setSubjects(subjects);
        }
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitSubjects();
            EventFacade.report(new TrackEvent(999, 2));
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            subjectAdapter.toggleSelected(position);
            // Next is enabled only while at least one subject is selected.
            tvNext.setEnabled(subjectAdapter.hasSelectedSubject());
            EventFacade.report(new TrackEvent(999, 3));
        }
    };

    private void bindListeners() {
        tvNext.setOnClickListener(nextClickListener);
        subjectGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Errors show a toast. A response with success false does nothing, so the user stays on this
     * screen and can tap next again.
     */
    private void submitSubjects() {
        ApiManager.getHttpClient().submitInterestSubjects(joinSubjectIds(), new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 result) {
                handleResult(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                Log.e("TAG", "AAA");
                ToastUtils.showError(e, true);
            }

            private void handleResult(RequestResult2 result) {
                if (result.getSuccess()) {
                    notifyNextStep();
                }
            }
        });
    }

    /**
     * Appends each selected id followed by a comma, then drops the last character. Example: ids 4
     * and 9 build "4,9," and return "4,9". With nothing selected the builder is empty and "" is
     * returned.
     */
    private String joinSubjectIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < subjectAdapter.getSelectedSubjects().size(); i++) {
            stringBuilder.append(subjectAdapter.getSelectedSubjects().get(i).getId());
            stringBuilder.append(",");
        }
        return stringBuilder.length() != 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
    }

    /**
     * Without a listener set, a successful submit has no visible effect.
     */
    private void notifyNextStep() {
        if (nextStepListener != null) {
            nextStepListener.nextStep();
        }
    }

    public void setNextStepListener(InterestedSubjectFragment.NextStepListener nextStepListener) {
        this.nextStepListener = nextStepListener;
    }

}
