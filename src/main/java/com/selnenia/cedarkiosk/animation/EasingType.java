/*
 * Holds the IN, OUT and INOUT easing directions that the interpolators switch on.
 */
package com.selnenia.cedarkiosk.animation;

public class EasingType {
	public enum Type { IN, OUT, INOUT };
}
