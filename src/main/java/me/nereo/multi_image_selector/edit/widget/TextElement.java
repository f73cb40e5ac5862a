package me.nereo.multi_image_selector.edit.widget;

/** A text typed in the editor, drawn on the picture in its colour. */
public class TextElement {
    private final String text;
    private final int color;

    public TextElement(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
