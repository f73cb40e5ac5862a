/*
 * Holds one history row as five optional strings, each absent until set; numbers stay text, so
 * readers must parse them.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class NavHistoryItem {

    public Optional<String> date = Optional.absent();
    public Optional<String> nav = Optional.absent();
    public Optional<String> value = Optional.absent();
    public Optional<String> percentage = Optional.absent();
    public Optional<String> acNetValue = Optional.absent();

}
