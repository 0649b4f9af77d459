// Stand-in for hongyangAndroid FlowLayout (com.zhy:flowlayout-lib) TagFlowLayout: a FlowLayout
// filled from a TagAdapter, reporting taps on its tags.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (mTagAdapter != null) {
            mTagAdapter.mLayout = null;
        }
        mTagAdapter = adapter;
        adapter.mLayout = this;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = createTagView(adapter, i);
            final int position = i;
            // A tap here is only passed to the listener, and the listener's return value is
            // ignored. The library's TagFlowLayout also toggles the tapped tag's selection.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
        updateSelection();
    }

    private <T> View createTagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mTagAdapter.isSelected(i));
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        /**
         * @return true when the tap was handled
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
