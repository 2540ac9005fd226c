/*
 * Pairs a launch strategy with a target view; launch runs that strategy's delay on the stored view
 * and passes the callback through.
 */
package com.fenvoro.tourist.launch;

import android.view.View;

public class LaunchContext
{
    private ILaunch launch;
    private View target;

    public LaunchContext(ILaunch launch, View target)
    {
        this.launch = launch;
        this.target = target;
    }

    public void launch(ILaunch.Callback callback)
    {
        launch.delay(target, callback);
    }
}
