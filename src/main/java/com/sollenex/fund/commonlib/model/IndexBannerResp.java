/*
 * Holds a banner's cover image URL and text, each absent until set.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class IndexBannerResp {
    public Optional<String> coverImg = Optional.absent();//图片url
    public Optional<String> content = Optional.absent();//内容文本
}
