/*
 * Animates a 3D flip around the vertical axis that swaps two views halfway through: the rotation
 * runs to 90 degrees, the first view is hidden and the second is shown, and the rotation finishes
 * from the other side. The animation framework calls initialize before applyTransformation, and
 * initialize creates the Camera and the pivot centre that each frame uses. reverse swaps the two
 * views and flips the rotation direction, so it must be called before the animation starts.
 */
package com.norbetix.xmw.viewDraw;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Runs for 1000 ms with an accelerate-decelerate curve, and does not keep the final transform
 * afterwards.
 */
public class FlipAnimation extends Animation
{

	/**
	 * Created in initialize, so applyTransformation relies on initialize having run first.
	 */
	private Camera camera;

	private View fromView;
	private View toView;

	private float centerX;
	private float centerY;
	/**
	 * When true the angle is negated; reverse clears it, and calling reverse again swaps the views
	 * back but leaves it false.
	 */
	private boolean forward = true;

	public FlipAnimation(View fromView, View toView)
	{
		this.fromView = fromView;
		this.toView = toView;

		setDuration(1000);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Works out to 180 times interpolatedTime, so t = 0.25 gives 45 degrees.
		float degrees = (float) (180 * interpolatedTime * Math.PI / Math.PI);

		// During the first 5% both views shrink slightly, e.g. t = 0.03 gives scale 0.97.
		if (interpolatedTime <= 0.05f)
		{
			fromView.setScaleX(1.0f - interpolatedTime);
			fromView.setScaleY(1.0f - interpolatedTime);
			toView.setScaleX(1.0f - interpolatedTime);
			toView.setScaleY(1.0f - interpolatedTime);
		}

		// At the midpoint the view is edge-on, which is where the swap happens; 180 is subtracted
		// so that t = 0.5 jumps from 90 to -90 and the second half runs back towards 0.
		if (interpolatedTime >= 0.5f)
		{
			degrees -= 180;

			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}

		// During the last 5% the scale tracks t, e.g. 0.97 at t = 0.97, so it returns to 1 at the
		// end.
		if (interpolatedTime >= 0.95f)
		{
			fromView.setScaleX(interpolatedTime);
			fromView.setScaleY(interpolatedTime);
			toView.setScaleX(interpolatedTime);
			toView.setScaleY(interpolatedTime);
		}

		if (forward)
			degrees = -degrees;

		Matrix matrix = t.getMatrix();

		camera.save();
		// Push the view back in depth proportionally to the rotation angle
		camera.translate(0, 0, Math.abs(degrees) * 2);
		// The second getMatrix call overwrites this one with the camera's full
		// translate-plus-rotate state.
		camera.getMatrix(matrix);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting by minus the centre before the camera matrix and by plus the centre after it
		// makes the rotation pivot on the view's centre instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// Integer division: a width of 101 gives a centre of 50.
		centerX = width / 2;
		centerY = height / 2;
		camera = new Camera();
	}

	public void reverse()
	{
		forward = false;
		View switchView = toView;
		toView = fromView;
		fromView = switchView;
	}
}
