// Stand-in for TwinklingRefreshLayout's ProgressLayout header: a spinning progress bar in the scheme's colour.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

public class ProgressLayout extends ProgressBar {

    public ProgressLayout(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /** The spinner takes the first of the colours. */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), colorResIds[0]), PorterDuff.Mode.SRC_IN);
        }
    }
}
