// Stand-in for DragRecyclerView (com.wonshinhyo:dragrecyclerview) SimpleDragListener: hears a
// dragged row dropped at a new place and a row swiped away; override the methods needed.
package com.wonshinhyo.dragrecyclerview;

public class SimpleDragListener {

    public void onDrop(int from, int to) {
    }

    public void onSwiped(int position) {
    }
}
