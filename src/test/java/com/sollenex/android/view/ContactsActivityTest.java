/*
 * Tests the older contacts page against the local API. Each test seeds the device stores
 * (UserStore, TalkCache) or canned API answers, then opens ContactsActivity. Because pages load in
 * the background, the tests wait with idleUntil before they check shown texts, recorded requests,
 * dialogs, toasts or started intents. Before every test the signed-in user id is set to 7, which
 * the requests are expected to carry.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.message.GroupListActivity;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older contacts page (ContactsActivity with ContactsFragment) against a local API: its friends
 * (kept on the device), followings and followers tabs, the address book check of a bound phone, the
 * friends search, the groups button and a failed followers page.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
    /**
     * answer registers a canned body for a path, and find returns the recorded text of a request,
     * or null if none was made.
     */
    @Rule
    public final OlderApiServer api = new OlderApiServer();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so user_id 7 is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("user_id", 7L).commit();
    }

    /** A kept user, with the initials ("alphabets") the server gives each user. */
    private static User user(long id, String name, String alphabets, boolean mutual) {
        User user = new User();
        user.setUserId(id);
        user.setScreenName(name);
        user.setAlphabets(alphabets);
        user.setFollowing(true);
        user.setFollowMe(mutual);
        return user;
    }

    private ContactsFragment open() {
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        return (ContactsFragment) activity.getSupportFragmentManager().findFragmentById(1);
    }

    @Test
    public void thePageListsTheFriendsFollowingsAndFollowers() throws Exception {
        // Of the two kept users only 31, who follows back, is expected on the friends tab. 32
        // follows one way only and is expected not to appear.
        UserStore.getInstance(app).saveUsers(Arrays.asList(user(31, "互关老李", "hglaoli", true), user(32, "单向老张", "dxlaozhang", false)));
        api.answer("/friendships/friends.json", "{\"friends\":[{\"id\":41,\"screen_name\":\"关注的老王\"}]}")
                .answer("/friendships/followers.json", "{\"followers\":[{\"id\":42,\"screen_name\":\"粉丝老赵\"}]}");
        ContactsFragment fragment = open();
        View root = fragment.getView();

        // Both network tabs have to show their names before the assertions run, since they load on
        // other threads.
        OlderApiServer.idleUntil(() -> ApiServerRule.shows(root, "关注的老王") && ApiServerRule.shows(root, "粉丝老赵"));
        // The list of all texts shown is the failure message, so a miss shows what was on screen.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "互关老李"));
        assertFalse(ApiServerRule.shows(root, "单向老张"));
        String following = api.find("GET", "/friendships/friends.json");
        assertTrue(following, following.contains("uid=7") && following.contains("page=1"));
        String followers = api.find("GET", "/friendships/followers.json");
        // The followers request pages with pageNo and size=20, while the followings request uses
        // page.
        assertTrue(followers, followers.contains("uid=7") && followers.contains("pageNo=1") && followers.contains("size=20"));
    }

    @Test
    public void aPhoneBoundWithAnotherDevicesAddressBookIsAskedToUploadAndWeiboFriendsOpen() throws Exception {
        // A bound telephone together with a contacts device id that is not this device's leads to
        // the upload confirmation. The true flag in the oauthbind entry comes back later as
        // extra_bound_weibo_status 1.
        api.answer("/account/bind/show", "{\"telephone\":\"13800000000\",\"oauthbind\":[[\"sina\",\"9\",\"wb\",true]]}")
                .answer("/contacts/device.json", "{\"device_id\":\"another-device\"}");
        ContactsFragment fragment = open();

        OlderApiServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_upload_contacts_confirm), shadowOf(dialog).getMessage().toString());

        fragment.getView().findViewById(R.id.imgbtn_find_people_from_weibo).performClick();
        Intent weibo = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(FindPeopleActivity.class.getName(), weibo.getComponent().getClassName());
        // 1 is the bound status taken from the bind answer above.
        assertEquals(1, weibo.getIntExtra("extra_bound_weibo_status", 0));
    }

    @Test
    public void theFriendsSearchListsNameHitsBeforeRemarkAndDescriptionHits() throws Exception {
        User byDescription = user(51, "老周", "laozhou", true);
        byDescription.setDescription("价值投资");
        User byRemark = user(52, "老吴", "laowu", true);
        byRemark.setRemark("投资群友");
        // For the query 投资, user 53 matches by name, 52 by remark and 51 by description, while 54
        // does not match. That gives the three results and their order below.
        UserStore.getInstance(app).saveUsers(Arrays.asList(byDescription, byRemark, user(53, "投资老郑", "tzlaozheng", true), user(54, "老冯", "laofeng", true)));
        ContactsFragment fragment = open();
        // Waits until the friends tab holds all four kept users, so the search runs over the full
        // list.
        OlderApiServer.idleUntil(() -> ((ContactsFragment.FollowEachOtherFragment) fragment.tabFragments[0])
                .friendsListAdpater.getCount() == 4);

        fragment.searchUserAction("投资");
        ListView results = (ListView) fragment.getView().findViewById(R.id.listView);
        assertEquals(3, results.getAdapter().getCount());
        // Search results are items of the older com.sollenex.android.model.User type, not the
        // community model that was saved.
        assertEquals("投资老郑", ((com.sollenex.android.model.User) results.getAdapter().getItem(0)).getScreenName());
        assertEquals("老吴", ((com.sollenex.android.model.User) results.getAdapter().getItem(1)).getScreenName());
        assertEquals(51L, ((com.sollenex.android.model.User) results.getAdapter().getItem(2)).getUserId());
    }

    @Test
    public void theGroupButtonOpensTheGroupsKept() throws Exception {
        // The talk cache is emptied first so that talks kept by other tests add no rows.
        TalkCache.getInstance().getSession().getTalkDao().deleteAll();
        // Of these two talks only the second, 价值投资群, is expected in the group list.
        TalkCache.getInstance().saveTalks(Arrays.asList(
                new Talk(7L, false, true, false, 0, null, "alice", "alice", "hi", new Date(1000L), null, null, true, false, 0),
                new Talk(8L, false, true, true, 0, null, "价值投资群", "jz", "x", new Date(2000L), null, null, true, true, 0)));
        ContactsFragment fragment = open();
        fragment.getView().findViewById(R.id.imgbtn_find_people_from_group).performClick();
        Intent groups = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), groups.getComponent().getClassName());

        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class, groups).setup().get();
        // The group list is the first child of the activity's content view.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("价值投资群", list.getAdapter().getItem(0));
        // Clicking the row starts ChatActivity with the whole Talk in the "talk" extra, whose id
        // is 8.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(8L, ((Talk) chat.getParcelableExtra("talk")).getId());
    }

    @Test
    public void aFailedFollowersPageIsToldAndLeavesTheListEmpty() throws Exception {
        // A body that is not JSON makes the followers load fail. The expected results are the
        // request-failed toast and an empty list.
        api.answer("/friendships/followers.json", "not a list");
        ContactsFragment fragment = open();

        OlderApiServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_request_failed), ShadowToast.getTextOfLatestToast());
        // Tab index 2 is the followers tab. Its list view exists but has no rows.
        ContactsFragment.UsersFragment fans = (ContactsFragment.UsersFragment) fragment.tabFragments[2];
        assertNotNull(fans.mUserListView);
        assertEquals(0, fans.mUserListView.getAdapter().getCount());
    }
}
