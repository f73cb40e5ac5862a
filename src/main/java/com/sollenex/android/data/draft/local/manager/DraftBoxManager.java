package com.sollenex.android.data.draft.local.manager;

import com.sollenex.android.data.db.dao.client.DraftDaoClient;

/**
 * What the editor's menu shows of the draft box: how many drafts are kept on the device
 * (DraftDaoClient's DRAFT table).
 */
public class DraftBoxManager {

    private static final DraftBoxManager INSTANCE = new DraftBoxManager();

    public static DraftBoxManager getInstance() {
        return INSTANCE;
    }

    public long getDraftCount() {
        return DraftDaoClient.getInstance().getAllDraft().size();
    }
}
