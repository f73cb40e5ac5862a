package com.sollenex.fund.commonlib.ui.index.component;

import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * The home page's "爆款基金" module: its config, read from the module's path, and the adapter of
 * its rows.
 */
public class StarModule {

    public static class StarConfig extends IndexModuleBaseRsp {
        /** Where the module's "more" link goes. */
        public static final String starPath = RouteManager.baseUrl + "/sales-rank";

        public StarConfig() {
            module_id = "MODULE_STAR";
        }
    }

    /** Rows of the module; a tap opens the row's link with component id 7. */
    public static class StarItemAdapter extends RankItemAdapter {
        public StarItemAdapter() {
            super(null, "7");
        }
    }
}
