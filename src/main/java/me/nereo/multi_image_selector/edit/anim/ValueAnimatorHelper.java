/*
 * Animates between two EditValue states with an ease-in-out curve and records whether those states
 * differ. animateBetween sets the start and end values, which goes through setObjectValues to
 * attach a single lazily created ValueEvaluator, and then stores EditValue.isChanged.
 */
package me.nereo.multi_image_selector.edit.anim;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import me.nereo.multi_image_selector.edit.value.EditValue;
import me.nereo.multi_image_selector.edit.value.ValueEvaluator;

public class ValueAnimatorHelper extends ValueAnimator {
    private ValueEvaluator evaluator;
    private boolean changed = false;
    public ValueAnimatorHelper() {
        super();
        setInterpolator(new AccelerateDecelerateInterpolator());
    }


    @Override
    public void setObjectValues(Object... values) {
        super.setObjectValues(values);
        if (evaluator == null) {
            evaluator = new ValueEvaluator();
        }
        // Applied again on every call, so each new pair of values uses this evaluator instead of
        // the default one.
        setEvaluator(evaluator);
    }

    public void animateBetween(EditValue now, EditValue last) {
        setObjectValues(now, last);
        // isChanged reports only the most recent pair passed here.
        changed = EditValue.isChanged(now, last);
    }

    public boolean isChanged() {
        return changed;
    }
}
