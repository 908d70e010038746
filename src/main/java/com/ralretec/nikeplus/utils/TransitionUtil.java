/*
 * Cross-fades from one view to another over one second. The outgoing view fades from opaque to
 * clear while the incoming one fades in, and both animations keep their end alpha. Listeners show
 * the target when the fade-out starts and remove the source once the fade-in ends. Both views sit
 * in static fields so those listeners can reach them.
 */
package com.ralretec.nikeplus.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TransitionUtil {

	static View source;
	static View target;
	
	public static void crossfade(View _source, View _target) {
		
		source = _source;
		target = _target;
		
		int duration = 1000; // msec
		
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(duration);
		fadeIn.setFillAfter(true);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationStart(Animation animation) {}
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {
		    	// Sets the source to GONE only after the fade-in has finished, so it stops taking
		    	// up layout space and touches.
		    	source.setVisibility(View.GONE);
		    }
		});
		
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(duration);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationStart(Animation animation) {
		    	// Makes the target visible when the fade-out begins, so the fade-in running on it
		    	// can be seen.
		    	target.setVisibility(View.VISIBLE);
		    }
		    public void onAnimationRepeat(Animation animation) {}
		    public void onAnimationEnd(Animation animation) {}
		});
		
		source.startAnimation(fadeOut);
		target.startAnimation(fadeIn);
		
	}
	
}
