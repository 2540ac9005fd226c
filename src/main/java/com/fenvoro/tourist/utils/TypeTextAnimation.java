/*
 * Cycles a TextView through a list of strings every 500 ms, then restores its original text. A
 * Timer thread schedules each step and posts it to the view, so the index and the text change on
 * the view's thread. The view is disabled while the animation runs and re-enabled by
 * stopAnimation. It is held weakly, so the ticks do nothing once the view is collected.
 */
package com.fenvoro.tourist.utils;

import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TypeTextAnimation {

    private WeakReference<TextView> mTextView;
    private String mDefaultText;
    private String[] mAnimStrs;
    /**
     * The next string to show; it changes only inside the posted runnable.
     */
    private int index;
    private Timer mTimer;



    public TypeTextAnimation(TextView tv, String originalStr, String[] animStrs) {

        mTextView = new WeakReference<>(tv);
        mDefaultText = originalStr;
        mAnimStrs = animStrs;
        mTimer = new Timer();
        index = 0;

    }


    public void startAnimation(){
        if(mTextView.get()==null){
            return;
        }
        mTextView.get().setEnabled(false);
        // With no strings, the view stays disabled and no timer task is scheduled until
        // stopAnimation runs.
        if (mAnimStrs.length == 0) {
            return;
        }
        final int len = mAnimStrs.length;
        // 每500毫秒循环显示下一段文字
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if(mTextView.get()!=null){
                    mTextView.get().post(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps back to the start: with three strings, the view shows 0, 1, 2,
                            // 0 and so on.
                            if (index == len) {
                                index = 0;
                            }

                            mTextView.get().setText(mAnimStrs[index]);
                            index++;
                        }
                    });
                }

            }
        }, 0, 500);
    }

    public void stopAnimation(){
        if(mTextView.get()!=null){
            mTextView.get().setEnabled(true);
            mTextView.get().setText(mDefaultText);
        }
        if (mTimer != null) {
            // Cancelling stops any further scheduled ticks.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
