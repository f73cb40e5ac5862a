/*
 * Describes one hotbar entry; the three text fields start absent rather than null, so callers test
 * for presence instead of checking for null.
 */
package com.sollenex.fund.commonlib.model;

import android.graphics.drawable.Drawable;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class Hotbar {
    public Optional<String> imgUrl = Optional.absent();
    public Optional<String> linkUrl = Optional.absent();
    public Optional<String> name = Optional.absent();
    public Drawable icon = null; //图标
    public boolean isNew = false; //是否为新
}
