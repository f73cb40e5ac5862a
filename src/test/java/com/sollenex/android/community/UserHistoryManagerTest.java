/*
 * Records one user through the UserHistoryManager singleton and loads the stored list back,
 * checking it holds just that user. The test runs on a plain Application and calls AppEngine.init
 * itself before the manager is used.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.community.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own class, so the app's start-up code does not run for
 * this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserHistoryManagerTest {

    @Test
    public void aRecordedUserIsStoredForTheNextStart() {
        AppEngine.init(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setUserId(42);
        user.setScreenName("somebody");

        UserHistoryManager.getInstance().recordUser(user);
        List<User> stored = UserHistoryManager.getInstance().loadUsers();

        // Exactly one entry is expected because Robolectric gives each test a fresh application
        // environment.
        assertEquals(1, stored.size());
        assertEquals(42, stored.get(0).getUserId());
    }
}
