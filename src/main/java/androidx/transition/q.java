package androidx.transition;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Propagates values based on the position of the View in the Scene's ViewGroup, measured from
 * the side set with {@link #setSide(int)}. Gravity.START and Gravity.END are resolved with the
 * layout direction of the Scene's ViewGroup.
 */
public class q extends VisibilityPropagation {

    // Side treated as the edge for calculating propagation
    private int mSide = Gravity.BOTTOM;
    // The duration is divided by this to get the largest start delay
    private float mPropagationSpeed = 3;

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues) {
        // With neither start nor end values there is nothing to place, so the delay is zero.
        if (startValues == null && endValues == null) {
            return 0;
        }

        TransitionValues seen = endValues;
        int directionMultiplier = 1;
        // End values are used with a positive delay. When end values are missing, or
        // getViewVisibility(startValues) equals View.VISIBLE, start values are used and the delay is negated.
        if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
            seen = startValues;
            directionMultiplier = -1;
        }

        int viewCenterX = getViewX(seen);
        int viewCenterY = getViewY(seen);

        Rect epicenter = transition.getEpicenter();
        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);
        // Root bounds in screen coordinates, shifted by the rounded translation. Right and bottom
        // add the plain width and height.
        final int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        final int top = loc[1] + Math.round(sceneRoot.getTranslationY());
        final int right = left + sceneRoot.getWidth();
        final int bottom = top + sceneRoot.getHeight();

        int centerX;
        int centerY;
        if (epicenter != null) {
            centerX = epicenter.centerX();
            centerY = epicenter.centerY();
        } else {
            // Without an epicenter the root's midpoint is used, e.g. left 0 and right 1080 give
            // centerX 540.
            centerX = (left + right) / 2;
            centerY = (top + bottom) / 2;
        }

        final int centerDiff = distance(sceneRoot, viewCenterX, viewCenterY,
                centerX, centerY, left, top, right, bottom);
        final int maxDiff = getMaxDistance(sceneRoot);
        float distanceFraction = (float) centerDiff / maxDiff;
        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }

        // Example: duration 300, mPropagationSpeed 3, fraction 0.5 gives 300 / 3 * 0.5 = 50. The
        // off-axis offset can push the fraction above 1, so the delay can exceed
        // duration / mPropagationSpeed.
        return Math.round(directionMultiplier * duration / mPropagationSpeed * distanceFraction);
    }

    /**
     * Sets the side that should be treated as the edge for calculating propagation.
     */
    public void setSide(int gravity) {
        this.mSide = gravity;
    }

    private int distance(View view, int viewCenterX, int viewCenterY,
            int centerX, int centerY, int left, int top, int right, int bottom) {
        int gravity = this.mSide;
        // A layout direction of 1 is right-to-left
        if (gravity == Gravity.START) {
            gravity = ViewCompat.getLayoutDirection(view) == 1
                    ? Gravity.RIGHT : Gravity.LEFT;
        } else if (gravity == Gravity.END) {
            gravity = ViewCompat.getLayoutDirection(view) == 1
                    ? Gravity.LEFT : Gravity.RIGHT;
        }
        int distance = 0;
        // Distance runs from the side opposite the gravity, plus the off-axis offset from the
        // center. A gravity outside these four cases leaves the distance at 0.
        switch (gravity) {
            case Gravity.LEFT:
                distance = right - viewCenterX + Math.abs(centerY - viewCenterY);
                break;
            case Gravity.TOP:
                distance = bottom - viewCenterY + Math.abs(centerX - viewCenterX);
                break;
            case Gravity.RIGHT:
                distance = viewCenterX - left + Math.abs(centerY - viewCenterY);
                break;
            case Gravity.BOTTOM:
                distance = viewCenterY - top + Math.abs(centerX - viewCenterX);
                break;
        }

        return distance;
    }

    private int getMaxDistance(ViewGroup sceneRoot) {
        // Uses the unresolved side, so START and END also divide by the width, matching the axis
        // distance measures along.
        switch (mSide) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                return sceneRoot.getWidth();
            default:
                return sceneRoot.getHeight();
        }
    }

}
