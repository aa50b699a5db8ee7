/*
 * Eases animation progress along a sine curve chosen by EasingType: in is 1−cos(πx/2), out is
 * sin(πx/2) and inout is (1−cos πx)/2. All three map 0 to 0 and 1 to 1, and inout maps 0.5 to 0.5;
 * a null type gives 0.
 */
package com.selnenia.cedarkiosk.animation;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {

	private EasingType.Type type;
	
	public SineInterpolator(EasingType.Type type) {
		this.type = type;
	}
	
	@Override
	public float getInterpolation(float input) {
		if (type == EasingType.Type.IN) {
			return in(input);
		}
		if (type == EasingType.Type.OUT) {
			return out(input);
		}
		if (type == EasingType.Type.INOUT) {
			return inout(input);
		}
		return 0;
	}
	
	private float in(float input) {
		return (float) (-Math.cos(input * (Math.PI/2.0)) + 1.0);
	}
	
	private float out(float input) {
		return (float) Math.sin(input * (Math.PI/2.0));
	}
	
	private float inout(float input) {
	    return (float) (-0.5 * (Math.cos(Math.PI * input) - 1.0));
	}

}
