package com.sollenex.fund.commonlib.ui.index.component;

import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * The home page's "市场热点" module: its config, read from the module's path, and the adapter of
 * its rows.
 */
public class EventModule {

    public static class EventConfig extends IndexModuleBaseRsp {

        public EventConfig() {
            module_id = "MODULE_EVENT";
        }
    }

    /** Rows of the module; a tap opens the row's link with component id 5. */
    public static class EventItemAdapter extends RankItemAdapter {
        public EventItemAdapter(String pageId) {
            super(pageId, "5");
        }
    }
}
