/*
 * Fades the view from alpha 0 to 1 over 2000 ms, then calls the callback.
 */
package com.fenvoro.tourist.launch.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.fenvoro.tourist.launch.ILaunch;

public class LaunchAnimator implements ILaunch
{
    @Override
    public void delay(View view, final Callback callback) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animator.setDuration(2000);
        animator.start();
        // The listener is added after start, yet the end arrives on a later frame; a cancel also
        // triggers onAnimationEnd, so the callback runs then too.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callback.call();
            }
        });
    }
}
