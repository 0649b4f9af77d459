/*
 * Callback for a tap or long press on an item of type T at a given position inside a parent
 * ViewGroup.
 */
package com.callevik.a07073.thunderbirdsbrowser.widget.customview;

import android.view.View;
import android.view.ViewGroup;

/**
* @Title: OnItemClickListener.java
* @Description: item点击事件
*/
public interface OnItemClickListener<T> {
   void onItemClick(ViewGroup parent, View view, T t, int position);
   boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
