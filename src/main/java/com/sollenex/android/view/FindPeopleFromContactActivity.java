/*
 * Shows people found through the phone's contacts as three swipeable tabs, each a
 * UsersListFragment set up by a relation string. onCreate builds the fragments and passes the
 * activity's title and fragment arrays to ViewPagerAdapter, which writes the live fragment
 * instances back into the same array. The following and unfollowing tabs page through server
 * results. The invite tab reads the device contacts and drops numbers already listed in the other
 * two tabs, so it depends on their adapters being loaded. A bind prompt covers the list when no
 * phone is bound or the user is not logged in.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.community.AccountBindingActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FindPeopleFromContactActivity extends SNBSherlockFragmentActivity
{

    /**
     * Relation values. Each one picks a tab's row layout. Every value except INVITE is also sent
     * as the relation argument of the contact-users request.
     */
    public static final String INVITE = "invite";
    public static final String FOLLOWING = "following";
    public static final String UNFOLLOWING = "unfollowing";

    public final static String EXTRA_HAD_BOUND_PHONE = "extra_had_bound_phone";

    /**
     * These are package-visible so ViewPagerAdapter can read them. tabFragments is the same array
     * object the adapter updates, and the fragments read tabs 0 and 2 from it.
     */
    String[] tabTiles = null;
    Fragment[] tabFragments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_viewpager_with_title);
        setTitle(R.string.title_activity_find_people_from_contact);

        //添加Tab
        tabTiles = new String[]{"待关注", "待邀请", "已关注"};

        // The relation is set as a plain field before the fragment is attached. Every tab receives
        // this activity's intent extras as its arguments.
        UsersListFragment tab1 = new UsersListFragment();
        tab1.relation = UNFOLLOWING;
        tab1.setArguments(getIntent().getExtras());

        UsersListFragment tab2 = new UsersListFragment();
        tab2.relation = INVITE;
        tab2.setArguments(getIntent().getExtras());

        UsersListFragment tab3 = new UsersListFragment();
        tab3.relation = FOLLOWING;
        tab3.setArguments(getIntent().getExtras());

        tabFragments = new Fragment[]{tab1, tab2, tab3};

        ViewPagerAdapter adapter = new ViewPagerAdapter(this, getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit equal to the tab count keeps every page alive. The first and third tabs'
        // adapters therefore stay available while the invite tab builds its list.
        pager.setOffscreenPageLimit(tabFragments.length);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        boolean hadBindPhone = getIntent().getBooleanExtra(EXTRA_HAD_BOUND_PHONE, false);
        boolean isLoggedIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_isLogin), false);

        // Either missing condition shows the bind prompt. The content layout is made invisible
        // rather than gone, and the pager and tabs above are still set up behind it.
        if (!hadBindPhone || !isLoggedIn)
        {
            findViewById(R.id.bind_account_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content_layout).setVisibility(View.INVISIBLE);

            TextView tipTextView = (TextView) findViewById(R.id.tip);
            Button bindButton = (Button) findViewById(R.id.bind_button);

            // With no bound phone, the button opens phone-number entry. Otherwise the phone is
            // bound but the user is not logged in, and the button opens the contact-upload
            // confirmation, forwarding the phone number from this activity's own intent.
            if (!hadBindPhone)
            {
                tipTextView.setText("你还没有绑定手机号，可以先绑定，看看你认识的人在不在星河。");
                bindButton.setText("好呀，绑定看看");
                bindButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent();
                        intent.setClass(FindPeopleFromContactActivity.this, PhoneNumberInputActivity.class);
                        intent.putExtra("extra_intent_which", 4);
                        startActivity(intent);
                    }
                });
            } else
            {
                tipTextView.setText("你未启用通讯录，系统无法为你找到加入星河的通讯录好友，现在去启用？");
                bindButton.setText("好呀，启用看看");
                bindButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent();
                        intent.setClass(FindPeopleFromContactActivity.this, UploadContactsConfirmActivity.class);
                        intent.putExtra("extra_intent_which", 4);
                        intent.putExtra("extra_phone_number", getIntent().getStringExtra("extra_phone_number"));
                        startActivity(intent);
                    }
                });
            }

        }

    }

    /**
     * Swipe-back is allowed only while the first tab is showing.
     */
    @Override
    protected Boolean shouldSupportSwipeBack()
    {
        int item = ((ViewPager) findViewById(R.id.pager)).getCurrentItem();
        return item == 0;
    }

    /**
     * Menu item id that onOptionsItemSelected matches against.
     */
    private int MENU_ITEM_ACCOUNT_BIND = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Reads the settings icon from the current theme attribute, falling back to 0 if the
        // attribute is unset. The TypedArray is recycled as soon as the resource id is read.
        TypedArray attributes = getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarItemSettings});
        int iconId = attributes.getResourceId(0, 0);
        attributes.recycle();
        menu.add(0, MENU_ITEM_ACCOUNT_BIND, 0, "设置")
                .setIcon(iconId)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        // Only the settings item is handled here, and it opens account binding. Any other item
        // returns whatever the superclass reports.
        boolean isSelected = false;
        if (item.getItemId() == MENU_ITEM_ACCOUNT_BIND)
        {
            Intent intent = new Intent();
            intent.setClass(this, AccountBindingActivity.class);
            startActivity(intent);
            isSelected = true;
        } else
        {
            isSelected = super.onOptionsItemSelected(item);
        }
        return isSelected;
    }

    /**
     * One tab's list of users. SBListView calls back onPullToRefresh, onGetMore and
     * onRequestDataComplete, and this fragment turns those calls into page numbers and requests
     * for its relation.
     */
    public static class UsersListFragment extends BaseFragment implements SBListView.SBListDataRequestListener<User>
    {
        /**
         * The framework does not restore this field when it recreates a fragment.
         * onSaveInstanceState stores it and onCreate reads it back; otherwise it defaults to
         * FOLLOWING.
         */
        public String relation = FindPeopleFromContactActivity.FOLLOWING;    //关注状态
        SBListView<User> mUserListView = null;

        public UserListAdapter userListAdapter = null;
        private RemoteResourceManager imageLoader = null;
        /**
         * Page of the latest request. A refresh resets it to 1, onGetMore advances it, and
         * onRequestDataComplete steps it back when a request returns no result.
         */
        private int pageNo = 1;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null && savedInstanceState.getString("relation") != null)
            {
                relation = savedInstanceState.getString("relation");
            }
            // The application's cache manager, handed to the list adapter.
            imageLoader = ((SnowBallApplication) getApplication()).getCacheManager();
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putString("relation", relation);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            super.onCreateView(inflater, container, savedInstanceState);
            View rootView = inflater.inflate(R.layout.fragment_user, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);

            // The adapter outlives view recreation, so loaded rows are kept. It is built only on
            // the first view, with the row layout chosen by relation. For the invite tab, a
            // listener opens an SMS composer addressed to the user's number with the invite text.
            if (userListAdapter == null)
            {
                if(relation.equals(FindPeopleFromContactActivity.UNFOLLOWING)) {
                    userListAdapter = new UserListAdapter(getActivity(), imageLoader, R.layout.list_item_user);
                } else if(relation.equals(FindPeopleFromContactActivity.INVITE))
                {
                    userListAdapter = new UserListAdapter(getActivity(), imageLoader, R.layout.list_item_invite_user);
                    userListAdapter.setInviteClickListener(new UserListAdapter.InviteClickListener() {
                        @Override
                        public void onInviteUser(User u) {
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + u.getTelephone()));
                            smsIntent.putExtra("sms_body", getString(R.string.invite_message));
                            startActivity(smsIntent);
                        }
                    });
                } else
                {
                    userListAdapter = new UserListAdapter(getActivity(), imageLoader);
                }
                // Recommendation reasons are shown in all three tabs.
                userListAdapter.setShowRecommendReason(true);
            }


            PullToRefreshListViewWithMore userListView = (PullToRefreshListViewWithMore) findViewById(R.id.pull_to_refresh_list).findViewById(R.id.pull_to_refresh_list);
            mUserListView = new SBListView<User>(userListView, this);
            mUserListView.setAdapter(userListAdapter);
            mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int i, long id)
                {
                    // List positions here are one ahead of adapter positions, so list position i
                    // maps to adapter item i - 1.
                    User user = (User) mUserListView.getAdapter().getItem(i - 1);
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    intent.putExtra("extra_user", (Parcelable) user);
                    startActivity(intent);
                }
            });

            // Only the unfollowing tab gets a long-press menu. Its single entry removes that user
            // from the recommendations.
            if(relation.equals(FindPeopleFromContactActivity.UNFOLLOWING)) {
                mUserListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int i, long id) {
                        final User user = (User) mUserListView.getAdapter().getItem(i - 1);
                        new AlertDialog.Builder(UsersListFragment.this.getContext())
                                .setItems(new CharSequence[]{"删除推荐"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                excludeRecommendUser(user);
                                                break;
                                        }
                                    }
                                }).create().show();
                        return true;
                    }
                });
            }

            // An empty adapter, as on a first view, triggers a refresh. A retained adapter that
            // already has rows is shown as it is.
            if (mUserListView.getAdapter().getCount() == 0)
            {
                    mUserListView.toRefreshing();
            }
        }

        /**
         * Asks the server to drop the recommendation. On true, the user is removed from the
         * adapter's group and the list is redrawn. On false, a refusal toast appears, and request
         * errors go to ErrorHandler.
         */
        final void excludeRecommendUser(final User user)
        {
            getSnowBallClient().deleteRecommendUser(user.getUserId(), new ResponseListener<Boolean>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorHandler.handle(UsersListFragment.this.getContext(), error);
                }

                @Override
                public void onResponse(Boolean response) {
                    if(response)
                    {
                        userListAdapter.getGroup().remove(user);
                        userListAdapter.notifyDataSetChanged();
                    } else
                    {
                        Toast.makeText(UsersListFragment.this.getContext(), R.string.refuse_operation, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onRequestDataComplete(Group<User> result, Exception exception, boolean isFinished)
        {
            // A null result means the load failed. The error is reported and pageNo is stepped
            // back, so after a failed request for page 3 the next load-more asks for page 3 again.
            if(result == null) {
                ErrorHandler.handle(getContext(), exception);
                result = new Group<User>();
                --pageNo;
            }

            if (!isFinished)
            {
                mUserListView.clearData();
            }
        }

        /**
         * The invite tab makes no network call: its list is built from local contacts and passed
         * to the listener synchronously, and null is returned as the request. Other relations
         * request the given page from the server, and a JSONException is rethrown as ApiException.
         */
        private Request<Group<User>> refreshUserData(int page, ResponseListener<Group<User>> listener) throws ApiException
        {

            SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();

            Request<Group<User>> request = null;
            if(FindPeopleFromContactActivity.INVITE.equals(relation))
            {
                listener.onResponse(getInviteUsers());
            } else
            {
                try
                {
                    request = client.userApi.getContactUsers(page, relation, listener);
                } catch (JSONException e)
                {
                    throw new ApiException(e.getMessage());
                }
            }
            return request;
        }

        /**
         * Gathers the phone numbers shown in the first and third tabs, then returns every contact
         * row whose number contains none of them. Each returned user carries the contact's display
         * name and number.
         */
        private Group<User> getInviteUsers()
        {
            List<String> telephones = new ArrayList<String>();
            //add users recommended to follow
            FindPeopleFromContactActivity parent = (FindPeopleFromContactActivity) getActivity();
            // Relies on tabFragments holding the live instances, which
            // ViewPagerAdapter.instantiateItem keeps current. A tab whose adapter is still empty
            // adds no numbers.
            Fragment tabFocusFragment = parent.tabFragments[0];
            if (tabFocusFragment instanceof UsersListFragment)
            {
                UsersListFragment focusFragment = (UsersListFragment) tabFocusFragment;
                UserListAdapter adapter = focusFragment.userListAdapter;
                if (adapter != null && adapter.getGroup() != null && adapter.getGroup().size() > 0)
                {
                    for (User u : adapter.getGroup())
                    {
                        // Empty numbers are skipped because an empty string is contained in every
                        // number and would exclude all contacts.
                        if (u.getTelephone() != null && !u.getTelephone().equals(""))
                            telephones.add(u.getTelephone());
                    }
                }
            }

            //add already following
            Fragment tabFollowedFragment = parent.tabFragments[2];
            if (tabFollowedFragment instanceof UsersListFragment)
            {
                UsersListFragment followingFragment = (UsersListFragment) tabFollowedFragment;
                UserListAdapter adapter = followingFragment.userListAdapter;
                if (adapter != null && adapter.getGroup() != null && adapter.getGroup().size() > 0)
                {
                    for (User u : adapter.getGroup())
                    {
                        if (u.getTelephone() != null && !u.getTelephone().equals(""))
                            telephones.add(u.getTelephone());
                    }
                }
            }

            Group<User> group = new Group<User>();
            Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            String where = null;
            String[] selectionArgs = null;
            String sortOrder = null;

            // Queries all phone rows with no filter or sort order. A contact with several numbers
            // yields one row per number, so it can appear more than once.
            Cursor phoneCursor = getActivity().getContentResolver().query(contentUri, projection, where, selectionArgs, sortOrder);

            while (phoneCursor.moveToNext())
            {
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                boolean isContained = false;
                for (String t : telephones)
                {
                    // Substring match. A listed "13800000000" excludes a contact stored as
                    // "+8613800000000", but not one stored with spaces inside the digits.
                    if (number.contains(t))
                        isContained = true;
                }

                if (!isContained)
                {
                    User user = new User();
                    user.setScreenName(name);
                    user.setTelephone(number);
                    group.add(user);
                }
            }
            // The cursor is closed once every row has been read.
            phoneCursor.close();

            return group;
        }

        @Override
        public Request<Group<User>> onPullToRefresh(ResponseListener<Group<User>> listener) throws ApiException
        {
            // Each refresh cancels the notification posted under id 4 and restarts from page 1.
            NotificationManager mNotificationMgr = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationMgr.cancel(4);

            pageNo = 1;
            return refreshUserData(pageNo, listener);
        }

        @Override
        public Request<Group<User>> onGetMore(ResponseListener<Group<User>> listener) throws ApiException
        {
            // Pre-increment: after a refresh at page 1, the first load-more requests page 2.
            return refreshUserData(++pageNo, listener);
        }


    }

}
