/*
 * Maps animation progress to an elastic curve that overshoots and oscillates, shaped by an
 * EasingType.Type, an amplitude and a period given at construction. getInterpolation dispatches to
 * in, out or inout, and a null type yields 0 for every input.
 */
package com.selnenia.cedarkiosk.animation;

import android.view.animation.Interpolator;

	public class ElasticInterpolator implements Interpolator {

		private EasingType.Type type;
		private float amplitude;
		private float period;
		
		public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
			this.type = type;
			this.amplitude = amplitude;
			this.period = period;
		}
		
		@Override
		public float getInterpolation(float input) {
			if (type == EasingType.Type.IN) {
				return in(input, amplitude, period);
			}
			if (type == EasingType.Type.OUT) {
				return out(input, amplitude, period);
			}
			if (type == EasingType.Type.INOUT) {
				return inout(input, amplitude, period);
			}
			return 0;
		}

		private float in(float input, float amplitude, float period) {
			float s;

			// Both ends are pinned, so 0 maps to 0 and anything at or above 1 maps to 1, while
			// negative input is not clamped.
			if (input == 0) {
				return 0;
			}

			if (input >= 1) {
				return 1;
			}

			if (period == 0) {
				period = .3f; 
			}

			// Amplitudes below 1 are raised to 1 with phase s = period/4, which equals the asin
			// formula at amplitude 1. Only the parameters change, never the fields.
			if (amplitude == 0 || amplitude < 1) {	
				amplitude = 1f;
				s = period / 4f;

			} else {
				s = (float) (period / (2f * Math.PI) * Math.asin(1f / amplitude));
			}

			// The input -= 1 runs before the sine factor is evaluated, so both factors see input
			// shifted into [-1, 0).
			return (float) (-(amplitude * Math.pow(2f, (10f * (input -= 1f))) * Math.sin((input - s) * (2f * Math.PI) / period)));
		}

		private float out(float input, float amplitude, float period) {
			float s;

			if (input == 0) {
				return 0;
			}

			if (input >= 1) {
				return 1;
			}

			if (period == 0) {
				period = .3f;
			}

			if (amplitude == 0 || amplitude < 1) {
				amplitude = 1f;
				s = period / 4f;

			} else {
				s = (float) (period / (2f * Math.PI) * Math.asin(1f / amplitude));	
			}

			// Example: input 0.5, amplitude 1 and period 0.3 give s = 0.075, 2^-5 = 0.03125 and
			// sin(0.425·2π/0.3) = 0.5, so the result is about 1.0156, just past the end.
			return (float) ((amplitude * Math.pow(2f, -10f * input) * Math.sin((input - s) * (2f * Math.PI) / period)) + 1f);
		}

		private float inout(float input, float amplitude, float period) {
			float s;

			if (input == 0) {
				return 0;
			}

			if (input >= 1) {
				return 1;
			}

			if (period == 0) {
				period = .3f * 1.5f;
			}

			if (amplitude == 0 || amplitude < 1) {
				amplitude = 1f;
				s = period / 4f;

			} else {
				s = (float) (period / (2f * Math.PI) * Math.asin(1f / amplitude));
			}

			// Input is doubled: the first half runs the in curve scaled by 0.5, and the second
			// runs the out curve scaled by 0.5 and lifted by 1.
			if ((input *= 2f) < 1f) {
				return (float) (-.5f * (amplitude * Math.pow(2f, (10f * (input -= 1f))) * Math.sin((input - s) * (2f * Math.PI) / period)));
			}  

			return (float) ((amplitude * Math.pow(2f, (-10f * (input -= 1f))) * Math.sin((input - s) * (2f * Math.PI) / period) * .5f) + 1f);
		}

}
