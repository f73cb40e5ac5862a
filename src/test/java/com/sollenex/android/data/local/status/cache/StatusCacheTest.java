/*
 * Seeds the recommend timeline's stored first page as JSON, then deletes one status through this
 * package's status cache and reads the stored JSON back. Two classes share the name StatusCache.
 * This package's singleton is the one under test. The recommend home's class is the stored model,
 * written and read with the shared Gson instance. AppContext and AppEngine are initialised before
 * each test, ahead of any preference access.
 */
package com.sollenex.android.data.local.status.cache;

import static org.junit.Assert.assertEquals;

import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Deleting a status on its detail page drops it from the recommend timeline's stored first page,
 * keeping the others and the time the page was stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusCacheTest {

    /**
     * The test writes and reads the page under this preference key. The first test only passes if
     * it is the key removeStatus edits.
     */
    private static final String KEY = "recommend_timeline_cache_key";

    @Before
    public void setUp() {
        // AppContext is set up first, then AppEngine, both on the Robolectric application, before
        // PreferenceHelper is used.
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aDeletedStatusLeavesTheStoredRecommendPage() {
        List<Status> statuses = new ArrayList<>();
        // Three statuses with ids 11, 12 and 13, in that order. Only their ids are set.
        for (long id : new long[]{11, 12, 13}) {
            Status status = new Status();
            status.setStatusId(id);
            statuses.add(status);
        }
        // The page is stored with cache time 1234 so the test can check that deleting a status
        // does not restamp it.
        PreferenceHelper.putString(KEY, GsonHolder.gson.toJson(
                new com.sollenex.android.community.home.recommend.StatusCache(1234L, statuses)));

        // Removing 12 should leave [11, 13] in their original order, with time 1234.
        StatusCache.getInstance().removeStatus(12);

        com.sollenex.android.community.home.recommend.StatusCache stored = GsonHolder.gson.fromJson(
                PreferenceHelper.getString(KEY, null), com.sollenex.android.community.home.recommend.StatusCache.class);
        assertEquals(1234L, stored.getCacheTime());
        assertEquals(2, stored.getStatusList().size());
        assertEquals(11, stored.getStatusList().get(0).getStatusId());
        assertEquals(13, stored.getStatusList().get(1).getStatusId());
    }

    @Test
    public void anUnknownStatusLeavesThePageAsItWas() {
        // A page with cache time 5 and an empty list, written as raw JSON rather than through
        // Gson.
        PreferenceHelper.putString(KEY, "{\"cacheTime\":5,\"statusList\":[]}");

        StatusCache.getInstance().removeStatus(99);

        // This is an exact string match, so removing an absent id must leave the stored text
        // exactly as written.
        assertEquals("{\"cacheTime\":5,\"statusList\":[]}", PreferenceHelper.getString(KEY, null));
    }
}
