/*
 * Tests DraftRequest's local draft box and its remote delete. The first test rebuilds the
 * DraftDaoClient singleton on this test's application and writes two rows straight into its SQLite
 * table. It then reads them back in timestamp order and removes one by id. The second test seeds a
 * cached rich draft in preferences, lets the server refuse the delete, and checks the cache
 * survives. Rx results are read with toBlocking or collected through subscribe and
 * ApiServerRule.await.
 */
package com.sollenex.android.community.draftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.draftbox.entity.DraftListEntity;
import com.sollenex.android.community.draftbox.request.DraftRequest;
import com.sollenex.android.data.db.dao.client.DraftDaoClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box's local drafts come from the device's draft store, newest first, and go when
 * removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraftRequestTest {

    /**
     * Runs a local API server for each test; no path is registered here, which is what makes the
     * remote delete in the second test fail.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule();

    @Test
    public void localDraftsAreListedNewestFirstAndRemovedById() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // the draft store is made once, on the context of its first caller: this test's is another
        java.lang.reflect.Field store = DraftDaoClient.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        // This call makes the store create its database and tables before the raw inserts below
        // write into them.
        DraftDaoClient.getInstance().getAllDraft();
        // Opens the same "draft.db" file directly; mode 0 is Context.MODE_PRIVATE.
        SQLiteDatabase db = app.openOrCreateDatabase("draft.db", 0, null);
        db.insert("DRAFT", null, row("older", 100L));
        // Timestamps 100 and 200: the expected order puts "newer" (200) first.
        db.insert("DRAFT", null, row("newer", 200L));

        DraftRequest request = new DraftRequest();
        // toBlocking().first() waits for the first emission and throws if the stream errors or
        // ends empty.
        DraftListEntity drafts = request.loadAllLocalDrafts().toBlocking().first();
        assertEquals(2, drafts.size());
        assertEquals("newer", drafts.get(0).getTitle());
        assertEquals("older", drafts.get(1).getTitle());
        assertEquals(false, drafts.hasMore());

        // Removes the draft listed first, "newer", by the id the store gave it, so one row should
        // remain.
        request.removeLocalDrafts(new long[]{drafts.get(0).getId()}).toBlocking().first();
        DraftListEntity left = request.loadAllLocalDrafts().toBlocking().first();
        assertEquals(1, left.size());
        assertEquals("older", left.get(0).getTitle());
    }

    @Test
    public void aFailedServerDeleteKeepsTheCachedRichDraft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AppEngine.init(app);
        // Seeds the cached rich draft with id 7, the same id the delete below targets.
        PreferenceHelper.putString("rich_draft", "{\"id\":7,\"title\":\"t\",\"text\":\"unsaved\"}");

        // the server answers no delete (404), so draft 7 stays on the server
        List<Throwable> errors = new ArrayList<>();
        // Successes are ignored; only errors are collected, and await below stops once one
        // arrives.
        new DraftRequest().deleteRemoteDrafts(new long[]{7}).subscribe(answer -> { }, errors::add);
        ApiServerRule.await(() -> !errors.isEmpty());

        assertEquals(1, errors.size());
        // A failed delete must leave the cached draft in place.
        assertFalse(PreferenceHelper.getString("rich_draft", "").isEmpty());
    }

    /**
     * Fills the DRAFT columns these rows need; TEXT is derived from the title, so "older" becomes
     * "older text".
     */
    private static ContentValues row(String title, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("TYPE", 0);
        values.put("TITLE", title);
        values.put("TEXT", title + " text");
        values.put("TIMESTAMP", timestamp);
        values.put("ORIGINAL", 0);
        values.put("IS_PRIVATE", 0);
        values.put("LEGAL_USER_VISIBLE", 0);
        return values;
    }
}
