/*
 * Shows one chat group's profile from a group id passed in the arguments: member names, leader,
 * name, occupancy, and a button that either enters the group or applies to join. After the view is
 * built, onViewCreated starts two independent requests. One fills the member area with names; the
 * other loads the group, which bindGroup stores in the group field and completes with the leader's
 * user record before refreshViews writes the texts. Click handlers read that field, so they check
 * it for null until the group has loaded.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupProfileFragment extends AppBaseFragment {

    /**
     * Read from the arguments in onCreate and passed to every request this fragment makes; it
     * stays null if the fragment was created without arguments.
     */
    private Long groupId;

    private ViewGroup membersView;
    private Button leaderNameButton;
    private TextView groupNameView;
    private Button optButton;
    private TextView membersTitleView;
    /**
     * Null until the group request succeeds; set in bindGroup and read by refreshViews and the
     * click handlers.
     */
    private IMGroup group;

    /**
     * The id is stored under the key "groupId", the same key onCreate reads back, so it is still
     * there when the fragment is recreated from its arguments.
     */
    public static GroupProfileFragment newInstance(long groupId) {
        GroupProfileFragment fragment = new GroupProfileFragment();
        Bundle args = new Bundle();
        args.putLong("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getLong("groupId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_group_profile, container, false);
        membersView = (ViewGroup) view.findViewById(R.id.im_group_members);
        membersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMembers();
            }
        });
        leaderNameButton = (Button) view.findViewById(R.id.im_btn_talk_leader_name);
        leaderNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeaderClick(v);
            }
        });
        groupNameView = (TextView) view.findViewById(R.id.text_group_name);

        membersTitleView = (TextView) view.findViewById(R.id.group_members_title);

        optButton = (Button) view.findViewById(R.id.btn_opt);
        optButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous sessions are sent to login instead of entering or applying, so
                // onOptionClick only runs for signed-in accounts.
                if (AccountSession.getInstance().isAnonymous()) {
                    LoginHelper.login(getActivity());
                    return;
                }
                onOptionClick(v);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        // The first request fills the member area with names only; a null list leaves that area
        // unchanged.
        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchGroupMemberNames(groupId, -1, new HostBoundListener<List<String>>(this) {
            @Override
            public void onResponse(List<String> response) {
                onMembersLoaded(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            public void onMembersLoaded(List<String> groupDetailNames) {
                if (groupDetailNames == null) {
                    return;
                }

                GroupHelper.fillMembers(groupDetailNames, membersView);
            }
        });
        ApiManager.getInstance();
        // The second request loads the group itself, and a non-null result is handed to bindGroup,
        // which fills in the rest of the screen.
        ApiManager.getHttpClient().getIMGroup(groupId, new HostBoundListener<IMGroup>(this) {
            @Override
            public void onResponse(IMGroup response) {
                onGroupLoaded(response);
            }

            public void onGroupLoaded(IMGroup imGroup) {
                if (imGroup == null) {
                    return;
                }
                TalkManager.getInstance().removeGroup(imGroup);
                bindGroup(imGroup);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    private void bindGroup(IMGroup group) {
        this.group = group;
        // The leader is looked up in the local user cache first; only on a miss is the profile
        // fetched, and the fetched user is then saved to the cache.
        User master = UserCacheManager.getInstance().getUser(group.getMasterId());
        if (master == null) {
            ApiManager.getInstance();
            ApiManager.getHttpClient().getUserProfile(String.valueOf(group.getMasterId()), new HostBoundListener<User>(this) {
                @Override
                public void onResponse(User response) {
                    onMasterLoaded(response);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }

                public void onMasterLoaded(User master) {
                    UserCacheManager.getInstance().saveUser(master);
                    GroupProfileFragment.this.group.setMaster(master);
                    // The response can arrive after the fragment has left its activity;
                    // refreshViews needs resources and views, so it only runs while the fragment
                    // is added.
                    if (isAdded()) {
                        refreshViews();
                    }
                }
            });
        } else {
            this.group.setMaster(master);
            refreshViews();
        }
        // A dismissed group the user is not in: tell the user and leave shortly after
        if (!group.isPub() || group.isTruncated()) {
            if (!group.isJoined()) {
                ToastUtils.showToast(getString(R.string.group_dismissed));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 1000);
            }
        }
    }

    private void refreshViews() {
        // Shows occupancy as current count over limit, so 12 members in a group limited to 50
        // gives the title text followed by (12/50).
        membersTitleView.setText(String.format("%s(%d/%d)", getResources().getString(R.string.im_group_members_already_in),
                group.getCount(), group.getLimitCount()));
        leaderNameButton.setText(String.format(getString(R.string.group_leader_s), group.getMaster().getScreenName()));
        groupNameView.setText(String.format(getString(R.string.group_name_s), group.isEmptyName() ? getString(R.string.unnamed) : group.getName()));
        if (group.isJoined()) {
            optButton.setText(getString(R.string.enter_group));
        } else {
            // Only an exact match of count and limit counts as full: with 50 of 50 the button is
            // disabled and labelled full, while 49 of 50 offers to apply.
            if (group.getCount() == group.getLimitCount()) {
                optButton.setText(getString(R.string.group_full));
                optButton.setEnabled(false);
            } else {
                optButton.setText(getString(R.string.apply_join));
            }
        }
    }

    /**
     * A group that has not loaded yet is treated like one the user has not joined, so the apply
     * dialog opens; applyToJoin uses groupId rather than the group object.
     */
    public void onOptionClick(View v) {
        if (group != null && group.isJoined()) {
            GroupHelper.openGroupTalk(v.getContext(), group);
        } else {
            showApplyDialog();
        }
    }

    private void showApplyDialog() {
        // The input dialog limits the message to 0 to 25 characters, using red as the out-of-range
        // colour, and passes the entered text to applyToJoin.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.apply_join)
                .inputRange(0, 25, getResources().getColor(R.color.red))
                .inputType(1)
                .input(R.string.i_want_to_join_group, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        String message = input.toString();
                        applyToJoin(message);
                    }
                })
                .show();
    }

    private void applyToJoin(final String message) {
        // The requesting dialog shown here is dismissed on both the error path and the response
        // path.
        showRequestingDialog();
        ApiManager.getInstance();
        ApiClient api = ApiManager.getHttpClient();
        getContext();
        api.applyJoinGroup(groupId,
                message,
                new HostBoundListener<Boolean>(this) {
                    @Override
                    public void onResponse(Boolean response) {
                        onApplied(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                        dismissLoadingDialog();
                    }

                    public void onApplied(Boolean response) {
                        dismissLoadingDialog();
                        // On approval the screen closes through a back press; a false result keeps
                        // it open and shows a failure toast.
                        if (response) {
                            ToastUtils.showToast(getString(R.string.operation_success));
                            getActivity().onBackPressed();
                        } else {
                            ToastUtils.showToast(getString(R.string.operation_failed));
                        }
                    }
                });
    }

    public void onLeaderClick(View v) {
        // Does nothing until bindGroup has set the leader, either from the cache or from the
        // profile request.
        if (group != null && group.getMaster() != null) {
            Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
            intent.putExtra("extra_user", group.getMaster());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Unlike the names shown on this screen, this request fetches full user records and hands
     * them, together with the loaded group, to the member list screen.
     */
    private void showMembers() {
        ApiManager.getInstance();
        ApiClient api = ApiManager.getHttpClient();
        showLoadingDialog(getString(R.string.loading));
        api.fetchGroupMembers(groupId, new HostBoundListener<ArrayList<User>>(this) {
            @Override
            public void onResponse(ArrayList<User> response) {
                onUsersLoaded(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtils.showError(error);
            }

            public void onUsersLoaded(ArrayList<User> users) {
                dismissLoadingDialog();
                LogManager.instance.debug("get users : " + users.size());
                Intent intent = new Intent(getActivity(), GroupMemberListActivity.class);
                // The users are copied into a new ArrayList before being put as a parcelable list
                // extra.
                intent.putParcelableArrayListExtra("extra_member_list", new ArrayList<User>(users));
                intent.putExtra("extra_group", group);
                getActivity().startActivity(intent);
            }
        });
    }
}
