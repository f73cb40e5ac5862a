package com.sollenex.fund.commonlib.ui.index.component;

import com.sollenex.fund.commonlib.model.IndexModuleBaseRsp;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

/**
 * The home page's "热门指数" module: its config, read from the module's path, and the adapter of
 * its rows.
 */
public class ZsModule {

    public static class ZsConfig extends IndexModuleBaseRsp {
        /** Where the module's "more" link goes. */
        public static final String zsPath = RouteManager.baseUrl + "/index-mass";

        public ZsConfig() {
            module_id = "MODULE_ZS";
        }
    }

    /** Rows of the module; a tap opens the row's link with component id 6. */
    public static class ZsItemAdapter extends RankItemAdapter {
        public ZsItemAdapter(String pageId) {
            super(pageId, "6");
        }
    }
}
