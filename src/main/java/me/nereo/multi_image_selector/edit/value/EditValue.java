package me.nereo.multi_image_selector.edit.value;

/** The editor's view state while clipping: the picture's turn in degrees and its scale. */
public class EditValue {
    public final float scale;
    public final float rotate;

    public EditValue(float scale, float rotate) {
        this.scale = scale;
        this.rotate = rotate;
    }

    public static boolean isChanged(EditValue a, EditValue b) {
        return a.scale != b.scale || a.rotate != b.rotate;
    }
}
