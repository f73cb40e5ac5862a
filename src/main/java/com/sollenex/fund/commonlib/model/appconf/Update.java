/*
 * Update details whose five fields are each an Optional that starts absent, so an unset version,
 * versionCode, pkgSize, description or downloadUrl reads as absent instead of null.
 */
package com.sollenex.fund.commonlib.model.appconf;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class Update {

    public Optional<String> version = com.sollenex.fund.djbasiclib.optional.Optional.absent();
    /**
     * 编译版本号
     */
    public Optional<Integer> versionCode = com.sollenex.fund.djbasiclib.optional.Optional.absent();

    public Optional<String> pkgSize = com.sollenex.fund.djbasiclib.optional.Optional.absent();
    public Optional<String> description = com.sollenex.fund.djbasiclib.optional.Optional.absent();
    public Optional<String> downloadUrl = com.sollenex.fund.djbasiclib.optional.Optional.absent();
}
