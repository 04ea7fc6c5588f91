/*
 * Animates a TextView that changes place and text size between two scenes. The start and end
 * captures both record the view's layout bounds and pixel text size under two namespaced keys.
 * createAnimator then returns a 0-to-1 animator whose every frame sets the text size and the four
 * edges to the linear mix of start and end. Views that are not TextViews record nothing and get no
 * animator.
 */
package com.cyvavia.voice.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared-element transition that carries a TextView from its old bounds and text size to its new
 * ones.
 */
public class TextviewTransition extends Transition {

    /**
     * Keys follow the package:class:property form, so they cannot clash with values that other
     * transitions store in the same map.
     */
    private static final String PROP_BOUNDS = "com.cyvavia.voice:TextviewTransition:bounds";
    private static final String PROP_TEXT_SIZE = "com.cyvavia.voice:TextviewTransition:textSize";

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues values) {
        if (values.view instanceof TextView) {
            TextView view = (TextView) values.view;
            values.values.put(PROP_BOUNDS, new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
            // getTextSize is in pixels, which is why the animation sets sizes with
            // COMPLEX_UNIT_PX.
            values.values.put(PROP_TEXT_SIZE, view.getTextSize());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // No animator when either scene lacks the view or it is no TextView, since only
        // captureValues puts PROP_BOUNDS.
        if (startValues == null || endValues == null || !startValues.values.containsKey(PROP_BOUNDS)
                || !endValues.values.containsKey(PROP_BOUNDS)) {
            return null;
        }
        final TextView view = (TextView) endValues.view;
        final Rect from = (Rect) startValues.values.get(PROP_BOUNDS);
        final Rect to = (Rect) endValues.values.get(PROP_BOUNDS);
        final float fromSize = (Float) startValues.values.get(PROP_TEXT_SIZE);
        final float toSize = (Float) endValues.values.get(PROP_TEXT_SIZE);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Linear mix: from 14 px to 28 px, a fraction of 0.5 gives 21 px.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fromSize + (toSize - fromSize) * f);
                // Edges are set directly, bypassing layout, and rounded: left moving from 10 to 30
                // at a fraction of 0.25 gives 15.
                view.setLeft(Math.round(from.left + (to.left - from.left) * f));
                view.setTop(Math.round(from.top + (to.top - from.top) * f));
                view.setRight(Math.round(from.right + (to.right - from.right) * f));
                view.setBottom(Math.round(from.bottom + (to.bottom - from.bottom) * f));
            }
        });
        return animator;
    }
}
