package me.nereo.multi_image_selector.edit.value;

import android.animation.TypeEvaluator;

/** Steps an EditValue from one state to another, each field on a straight line. */
public class ValueEvaluator implements TypeEvaluator<EditValue> {
    @Override
    public EditValue evaluate(float fraction, EditValue start, EditValue end) {
        return new EditValue(start.scale + (end.scale - start.scale) * fraction,
                start.rotate + (end.rotate - start.rotate) * fraction);
    }
}
