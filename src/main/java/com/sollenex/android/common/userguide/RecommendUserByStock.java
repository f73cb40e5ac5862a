package com.sollenex.android.common.userguide;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

import java.util.List;

/**
 * One group of the recommended users: the users who write about a stock, under the stock's
 * "name(symbol)" title.
 */
public class RecommendUserByStock {

    @Expose
    public String nameSymbol;
    @Expose
    public List<User> users;
}
