package com.sollenex.fund.quoation.rank;

import android.os.Bundle;

import com.sollenex.android.stockmodule.model.RankFilterConf;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.RankItem;

/**
 * Contract of the fund ranking page: the presenter loads a ranking's categories and orders (its
 * filter configuration) and the pages of each category; the page shows them.
 */
public interface RankContract {

    abstract class Presenter extends BasePresenter<RankView> {

        /** Takes the ranking type the page was opened with ("type" of its link), if any. */
        abstract void loadData(Bundle data);

        /** Loads the filter configuration of the current ranking type. */
        abstract void loadInitialData();

        /** Switches to the ranking type and loads its filter configuration. */
        abstract void loadRankTypes(String rankType);

        /** Loads one page of the category {@code categoryKey} of the tab at {@code position}. */
        abstract void loadRankList(String rankType, int position, String categoryKey, String orderBy,
                                   int size, int page, String order);
    }

    interface RankView extends BaseView2 {

        void setType(String type);

        void onFilterLoaded(RankFilterConf model);

        void onRankLoaded(int type, String categoryKey, String order, OptionalPage<RankItem> items);
    }
}
