package com.sollenex.fund.quoation.rank;

import android.os.Bundle;

import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.stockmodule.model.RankFilterConf;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.RankItem;

/**
 * Loads the fund ranking for FundRankPage: the filter configuration of a ranking type
 * (/v3/filter/conf) and the pages of its categories (/v3/filter/all), each answer handed to the
 * page if it is still attached.
 */
public class RankPresenter extends RankContract.Presenter {
    private String rankType;

    @Override
    void loadData(Bundle data) {
        String type = data == null ? null : data.getString("type");
        if (!StringFormatter.isEmpty(type)) {
            rankType = type;
            if (getView() != null) {
                getView().setType(type);
            }
        }
    }

    @Override
    void loadInitialData() {
        if (!StringFormatter.isEmpty(rankType)) {
            loadFilterConf(rankType);
        }
    }

    @Override
    void loadRankTypes(String rankType) {
        this.rankType = rankType;
        loadFilterConf(rankType);
    }

    private void loadFilterConf(final String type) {
        FundHttpManager.getInstance().getNoticeApi().loadFilterConf(type, new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                // an answer for a type the page has left is dropped
                if (getView() != null && o != null && type.equals(rankType)) {
                    getView().onFilterLoaded((RankFilterConf) o);
                }
            }
        });
    }

    @Override
    void loadRankList(String rankType, final int position, final String categoryKey, final String orderBy,
                      int size, int page, String order) {
        FundHttpManager.getInstance().getNoticeApi().loadFilteredRanks(categoryKey, orderBy, size, page, order, new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                if (getView() != null && o != null) {
                    getView().onRankLoaded(position, categoryKey, orderBy, (OptionalPage<RankItem>) o);
                }
            }
        });
    }
}
