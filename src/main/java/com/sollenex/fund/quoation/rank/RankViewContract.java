package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.RankItem;

/**
 * One tab of the fund ranking: the list of one fund category (FundRankView, or AIPRankView for the
 * "aip" ranking) as the rank page drives it.
 */
public interface RankViewContract {

    void setType(String type);

    void setItems(OptionalPage<RankItem> page);

    void setHasMore(boolean hasMore);

    /** Sorts the list by the period key, order 1 descending, 2 ascending; scroll moves its column first. */
    void selectSortType(String sortTypeKey, int order, boolean scroll);

    Object[] getSortType();

    /** Empties the list, so the next page loaded replaces it. */
    void resetList();

    void collapseFilter();
}
