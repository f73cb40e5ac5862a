/*
 * Key-value storage that sends reads and writes either to a private SharedPreferences file named
 * "sp_file_" plus the subclass's storage name, or, when a subclass makes isMmkvEnabled return
 * true, to an MMKV instance with that same ID. The SharedPreferences object is opened in both
 * cases, which lets importFromPreferences copy its data into MMKV and lets clearAsync use it.
 * Change listeners are kept in a weak map. On the SharedPreferences path they are wrapped and
 * registered with the platform. On the MMKV path the put, remove and clear methods compare old and
 * new values and call notifyChanged themselves.
 */
package com.sollenex.android.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * SharedPreferences封装类，它继承自Storage接口，从而构建基础的字段值获取和写入，
 * 同时，如果开启mmkv化，它会替换原有的SharedPreferences
 */
public abstract class BaseStorage implements Storage {

  /**
   * Null unless MMKV was enabled at construction; every MMKV branch relies on isMmkvEnabled still
   * returning what it returned then.
   */
  private MMKV mmkv;
  /**
   * Static, so MMKV.initialize runs once for all instances in the process rather than once per
   * storage.
   */
  private static boolean mmkvInitialized = false;
  @Deprecated
  private final SharedPreferences preferences;
  private final Object lock = new Object();
  /**
   * Keys are the caller's listeners, held weakly. Values are the wrappers registered with
   * SharedPreferences, which hold the listener only weakly, so an entry can still be collected.
   */
  private final WeakHashMap<OnChangeListener, SharedPreferences.OnSharedPreferenceChangeListener> listeners = new WeakHashMap<>();

  protected BaseStorage(Context context) {
    // For example, the storage name "chart_settings" gives the file and MMKV ID
    // "sp_file_chart_settings".
    String fileName = "sp_file_" + String.format("%s", getStorageName());
    checkName(fileName);
    preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

    // Runs inside the constructor, so a subclass's isMmkvEnabled override is called before that
    // subclass's own fields are set and must not depend on them.
    initMmkv(context, fileName);
  }

  /**
   * Returns null on the SharedPreferences path, which is why clear checks for null before
   * notifying.
   */
  public String[] getAllKeys() {
    if (isMmkvEnabled()) {
      return mmkv.allKeys();
    }
    return null;
  }

  @Nullable
  @Override
  public String getString(String key, @Nullable String defValue) {
    if (isMmkvEnabled()) {
      return mmkv.getString(key, defValue);
    } else {
      return preferences.getString(key, defValue);
    }
  }

  @Nullable
  @Override
  public Set<String> getStringSet(String key, @Nullable Set<String> defValue) {
    if (isMmkvEnabled()) {
      return mmkv.getStringSet(key, defValue);
    } else {
      return preferences.getStringSet(key, defValue);
    }
  }

  @Override
  public int getInt(String key, int defValue) {
    if (isMmkvEnabled()) {
      return mmkv.getInt(key, defValue);
    } else {
      return preferences.getInt(key, defValue);
    }
  }

  @Override
  public long getLong(String key, long defValue) {
    if (isMmkvEnabled()) {
      return mmkv.getLong(key, defValue);
    } else {
      return preferences.getLong(key, defValue);
    }
  }

  @Override
  public float getFloat(String key, float defValue) {
    if (isMmkvEnabled()) {
      return mmkv.getFloat(key, defValue);
    } else {
      return preferences.getFloat(key, defValue);
    }
  }

  @Override
  public boolean getBoolean(String key, boolean defValue) {
    if (isMmkvEnabled()) {
      return mmkv.getBoolean(key, defValue);
    } else {
      return preferences.getBoolean(key, defValue);
    }
  }

  @Override
  public boolean contains(String key) {
    if (isMmkvEnabled()) {
      return mmkv.contains(key);
    } else {
      return preferences.contains(key);
    }
  }

