/*
 * Maps animation progress t in 0..1 to bounce easing. out is made of four parabola arcs, in
 * mirrors it, and INOUT squeezes each into half the time.
 */
package com.evmerio.Utils;

import android.view.animation.Interpolator;

/** Bounce easing: OUT bounces at the end, IN at the start, INOUT at both. */
public class BounceInterpolator implements Interpolator {
	private final EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		switch (type) {
		case IN:
			return in(t);
		case INOUT:
			return t < 0.5f ? in(t * 2) / 2 : out(t * 2 - 1) / 2 + 0.5f;
		default:
			return out(t);
		}
	}

	private static float in(float t) {
		return 1 - out(1 - t);
	}

	private static float out(float t) {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		// Last arc: at t = 1, t - 2.625/2.75 is about 0.0455; squared and multiplied by 7.5625 it
		// gives 0.015625, and adding 0.984375 gives exactly 1.
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}
}
