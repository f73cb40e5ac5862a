/*
 * Declares a Unit annotation with source retention, so compiled classes keep no trace of it.
 */
package com.sollenex.gear.util.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内存单位
 */
public final class MemoryConstants {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }

}
