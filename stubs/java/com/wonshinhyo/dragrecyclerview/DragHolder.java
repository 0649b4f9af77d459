// Stand-in for DragRecyclerView (com.wonshinhyo:dragrecyclerview) DragHolder: the view holder
// of a DragAdapter row. A view with the id "drag_handle" inside the row, if the app's layout has
// one, is the row's drag handle.
package com.wonshinhyo.dragrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DragHolder extends RecyclerView.ViewHolder {

    View handle;

    public DragHolder(View itemView) {
        super(itemView);
        int handleId = itemView.getResources().getIdentifier("drag_handle", "id",
                itemView.getContext().getPackageName());
        if (handleId != 0) {
            handle = itemView.findViewById(handleId);
        }
    }
}
