/*
 * Plain holder of public arrays of property animators and view animations. It has no behavior of
 * its own.
 */
package com.seltevex.hphstacks.animation;

import android.animation.Animator;
import android.view.animation.Animation;

public class RtgcAnimations {
	public Animator[] arrListItemExpandAnim;
	public Animator[] arrListItemCollapseAnim;
	
	public Animator[] arrRtgcMoveDownAnim;
	public Animation[] arrRtgcMoveDisplayAnim;
	public Animation[] arrRtgcMoveFadeOutAnim;
	
	public Animator[] arrJobCompleteAnim;
	
}
