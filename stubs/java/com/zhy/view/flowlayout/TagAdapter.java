// Stand-in for hongyangAndroid FlowLayout (com.zhy:flowlayout-lib) TagAdapter: supplies the tag
// views of a TagFlowLayout from a list and remembers which tags are selected.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private final Set<Integer> mSelected = new HashSet<Integer>();
    /**
     * The layout showing this adapter, told when the selection changes.
     */
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Marks the tags at these positions selected and all others not selected.
     */
    public void setSelectedList(int... positions) {
        mSelected.clear();
        for (int position : positions) {
            mSelected.add(position);
        }
        if (mLayout != null) {
            mLayout.updateSelection();
        }
    }

    boolean isSelected(int position) {
        return mSelected.contains(position);
    }
}
