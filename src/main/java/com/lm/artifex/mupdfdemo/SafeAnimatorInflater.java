package com.lm.artifex.mupdfdemo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;

/**
 * Plays the info animator on the target once, showing the view when it starts and hiding it when
 * it ends; the resourceId argument is not used.
 */
public class SafeAnimatorInflater {
	private View mView;
	public SafeAnimatorInflater(Activity activity, int resourceId, View target) {
		// The cast assumes the animator resource's root is a set.
		AnimatorSet animSet = (AnimatorSet) AnimatorInflater.loadAnimator(activity,R.animator.mupdfviewer_info);
		mView = target;
		animSet.setTarget(target);
		animSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				mView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animSet.start();
	}
}
