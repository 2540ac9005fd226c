// Stand-in for the kale CommonAdapter library's AdapterItem: one row of a CommonRcvAdapter, with its layout, its views and its data.
package kale.adapter.item;

import android.view.View;

public interface AdapterItem<T> {

    int getLayoutResId();

    /** Finds the row's views in the inflated layout. */
    void bindViews(View root);

    /** Sets up the row's views once, after bindViews. */
    void setViews();

    /** Shows the data of the row at that position. */
    void handleData(T t, int position);
}
