/*
 * Declares a Unit annotation with source retention, so compiled classes keep no trace of it.
 */
package com.sollenex.gear.util.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 时间单位
 */
public final class TimeConstants {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }

}
