package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.data.db.dao.client.DraftDaoClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor saves its draft again and again under its session's id: the draft box then holds one
 * draft for the session, with the last text and privacy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentDraftHelperTest {

    @Test
    public void savingASessionAgainReplacesItsDraft() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        CommentDraftHelper.INSTANCE.saveDraft(0L, "<p>first</p>", null, null, false, 42L);
        CommentDraftHelper.INSTANCE.saveDraft(0L, "<p>second</p>", null, "a.jpg", true, 42L);

        // The draft box is a process-wide singleton: other tests' drafts may stand beside this one.
        List<Draft> drafts = new ArrayList<>();
        for (Draft saved : DraftDaoClient.getInstance().getAllDraft()) {
            if (saved.getId() == 42L) {
                drafts.add(saved);
            }
        }
        assertEquals(1, drafts.size());
        Draft draft = drafts.get(0);
        assertEquals(3, draft.getType());
        assertEquals("a.jpg", draft.getImageName());
        assertTrue(draft.getTimestamp() > 0);
        JsonObject text = new JsonParser().parse(draft.getText()).getAsJsonObject();
        assertEquals("second", text.get("draft_text").getAsString());
        assertTrue(text.get("status_is_private").getAsBoolean());
    }
}
