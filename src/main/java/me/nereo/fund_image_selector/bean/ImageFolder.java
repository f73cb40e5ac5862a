/*
 * Groups images under one folder with a path, display name, cover image and image list; equality
 * compares folder names only, so two folders with the same name match even if their paths differ.
 */
package me.nereo.fund_image_selector.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 文件夹信息类
 */
 
public class ImageFolder {
    public String path;
    public String name;
    public Image cover;
    public List<Image> images;

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder)o;
            return TextUtils.equals(other.name, this.name);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
