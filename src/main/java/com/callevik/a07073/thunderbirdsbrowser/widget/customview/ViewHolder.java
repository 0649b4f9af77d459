/*
 * Plain RecyclerView holder with no cached child views, so convert looks views up through
 * itemView.
 */
package com.callevik.a07073.thunderbirdsbrowser.widget.customview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder for CommonAdapter.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
