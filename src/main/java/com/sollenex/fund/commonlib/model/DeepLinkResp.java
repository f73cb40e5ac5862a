/*
 * Holds a deep link's url and channel, both Optional values starting absent.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class DeepLinkResp {
    public Optional<String> url = Optional.absent();
    public Optional<String> channel =  Optional.absent();
}