  @Override
  public void putString(String key, @Nullable String value) {
    if (isMmkvEnabled()) {
      // 1. 先判断逻辑上，先读取之前的值
      String previousValue = mmkv.decodeString(key, "");
      // 2. 存储新的值
      mmkv.putString(key, value);
      // 3. 最后，两个值做对比，如果不同，值发生变化，notifyChanged，外面监听器就能监听到变化了
      if (!previousValue.equals(value)) {
        // An absent key reads as "", so writing "" to a new key sends no notification. Writing
        // null always notifies, because equals(null) is false.
        notifyChanged(key);
      }
    } else {
      getEditor().putString(key, value).apply();
    }
  }

  @Override
  public void putStringSet(String key, @Nullable Set<String> value) {
    if (isMmkvEnabled()) {
      Set<String> oldStringSet = mmkv.getStringSet(key, null);
      // isEqual ends true when the set changed: one side is null and the other is not, or the
      // sizes or contents differ. For example, old {a,b} and new {b,a} match in size and
      // containsAll, so no notification is sent.
      boolean isEqual = false;
      if (oldStringSet != null) {
        if (value == null) {
          isEqual = true;
        }
      } else {
        if (value != null) {
          isEqual = true;
        }
      }

      if (oldStringSet != null && value != null) {
        if (oldStringSet.size() != value.size() || !oldStringSet.containsAll(value)) {
          isEqual = true;
        }
      }

      // A null set removes the key instead of storing null.
      if (value == null) {
        mmkv.remove(key);
        if (isEqual) {
          notifyChanged(key);
        }
        return;
      }

      mmkv.putStringSet(key, value);

      if (isEqual) {
        notifyChanged(key);
      }
    } else {
      getEditor().putStringSet(key, value).apply();
    }
  }

  @Override
  public void putInt(String key, int value) {
    if (isMmkvEnabled()) {
      // The -1 default makes an absent key count as -1, so storing -1 into a new key sends no
      // notification. putLong and putFloat behave the same way, and putBoolean does so for false.
      int oldValue = getInt(key, -1);
      mmkv.putInt(key, value);
      if (oldValue != value) {
        notifyChanged(key);
      }
    } else {
      getEditor().putInt(key, value).apply();
    }
  }

  @Override
  public void putLong(String key, long value) {
    if (isMmkvEnabled()) {
      long oldValue = getLong(key, -1);
      mmkv.putLong(key, value);
      if (oldValue != value) {
        notifyChanged(key);
      }
    } else {
      getEditor().putLong(key, value).apply();
    }
  }

  @Override
  public void putFloat(String key, float value) {
    if (isMmkvEnabled()) {
      float oldValue = getFloat(key, -1);
      mmkv.putFloat(key, value);
      if (oldValue != value) {
        notifyChanged(key);
      }
    } else {
      getEditor().putFloat(key, value).apply();
    }
  }

  @Override
  public void putBoolean(String key, boolean value) {
    if (isMmkvEnabled()) {
      boolean oldValue = getBoolean(key, false);
      mmkv.putBoolean(key, value);
      if (oldValue != value) {
        notifyChanged(key);
      }
    } else {
      getEditor().putBoolean(key, value).apply();
    }
  }

  @Override
  public void remove(String key) {
    if (isMmkvEnabled()) {
      mmkv.remove(key);
      // Notifies even when the key was not present.
      notifyChanged(key);
    } else {
      getEditor().remove(key).apply();
    }
  }

  @Override
  public void clear() {
    if (isMmkvEnabled()) {
      // The keys are captured before clearing so that each one can still be reported afterwards.
      String[] allKeys = getAllKeys();
      mmkv.clear();
      if (allKeys != null) {
        for (String key : allKeys) {
          notifyChanged(key);
        }
      }
    } else {
      // This path clears synchronously with commit, unlike clearAsync.
      getEditor().clear().commit();
    }
  }

  /**
   * 对byte数据进行base64编码，保存至preferences
   */
  @Override
  public void putBytes(String key, byte[] value) {
    String base64 = null;
    // A null array is stored as a null string, so putString handles it.
    if (value != null) {
      base64 = Base64.encodeToString(value, Base64.DEFAULT);
    }
    putString(key, base64);
  }

