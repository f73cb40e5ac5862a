package me.nereo.multi_image_selector.edit.widget;

/** What a touch on the editor's picture does: nothing, draw, pixelate, or set the clip frame. */
public enum IMGMode {
    NONE, DOODLE, MOSAIC, CLIP
}
