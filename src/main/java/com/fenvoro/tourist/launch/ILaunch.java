/*
 * A delay strategy applied to a view that reports completion through Callback.
 */
package com.fenvoro.tourist.launch;

import android.view.View;

public interface ILaunch
{
    void delay(View view, Callback callback);

    interface Callback//回调
    {
        void call();
    }
}
