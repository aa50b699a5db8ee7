/*
 * Static helpers that set a view's rotation by starting a 10 ms animation with fill-after, so the
 * view snaps almost at once to the end angle and stays there. The X and Y variants build a
 * Rotate3dAnimation with only one axis set. The third uses the platform RotateAnimation, which
 * turns the view in the screen plane.
 */
package com.selnenia.cedarkiosk.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;

public class SkewView {
	
	public static void applyRotationX(View mContainer, float from, float to) {
		// The pivot is the view's current middle; before layout its width and height are 0, which
		// puts the pivot at the top-left corner.
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		
		Rotate3dAnimation.RotationInfo rotationX = new Rotate3dAnimation.RotationInfo();
		rotationX.fromDegrees = from;
		rotationX.toDegrees = to;
		rotationX.centerX = centerX;
		rotationX.centerY = centerY;
		
		Rotate3dAnimation rotation = new Rotate3dAnimation(rotationX, null);
		rotation.setDuration(10);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		mContainer.startAnimation(rotation);
	}
	
	public static void applyRotationY(View mContainer, float centerX, float centerY, float from, float to) {
		Rotate3dAnimation.RotationInfo rotationY = new Rotate3dAnimation.RotationInfo();
		rotationY.fromDegrees = from;
		rotationY.toDegrees = to;
		rotationY.centerX = centerX;
		rotationY.centerY = centerY;
		
		Rotate3dAnimation rotation = new Rotate3dAnimation(null, rotationY);
		rotation.setDuration(10);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		mContainer.startAnimation(rotation);
	}
	
	public static void applyRotation2Y(View mContainer, float centerX, float centerY, float from, float to) {
		// This constructor treats centerX and centerY as absolute pixel offsets within the view.
		RotateAnimation rotation = new RotateAnimation(from, to, centerX, centerY);
		rotation.setDuration(10);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		mContainer.startAnimation(rotation);
		
	}

}
