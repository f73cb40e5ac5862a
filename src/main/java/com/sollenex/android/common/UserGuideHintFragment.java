/*
 * Shows a user-guide hint screen whose start button closes the hosting activity.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.temp.AppBaseFragment;

public class UserGuideHintFragment extends AppBaseFragment implements View.OnClickListener {
    private View rootView;
    TextView startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance. Later calls return it without
        // reinflating or binding the click listener again.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.activity_user_guide_hint, container, false);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        startButton = (TextView) rootView.findViewById(R.id.tv_start);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.tv_start) {
            // getActivity returns null once the fragment is detached, and a click then does
            // nothing.
            if (getActivity() != null)
                getActivity().finish();
        }
    }
}
