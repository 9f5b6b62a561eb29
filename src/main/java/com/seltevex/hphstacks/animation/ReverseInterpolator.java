/*
 * Maps animation progress 0..1 to 1..0 so an animation plays backwards: 0.25 gives 0.75.
 */
package com.seltevex.hphstacks.animation;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return Math.abs(input-1f);
	}

}
