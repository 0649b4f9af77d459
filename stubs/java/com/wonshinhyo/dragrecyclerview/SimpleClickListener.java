// Stand-in for DragRecyclerView (com.wonshinhyo:dragrecyclerview) SimpleClickListener: hears
// taps and long presses on the rows of a DragAdapter; override the methods needed.
package com.wonshinhyo.dragrecyclerview;

import android.view.View;

public class SimpleClickListener {

    public void onItemClick(View view, int position) {
    }

    public void onItemLongClick(View view, int position) {
    }
}
