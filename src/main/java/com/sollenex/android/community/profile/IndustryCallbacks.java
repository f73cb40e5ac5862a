/*
 * Declares an empty Presenter-derived interface and view callbacks that show a list of industries
 * and a list of recommended user groups.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

public interface IndustryCallbacks {

    interface IndustryBaseCallback extends Presenter {

    }

    interface IndustryCallback {

        void showIndustries(ArrayList<IndustryOfUser> industries);

        void showRecommendGroups(List<RecommendUserGroup> groups);
    }

}
