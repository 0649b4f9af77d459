// Stand-in for DragRecyclerView (com.wonshinhyo:dragrecyclerview) DragAdapter: a RecyclerView
// adapter over the caller's list whose rows can be dragged to a new place or swiped away; the
// list itself is reordered and shrunk to match.
package com.wonshinhyo.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public abstract class DragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List mData;
    private boolean handleDragEnabled;
    private boolean longPressDragEnabled;
    private boolean swipeEnabled;
    private SimpleClickListener onItemClickListener;
    private SimpleDragListener onItemDragListener;
    /**
     * The DragRecyclerView showing this adapter, which starts drags from handles.
     */
    DragRecyclerView mRecyclerView;

    public DragAdapter(Context context, List data) {
        mContext = context;
        mData = data;
    }

    public Context getContext() {
        return mContext;
    }

    public List getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                return true;
            }
        });
        if (holder instanceof DragHolder && ((DragHolder) holder).handle != null) {
            ((DragHolder) holder).handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (handleDragEnabled && mRecyclerView != null
                            && event.getAction() == MotionEvent.ACTION_DOWN) {
                        mRecyclerView.startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    public void setHandleDragEnabled(boolean handleDragEnabled) {
        this.handleDragEnabled = handleDragEnabled;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnItemClickListener(SimpleClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemDragListener(SimpleDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Moves one row a step during a drag; the list follows the rows on screen.
     */
    @SuppressWarnings("unchecked")
    void onMove(int from, int to) {
        mData.add(to, mData.remove(from));
        notifyItemMoved(from, to);
    }

    /**
     * A dragged row was let go at a new place. The rows in between are bound again so that
     * positions captured at bind time match the list.
     */
    void onDrop(int from, int to) {
        notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1);
        if (onItemDragListener != null) {
            onItemDragListener.onDrop(from, to);
        }
    }

    /**
     * A row was swiped away: it leaves the list and the rows after it are bound again.
     */
    void onSwiped(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.size() - position);
        if (onItemDragListener != null) {
            onItemDragListener.onSwiped(position);
        }
    }
}
