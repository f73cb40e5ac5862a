/*
 * Builds the storage name from a required module name followed by a suffix, so subclasses supply
 * those two parts instead of a name. getStorageName is final, so this rule cannot be bypassed.
 */
package com.sollenex.android.foundation.storage;

import android.content.Context;
import android.text.TextUtils;

public abstract class ModuleStorage extends BaseStorage {
  protected ModuleStorage(Context context) {
    super(context);
  }


  /**
   * 使用模块名加后缀作为存储名
   */
  @Override
  protected final String getStorageName() {
    String moduleName = getModuleName();
    // Called during the BaseStorage constructor, so getModuleName must not rely on subclass
    // fields. For example, "chart" plus "_cfg" gives the file "sp_file_chart_cfg".
    if (TextUtils.isEmpty(moduleName)) {
      throw new IllegalArgumentException("moduleName is null or empty!");
    } else {
      return moduleName + getModuleSuffix();
    }
  }

  /**
   * 存储名的后缀，拼接在模块名之后
   */
  protected abstract String getModuleSuffix();

  /**
   * 模块名，不可为空
   */
  protected abstract String getModuleName();
}
