package com.sollenex.fund.djbasiclib.optional;

import androidx.annotation.Nullable;

/**
 * Maps a value of type F to a value of type T. The result may be null.
 */
public interface Transformer<F, T> {

    /**
     * Returns a transformed value for a certain {@code originValue}.
     *
     * @param originValue the original value.
     * @return the transformed value.
     */
    @Nullable
    T transform(F originValue);
}
