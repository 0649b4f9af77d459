// Stand-in for DragRecyclerView (com.wonshinhyo:dragrecyclerview): a RecyclerView whose rows are
// dragged and swiped through the support library's ItemTouchHelper, attached when a DragAdapter
// is set.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

public class DragRecyclerView extends RecyclerView {

    private ItemTouchHelper touchHelper;

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() instanceof DragAdapter) {
            ((DragAdapter) getAdapter()).mRecyclerView = null;
        }
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        super.setAdapter(adapter);
        if (adapter instanceof DragAdapter) {
            DragAdapter dragAdapter = (DragAdapter) adapter;
            dragAdapter.mRecyclerView = this;
            touchHelper = new ItemTouchHelper(new DragCallback(dragAdapter));
            touchHelper.attachToRecyclerView(this);
        }
    }

    void startDrag(ViewHolder holder) {
        if (touchHelper != null) {
            touchHelper.startDrag(holder);
        }
    }

    private static final class DragCallback extends ItemTouchHelper.Callback {

        private final DragAdapter adapter;
        private int dragFrom = NO_POSITION;
        private int dragTo = NO_POSITION;

        DragCallback(DragAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            int dragFlags;
            int swipeFlags;
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ((GridLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL
                        ? ItemTouchHelper.START | ItemTouchHelper.END : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            }
            return makeMovementFlags(dragFlags, adapter.isSwipeEnabled() ? swipeFlags : 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from == NO_POSITION || to == NO_POSITION) {
                return false;
            }
            if (dragFrom == NO_POSITION) {
                dragFrom = from;
            }
            dragTo = to;
            adapter.onMove(from, to);
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            if (position != NO_POSITION) {
                adapter.onSwiped(position);
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return adapter.isLongPressDragEnabled();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return adapter.isSwipeEnabled();
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragFrom != NO_POSITION && dragFrom != dragTo) {
                final int from = dragFrom;
                final int to = dragTo;
                // clearView can run while the RecyclerView lays out, when the adapter must not be
                // notified, so the drop is reported once that is over.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.onDrop(from, to);
                    }
                });
            }
            dragFrom = NO_POSITION;
            dragTo = NO_POSITION;
        }
    }
}
