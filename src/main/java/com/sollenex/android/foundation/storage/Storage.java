/*
 * Contract for typed key-value storage. Getters take a default that is returned when the key is
 * absent, setters write values, and listeners registered here are told which storage and which key
 * changed.
 */
package com.sollenex.android.foundation.storage;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * 封装了Storage接口的样式，它有基础的值获取和存储方式，提供异步方法与其他方法，
 * 子类要做的，头部要重写构造方法并重写StorageName方法，这样，就能借用SharedPreferences的方法。
 * 同时，它内部还有一个监听器，用户使用者可以在其他地方监听它的变动
 */
public interface Storage {
  @Nullable
  String getString(String key, @Nullable String defValue);

  @Nullable
  Set<String> getStringSet(String key, @Nullable Set<String> defValue);

  int getInt(String key, int defValue);

  long getLong(String key, long defValue);

  float getFloat(String key, float defValue);

  boolean getBoolean(String key, boolean defValue);

  boolean contains(String key);

  void remove(String key);

  void putLong(String key, long value);

  void putFloat(String key, float value);

  void clearAsync();

  void clear();

  void registerListener(OnChangeListener listener);

  void unregisterListener(OnChangeListener listener);

  void putString(String key, @Nullable String value);

  void putStringSet(String key, @Nullable Set<String> value);

  void putInt(String key, int value);

  void putBoolean(String key, boolean value);

  /**
   * No native byte type exists in this contract; BaseStorage stores byte arrays as Base64 strings.
   */
  void putBytes(String key, byte[] value);

  byte[] getBytes(String key);

  // Another name for contains.
  default boolean hasKey(String key) {
    return contains(key);
  }

  /**
   * 类似OnSharedPreferenceChangeListener，它额外增加了一个storage参数，主要是为了外面的监听器多拿一个参数，做精细处理，
   */
  interface OnChangeListener {
    /**
     * Receives the storage itself rather than a SharedPreferences, so one listener can tell
     * several storages apart.
     */
    void onSharedPreferenceChanged(Storage storage, String key);
  }

  /**
   * In BaseStorage, copies the SharedPreferences data into MMKV when MMKV is enabled and otherwise
   * does nothing.
   */
  void importFromPreferences();
}
