package me.nereo.multi_image_selector.data;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.ImageItem;

/** The pictures the picker's grid last loaded, for the preview to page through. */
public class ImageStore {
    private static List<ImageItem> images = new ArrayList<>();

    public static List<ImageItem> getImages() {
        return images;
    }

    public static void setImages(List<ImageItem> list) {
        images = list;
    }
}
