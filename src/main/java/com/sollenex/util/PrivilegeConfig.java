/*
 * Maps a number's sign to one of three configured int codes, with three separate code sets, and
 * reports whether two stored version strings differ. The singleton's fields stay at their
 * defaults, with every code 0, until setSource or refreshSource copies a Config into them. Later
 * changes to that Config are not seen until the next such call. The boxed resolveCode overloads
 * treat null like zero, and getColor hands its value to the Double overload.
 */
package com.sollenex.util;

import androidx.annotation.Nullable;

/**
 * 按数值正负返回对应配置值
 */
public class PrivilegeConfig {

    private int greaterCode;
    private int lessCode;
    private int equalCode;
    private int positiveCode;
    private int negativeCode;
    private int zeroCode;
    private int positiveSign;
    private int negativeSign;
    private int zeroSign;
    public String currentVersion;
    public String savedVersion;
    /**
     * Serves only as the copy source for loadFields; getters and resolvers read the copied fields,
     * not this object.
     */
    private Config source;

    private PrivilegeConfig() {
    }

    private static class PrivilegeConfigHolder {
        private static final PrivilegeConfig instance = new PrivilegeConfig();
    }

    public static PrivilegeConfig getInstance() {
        return PrivilegeConfig.PrivilegeConfigHolder.instance;
    }

    public static PrivilegeConfig instance() {
        return getInstance();
    }

    /**
     * The stored choice differs from the red-down version exactly when rises show in red.
     */
    public boolean isRedUp() {
        return isVersionChanged();
    }

    /**
     * Resolves to the resolveCode(Double) overload, so null gives equalCode and -1.5 gives
     * lessCode.
     */
    public int getColor(@Nullable Double value) {
        return resolveCode(value);
    }

    /**
     * Requires a non-null source; copies all nine codes and both version strings in one pass.
     */
    private void loadFields() {
        this.greaterCode = this.source.greaterCode;
        this.lessCode = this.source.lessCode;
        this.positiveCode = this.source.positiveCode;
        this.negativeCode = this.source.negativeCode;
        this.positiveSign = this.source.positiveSign;
        this.negativeSign = this.source.negativeSign;
        this.equalCode = this.source.equalCode;
        this.zeroCode = this.source.zeroCode;
        this.zeroSign = this.source.zeroSign;
        this.currentVersion = this.source.currentVersion;
        this.savedVersion = this.source.savedVersion;
    }

    /**
     * Compares with equals, so distinct but equal strings count as unchanged; currentVersion must
     * be non-null.
     */
    public boolean isVersionChanged() {
        return !this.currentVersion.equals(this.savedVersion);
    }

    /**
     * Primitive int, long and float arguments widen to double and land here. NaN fails both tests
     * and gives equalCode.
     */
    public int resolveCode(double value) {
        if (value > 0) {
            return greaterCode;
        } else if (value < 0) {
            return lessCode;
        }
        return equalCode;
    }

    /**
     * Null and NaN both end at equalCode, and so does -0.0, which is neither above nor below zero.
     */
    public int resolveCode(@Nullable Double value) {
        if (value == null) {
            return equalCode;
        } else if (value > 0) {
            return greaterCode;
        } else if (value < 0) {
            return lessCode;
        }
        return equalCode;
    }

    /**
     * Unboxed and compared as a long, so Long 5 gives greaterCode and Long -1 gives lessCode.
     */
    public int resolveCode(@Nullable Long value) {
        if (value == null) {
            return equalCode;
        } else if (value > 0) {
            return greaterCode;
        } else if (value < 0) {
            return lessCode;
        }
        return equalCode;
    }

    public int resolveCode(@Nullable Integer value) {
        if (value == null) {
            return equalCode;
        } else if (value > 0) {
            return greaterCode;
        } else if (value < 0) {
            return lessCode;
        }
        return equalCode;
    }

    public int resolveCode(@Nullable Float value) {
        if (value == null) {
            return equalCode;
        } else if (value > 0) {
            return greaterCode;
        } else if (value < 0) {
            return lessCode;
        }
        return equalCode;
    }

    /**
     * Uses the positive, negative and zero codes instead of greater, less and equal, and accepts
     * only a primitive double.
     */
    public int resolveSecondaryCode(double value) {
        if (value > 0) {
            return positiveCode;
        } else if (value < 0) {
            return negativeCode;
        }
        return zeroCode;
    }

    /**
     * A third independent set: 3.0 gives positiveSign, -3.0 negativeSign, and 0.0 or NaN zeroSign.
     */
    public int resolveTertiaryCode(double value) {
        if (value > 0) {
            return positiveSign;
        } else if (value < 0) {
            return negativeSign;
        }
        return zeroSign;
    }

    public int getGreaterCode() {
        return greaterCode;
    }

    public int getLessCode() {
        return lessCode;
    }

    public int getEqualCode() {
        return equalCode;
    }

    public void setSource(Config source) {
        this.source = source;
        loadFields();
    }

    /**
     * Behaves like setSource: it replaces the source and copies every field again.
     */
    public void refreshSource(Config source) {
        this.source = source;
        loadFields();
    }

    public static class Config {
        public int greaterCode;             //resolveCode 数值大于基准时的取值
        public int lessCode;                //resolveCode 数值小于基准时的取值
        public int equalCode;               //resolveCode 数值等于基准或为空时的取值
        public int zeroCode;                //resolveSecondaryCode 数值等于0时的取值
        public int positiveCode;            //resolveSecondaryCode 数值大于0时的取值
        public int negativeCode;            //resolveSecondaryCode 数值小于0时的取值
        public int positiveSign;            //resolveTertiaryCode 数值大于0时的取值
        public int negativeSign;            //resolveTertiaryCode 数值小于0时的取值
        public int zeroSign;                //resolveTertiaryCode 数值等于0时的取值
        public String currentVersion;         //当前版本
        public String savedVersion;           //保存的版本
    }
}
