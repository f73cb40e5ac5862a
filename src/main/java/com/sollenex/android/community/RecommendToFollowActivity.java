/*
 * Shows a screen of recommended users to follow, in groups, above a grid of industry tags. Both
 * adapters start with no data and are filled through the IndustryCallback methods
 * showRecommendGroups and showIndustries. createPresenter binds a RecommendPresenter to this
 * activity. Tapping a tag opens RecommendUserByIndustryActivity with the whole industry list and
 * the tapped index, and reports a tracking event. A local broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. While registered, it keeps the follow flag of the users
 * on screen in step with follow changes announced elsewhere in the app.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.common.widget.LineGridView;
import com.sollenex.android.community.adapter.IndustryAdapter;
import com.sollenex.android.community.adapter.RecommendUserAdapter;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.RecommendPresenter;
import com.sollenex.android.community.profile.IndustryCallbacks;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.view.NormalFullHeightListView;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

public class RecommendToFollowActivity extends MVPBaseActivity implements IndustryCallbacks.IndustryCallback {

    private LinearLayout containerLayout;//内容Container
    private NormalFullHeightListView recommendUserList; //推荐用户列表
    private RecommendUserAdapter userGroupAdapter;//推荐用户适配器
    private LineGridView talentGrid; //人才标签
    private IndustryAdapter talentAdapter;//人才libiao

    /**
     * Delegates to createPresenter, so each call builds a new RecommendPresenter rather than
     * returning a stored one.
     */
    public Presenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there looks up
        // views inside it.
        setContentView(R.layout.activity_recommend_more_user);
        initViews();
        initTitle();

        //注册动态通知广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_follow_status_update");
        // This registers with the local broadcast manager, so only in-app broadcasts with this
        // action reach the receiver; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFollowStatusUpdateReceiver, intentFilter);
    }

    private void initTitle(){
        setTitle(R.string.recommend);

    }

    private void initViews(){
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        recommendUserList = (NormalFullHeightListView) findViewById(R.id.lv_recommend_user);
        // Starts with null data; rows appear once showRecommendGroups passes in the groups.
        userGroupAdapter = new RecommendUserAdapter(this,null);
        recommendUserList.setAdapter(userGroupAdapter);

        talentGrid = (LineGridView) findViewById(R.id.gv_talent);
        talentGrid.setExpanded(true);
        // Also starts with null data; showIndustries fills it later, and the click listener below
        // reads from these same items.
        talentAdapter = new IndustryAdapter(this,null);
        talentGrid.setAdapter(talentAdapter);
        talentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogManager.instance.debug("onItemClick position = " + position);
                Intent intent = new Intent(RecommendToFollowActivity.this, RecommendUserByIndustryActivity.class);
                // The full tag list plus the tapped index lets the next screen build one page per
                // industry and open on this one; both keys match the ones
                // RecommendUserByIndustryActivity reads.
                intent.putParcelableArrayListExtra("extra_industry_ids", talentAdapter.getItems());
                intent.putExtra("extra_industry_position", position);
                startActivity(intent);
                TrackEvent event = new TrackEvent(2701, 4);
                // position indexes the same list the grid shows, so the tapped industry's id goes
                // into the event's type property as text.
                event.addProperty("type", String.valueOf(talentAdapter.getItems().get(position).getId()));
                EventFacade.report(event);
            }
        });
    }

    public IndustryCallbacks.IndustryBaseCallback createPresenter() {
        return new RecommendPresenter(this);
    }

    @Override
    public void showRecommendGroups(List<RecommendUserGroup> groups) {
        // The content container is made visible here, only after groups have arrived, and the
        // adapter then takes the new groups.
        containerLayout.setVisibility(View.VISIBLE);
        userGroupAdapter.refreshData(groups);


    }

    @Override
    public void showIndustries(ArrayList<IndustryOfUser> industries) {
        // Replacing these items also changes the list that a later tap sends to the next screen.
        talentAdapter.setItems(industries);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is not left registered once the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFollowStatusUpdateReceiver);
    }

    /**
     * Applies a follow or unfollow of one user, carried as extra_user, to every recommendation
     * group currently shown.
     */
    private BroadcastReceiver mFollowStatusUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.instance.debug("mFollowStatusUpdateReceiver onReceive intent = " + intent);
            User user = intent.getParcelableExtra("extra_user");
            LogManager.instance.debug("user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
            List<RecommendUserAdapter.RecommendUserFragment> fragments = userGroupAdapter.getFragments();

            // A user can appear in several groups, so every fragment is checked. Inside each group
            // the search stops at the first matching id. For example, with two groups that both
            // list user 7, both get the new follow flag and both grids are refreshed.
            for (int i = 0;i < fragments.size();i++) {
                RecommendUserAdapter.RecommendUserFragment fragment = fragments.get(i);
                RecommendUserAdapter.RecommendUserFragment.RecommendGridAdapter gridAdapter = fragment.getGridAdapter();
                LogManager.instance.debug("fragment = " + fragment + " gridAdapter = " + gridAdapter);
                List<User> users = gridAdapter.getUsers();
                for (int j = 0;j < users.size();j++) {
                    User theUser = users.get(j);
                    if (user.getUserId() == theUser.getUserId()) {
                        theUser.setFollowing(user.isFollowing());
                        // The flag was changed on the adapter's own user object, so refreshing
                        // with the same list redraws the grid with the new follow state.
                        fragment.getGridAdapter().refreshData(users);
                        break;
                    }
                }

            }


        }
    };

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode picks the night theme; otherwise the base class applies its own theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected boolean shouldSwipeBack() {
        // Answers false to the base activity's swipe-back query for this screen.
        return false;
    }
}
