package com.sollenex.android.stockmodule.model.stockselector;

import java.io.Serializable;

/**
 * An industry of the stock screener: its code, name and pinyin, and whether it is ticked.
 */
public class Contact implements Serializable, Comparable<Contact> {

    private String encode;
    private String name;
    private String pinyin;
    private boolean check;

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /** by pinyin, so the industries list in letter groups */
    @Override
    public int compareTo(Contact another) {
        return String.valueOf(pinyin).compareTo(String.valueOf(another.pinyin));
    }
}
