/*
 * Pairs a region code with a city name and derives firstChar, an uppercase index letter, from the
 * city's first character so that compareTo can sort cities. The polyphone map is checked first,
 * and pinyin4j is the fallback. firstChar and isCheck are transient, so neither travels with
 * serialized data.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class RegionCityBean implements Serializable, Comparable<RegionCityBean> {

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("city")
    public String city;

    /**
     * Picks firstChar from the city's first character: a polyphone prefix match wins, otherwise
     * the uppercased first letter of its first pinyin reading. A null or empty city leaves firstChar null; any
     * exception sets "#".
     */
    public RegionCityBean(String code, String city) {

        this.code = code;
        this.city = city;
        if (!TextUtils.isEmpty(city)) {
            try {
                for (Map.Entry<String, String> entry : polyphone.entrySet()) {
                    if (city.startsWith(entry.getKey())) {

                        firstChar = entry.getValue().toUpperCase();

                        // Returning here stops the pinyin lookup from overwriting the fixed
                        // letter; for 重庆 this yields C.
                        return;
                    }

                }
                String[] pinyinArr =
                        PinyinHelper.toHanyuPinyinStringArray(city.toCharArray()[0]);
                // When the first character has no pinyin reading, such as a Latin letter, pinyin4j
                // returns null and reading length throws, so the catch sets "#". An empty array
                // would leave firstChar null.
                if (pinyinArr.length > 0) {
                    // This keeps only the first letter of the syllable.
                    firstChar = pinyinArr[0].substring(0, 1).toUpperCase();
                }
            } catch (Exception e) {
                firstChar = "#";
            }
        }

    }

    // 首字为多音字的城市，指定其首字母
    public Map<String, String> polyphone = new HashMap<String, String>() {{
        // Field initializers run before the constructor body, so this map is filled when the
        // constructor reads it.
        put("重庆", "C");
    }};

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public transient boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public transient String firstChar;

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    @Override
    public int compareTo(@NonNull RegionCityBean another) {
        // Orders by firstChar alone, so "B" sorts before "C" and cities sharing a letter compare
        // equal; both beans need a non-null firstChar.
        return getFirstChar().compareTo(another.getFirstChar());
    }
}
