/*
 * Rotates a view in 3D about the X axis, the Y axis or both, each driven by an optional
 * RotationInfo holding start and end angles and a center. initialize creates the Camera that
 * applyTransformation uses, so frames can only be applied after the framework has initialized the
 * animation. On each frame the camera rotations are turned into the transformation matrix. That
 * matrix is then shifted so the turn happens about the given center rather than the view's
 * top-left corner.
 */
package com.selnenia.cedarkiosk.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the X and/or Y axis between two specified angles.
 */
public class Rotate3dAnimation extends Animation {
	
	/**
	 * A null RotationInfo leaves that axis unrotated and adds no translation.
	 */
	private RotationInfo mRotationX;
    private RotationInfo mRotationY;
    
    private Camera mCamera;
	
	public Rotate3dAnimation(RotationInfo rotationX, RotationInfo rotationY) {
		this.mRotationX = rotationX;
		this.mRotationY = rotationY;
	}
	
	/**
     * Initialize this animation with the dimensions of the object being
     * animated as well as the objects parents. (This is to support relative
     * animations.)
     *
     * @param width Width of the object being animated
     * @param height Height of the object being animated
     * @param parentWidth Width of the animated object's parent
     * @param parentHeight Height of the animated object's parent
     */
    @Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	/**
	 * Transform an Animation's base transformation by an amount determined by the
	 * animation's interpolator.
	 * 
	 * @param interpolatedTime A value between 0.0 and 1.0 indicating our current point
	 *        in the animation where 0.0 represents the start and 1.0 represents the end
	 * @param t The transformation object to be modified
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Camera camera = mCamera;
		Matrix matrix = t.getMatrix();

		// save and restore bracket the rotations so the Camera starts every frame unrotated;
		// without them the angles would pile up across frames.
		camera.save();

		// Rotate X coordinates
		if (mRotationX != null) {
			float fromX = mRotationX.fromDegrees;
			float toX = mRotationX.toDegrees;

			// A linear blend of the angles: going from 0 to 90 degrees, an interpolated time of
			// 0.5 gives 45 degrees.
			float degreesX = fromX + ((toX - fromX) * interpolatedTime);

			camera.rotateX(degreesX);
		}

		// Rotate Y coordinates
		if (mRotationY != null) {
			float fromY = mRotationY.fromDegrees;
			float toY = mRotationY.toDegrees;

			float degreesY = fromY + ((toY - fromY) * interpolatedTime);

			camera.rotateY(degreesY);
		}

		camera.getMatrix(matrix);
		camera.restore();

		// preTranslate for x rotation center
		if (mRotationX != null ) {
			// Pre-translating moves the center to the origin before the rotation, and
			// post-translating moves it back, so the view pivots around centerX, centerY.
			matrix.preTranslate(-mRotationX.centerX, -mRotationX.centerY);
		}

		// preTranslate for y rotation center
		if (mRotationY != null) {
			matrix.preTranslate(-mRotationY.centerX, -mRotationY.centerY);
		}

		// postTranslate for x rotation center
		if (mRotationX != null) {
			matrix.postTranslate(mRotationX.centerX, mRotationX.centerY);
		}

		// postTranslate for y rotation center
		if (mRotationY != null) {
			matrix.postTranslate(mRotationY.centerX, mRotationY.centerY);
		}
	}

	/**
	 * A plain holder with public fields; the centers are in the animated view's own pixel
	 * coordinates.
	 */
	public static class RotationInfo {
		public float fromDegrees, toDegrees, centerX, centerY;
	}
}
