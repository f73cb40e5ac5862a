/*
 * Holds a banner's url, cover image and content, each an Optional that starts absent rather than
 * null.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class Banner {

    public Optional<String> url = Optional.absent();;

    public Optional<String> coverImg = Optional.absent();;

    public Optional<String> content = Optional.absent();

}
