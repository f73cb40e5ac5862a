/*
 * Shows a single page with a title, a message and an icon picked from an integer type, all passed
 * in through newInstance arguments. onCreate reads the arguments, onCreateView inflates the page,
 * and onViewCreated fills the views. The type maps to a drawable in iconForType.
 */
package com.sollenex.android.cube.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollenex.android.R;

public class CubeSwipeFragment extends Fragment {

    private TextView titleView;

    private TextView messageView;

    private ImageView iconView;

    private String message;

    private String title;


    private int iconType;

    View rootView;

    public static CubeSwipeFragment newInstance(String message, int iconType, String title) {
        Bundle args = new Bundle();
        CubeSwipeFragment fragment = new CubeSwipeFragment();

        args.putString("extra_message", message);
        args.putString("extra_title", title);
        // The icon type is stored under "extra_url"; onCreate reads the same key, so the two must
        // stay in step.
        args.putInt("extra_url", iconType);


        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments are set, as newInstance does; a fragment created some other way has
        // null arguments here.
        message = getArguments().getString("extra_message");
        title = getArguments().getString("extra_title");

        iconType = getArguments().getInt("extra_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cube_swipe_item, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no inflated root the page cannot be shown, so the host activity is closed instead.
        if (rootView == null) {
            getActivity().finish();
            return;
        }

        iconView = (ImageView) rootView.findViewById(R.id.swipe_item_icon);
        messageView = (TextView) rootView.findViewById(R.id.swipe_item_message);
        titleView = (TextView) rootView.findViewById(R.id.swipe_item_title);

        // A null message or title leaves the text that the layout already holds.
        if (message != null)
            messageView.setText(message);

        if (title != null)
            titleView.setText(title);

        int iconRes = iconForType(iconType);
        iconView.setImageResource(iconRes);
    }

    /**
     * Types 1 to 4 each pick their own drawable; any other value, including 0 when the argument is
     * missing, keeps the default. For example, 3 gives the divert icon and 7 gives the gain icon.
     */
    private int iconForType(int type) {
        int iconRes = R.drawable.top_list_gain; // 默认
        switch (type) {
            case 1:
                iconRes = R.drawable.top_list_unrisk;
                break;
            case 2:
                iconRes = R.drawable.top_list_stable;
                break;
            case 3:
                iconRes = R.drawable.top_list_divert;
                break;
            case 4:
                iconRes = R.drawable.top_list_can_copy; // 适合跟买
                break;
        }

        return iconRes;
    }
}
