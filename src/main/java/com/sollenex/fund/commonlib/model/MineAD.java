/*
 * Describes an optional advertisement entry; every field, including the AD itself, starts absent,
 * so an unset value reads as absent rather than null.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class MineAD {
    public Optional<AD> ad = Optional.absent();

    public static class AD {
        public Optional<Integer> type = Optional.absent();
        public Optional<String> redirectUrl = Optional.absent();
        public Optional<Long> ts = Optional.absent();
        public Optional<String[]> images = Optional.absent();
    }
}
