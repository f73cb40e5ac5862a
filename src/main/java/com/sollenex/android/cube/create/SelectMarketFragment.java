/*
 * Second step of the creation flow: builds three market rows in code and reports the user's
 * choice. onCreateView fills layout_buttons with a split line, then each row followed by another
 * split line, giving four lines around three rows. Each row's click calls notifyMarketSelected
 * with its code, "cn", "hk" or "us". That method reports a tracking event and passes the code to
 * the host activity, which is bound as OnMarketSelectedListener in onAttach and cleared in
 * onDetach.
 */
package com.sollenex.android.cube.create;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.AppBaseFragment;

/**
 * 组合创建，第二步，选择市场。
 */
public class SelectMarketFragment extends AppBaseFragment {

    private OnMarketSelectedListener listener;

    public static SelectMarketFragment newInstance() {
        SelectMarketFragment fragment = new SelectMarketFragment();
        return fragment;
    }

    public SelectMarketFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cube_select_exchange, container, false);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.cube_market_title);

        TextView subtitleView = view.findViewById(R.id.subtitle);
        subtitleView.setText(R.string.second_step);

        LinearLayout layout_buttons = view.findViewById(R.id.layout_buttons);
        // This leading line sits above the first row; each row adds its own line below.
        addSplitLine(inflater, layout_buttons);

        View button1 = addMarketItem(inflater, layout_buttons);
        addSplitLine(inflater, layout_buttons);

        TextView text1 = button1.findViewById(R.id.text);
        text1.setText(getString(R.string.market_hushen));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These codes are what the tracking event and the host receive, not the labels
                // shown on screen.
                notifyMarketSelected("cn");
            }
        });

        View button2 = addMarketItem(inflater, layout_buttons);
        addSplitLine(inflater, layout_buttons);

        TextView text2 = button2.findViewById(R.id.text);
        text2.setText(getString(R.string.market_hk));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMarketSelected("hk");
            }
        });

        View button3 = addMarketItem(inflater, layout_buttons);
        addSplitLine(inflater, layout_buttons);

        TextView text3 = button3.findViewById(R.id.text);
        text3.setText(getString(R.string.market_us));
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMarketSelected("us");
            }
        });

        return view;
    }

    /**
     * Inflating with a parent and no attach flag attaches the line to layout_buttons directly.
     */
    private void addSplitLine(LayoutInflater inflater, ViewGroup layout_buttons) {
        inflater.inflate(R.layout.widget_split_line, layout_buttons);
    }

    /**
     * The event is reported before the host is told. After onDetach the listener is null, so a
     * click then only reports the event.
     */
    private void notifyMarketSelected(String cat) {
        final TrackEvent event = new TrackEvent(1409, 2);
        event.addProperty("category", cat);
        EventFacade.report(event);

        if (listener != null) {
            listener.onMarketSelected(cat);
        }
    }

    /**
     * Inflating with attach set to false and then calling addView returns the row itself rather
     * than the parent, so callers can set its text and click handler.
     */
    private View addMarketItem(LayoutInflater inflater, ViewGroup parent) {
        View button1 = inflater.inflate(R.layout.cube_select_market_item, parent, false);
        parent.addView(button1);
        return button1;
    }

    public interface OnMarketSelectedListener {
        void onMarketSelected(String market);
    }

    /**
     * The host activity must implement OnMarketSelectedListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (OnMarketSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