  @Override
  public byte[] getBytes(String key) {
    // Reads back the Base64 text that putBytes wrote, using the same DEFAULT flags.
    String base64 = getString(key, "");
    return Base64.decode(base64, Base64.DEFAULT);
  }

  /**
   * 注册监听器，本质上通过在SharedPreferences构造专门的监听器类ListenerWrapper，底层SharedPreferences调用其接口，
   * 它把变动事件传播给外部传入的OnChangeListener上
   */
  @Override
  public void registerListener(OnChangeListener listener) {
    ListenerWrapper listenerWrapper = new ListenerWrapper(this, listener);
    // 使用WeakHashMap缓存listener，如果外部不主动解绑listener，过了GC后会移除。
    synchronized (lock) {
      // Stored on both paths, because notifyChanged iterates this map on the MMKV path.
      listeners.put(listener, listenerWrapper);
    }
    if (isMmkvEnabled()) {
      return;
    }
    // SharedPreferences does not hold its listeners strongly, so the map's strong reference to the
    // wrapper is what keeps this registration alive.
    preferences.registerOnSharedPreferenceChangeListener(listenerWrapper);
  }

  @Override
  public void unregisterListener(OnChangeListener listener) {
    SharedPreferences.OnSharedPreferenceChangeListener listenerWrapper;
    synchronized (lock) {
      listenerWrapper = listeners.remove(listener);
    }
    if (isMmkvEnabled()) {
      return;
    }
    preferences.unregisterOnSharedPreferenceChangeListener(listenerWrapper);
  }

  /**
   * 异步把当前preference里的内容都清空
   */
  @Override
  public void clearAsync() {
    // Always clears the SharedPreferences file, even when MMKV is enabled, and this class sends no
    // notifications from here.
    getEditor().clear().apply();
  }

  @Override
  public final void importFromPreferences() {
    // Copies the SharedPreferences file's contents into the MMKV instance; otherwise does nothing.
    if (isMmkvEnabled()) {
      mmkv.importFromSharedPreferences(preferences);
    }
  }

  /**
   * Subclasses return true to switch to MMKV. It is read at construction and again on every call,
   * so its result has to stay constant.
   */
  public boolean isMmkvEnabled() {
    return false;
  }

  /**
   * Storage类与SharedPreferences的映射：
   * 1. Storage -> SharedPreferences
   * 2. Storage name -> SharedPreferences name
   */
  protected abstract String getStorageName();

  private void checkName(String name) {
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("name of mSharedPreferences should not be null or empty");
    }
  }

  private void initMmkv(Context context, String fileName) {
    if (isMmkvEnabled()) {
      if (!mmkvInitialized) {
        MMKV.initialize(context);
        mmkvInitialized = true;
      }
      mmkv = MMKV.mmkvWithID(fileName);
    }
  }

  /**
   * 简单的变化监听，上面的基础字段的iu操作，如果有变化，则执行监听。
   */
  private void notifyChanged(String key) {
    synchronized (lock) {
      // Iterates a copy of the keys, so listeners see a snapshot. Callbacks run while the lock is
      // held, on the thread that made the change.
      for (OnChangeListener listener : new ArrayList<>(listeners.keySet())) {
        listener.onSharedPreferenceChanged(this, key);
      }
    }
  }


  private SharedPreferences.Editor getEditor() {
    return preferences.edit();
  }


  /**
   * 它是一个单纯的，private的内部类，它构造时，需要一个storage和变动监听器来实例化自己
   */
  private static class ListenerWrapper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Storage storage;
    private final WeakReference<OnChangeListener> listener;

    ListenerWrapper(Storage storage, OnChangeListener listener) {
      this.storage = storage;
      this.listener = new WeakReference<>(listener);

    }
    /**
     * 最后，它实现了SharedPreferences的变动监听器，当底层SharedPreferences值发生变化后，它会将这个事件传递给listener，
     * 从而达到监听器底层的变化。
     * */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Passes the owning storage, not the SharedPreferences, to the listener, and drops the event
      // once the listener has been collected.
      OnChangeListener target = listener.get();
      if (target != null) {
        target.onSharedPreferenceChanged(storage, key);
      }
    }
  }
}
