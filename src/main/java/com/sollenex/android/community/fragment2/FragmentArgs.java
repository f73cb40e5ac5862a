package com.sollenex.android.community.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.adapter.UserListAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

/**
 * The people recommended in one industry ("extra_industry_id"), a page of IndustryPagerAdapter's
 * pager, each row with its follow button. Also holds the values the user list views are told
 * where they show (setFromContext).
 */
public class FragmentArgs extends AppBaseFragment {

    /** A list that shows each user's verified description instead of the recommend reason. */
    public static final String CONTEXT_SHOW_VERIFIED = "context_show_verified";

    private UserListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int industryId = getArguments() != null ? getArguments().getInt("extra_industry_id") : 0;
        ListView listView = new ListView(getContext());
        adapter = new UserListAdapter(getActivity());
        listView.setAdapter(adapter);
        ApiManager.getHttpClient().fetchRecommendUsersByIndustry(industryId, new HostBoundListener<ArrayList<User>>(this) {
            @Override
            public void onResponse(ArrayList<User> users) {
                adapter.addUsers(users);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
        return listView;
    }
}
