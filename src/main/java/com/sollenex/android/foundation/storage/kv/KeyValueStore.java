/*
 * Abstracts storing and reading string values by string key, with a default returned on read.
 */
package com.sollenex.android.foundation.storage.kv;

import androidx.annotation.NonNull;

/**
 * 简单的key-value存储的抽象
 */
public interface KeyValueStore {

    public void put(@NonNull String key, String value);


    public String get(@NonNull String key, String defaultValue);


}
