/*
 * Holds one picture's file path, name, time value and mine string as a Serializable bean, so lists
 * of them can travel in Intent extras; two Image objects count as equal when their paths match.
 */
package me.nereo.fund_image_selector.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Image implements Serializable {
    public String path;
    public String name;
    public String mine;
    public long time;

    public Image(String path,String name,long time,String mine){
        this.path = path;
        this.name = name;
        this.time = time;
        this.mine = mine;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        try {
            Image other = (Image)o;
            return TextUtils.equals(this.path, other.path);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the path alone to stay consistent with equals; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
