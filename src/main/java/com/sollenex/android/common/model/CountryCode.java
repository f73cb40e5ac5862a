package com.sollenex.android.common.model;

import com.sollenex.android.model.IAlphabetSortable;
import com.sollenex.android.model.SnowBallType;

/**
 * One entry of the country code list: its Chinese name, the pinyin of that name (which files it
 * under a letter and orders it) and its dialling code without the "+".
 */
public class CountryCode implements SnowBallType, IAlphabetSortable, Comparable<CountryCode> {

    public String cnName;
    public String pyName;
    public String code;

    @Override
    public String getAlphabets() {
        return pyName;
    }

    @Override
    public String showName() {
        return cnName + "  +" + code;
    }

    @Override
    public int compareTo(CountryCode other) {
        return pyName.compareToIgnoreCase(other.pyName);
    }

    /** What the search box matches against: the name, its pinyin and the code. */
    @Override
    public String toString() {
        return cnName + " " + pyName + " +" + code;
    }
}
