/*
 * Drag-enabled RecyclerView adapter for the picked shortcuts: each row shows a title, an icon from
 * a local drawable or a remote URL, and a delete button visible only in edit mode. A delete
 * removes the entry from the backing list, reports the remaining count through OnDelClickListener,
 * and redraws. The constructor passes the same list to DragAdapter.
 */
package com.callevik.a07073.thunderbirdsbrowser.mainpage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.db.MainCommandWebDb;
import com.callevik.a07073.thunderbirdsbrowser.web.saveimg.StringUtils;
import com.wonshinhyo.dragrecyclerview.DragAdapter;
import com.wonshinhyo.dragrecyclerview.DragHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DragViewAdapter extends DragAdapter {

    private OnDelClickListener onDelClickListener;
    /**
     * The list rows are read from; refreshData can replace it.
     */
    private List<MainCommandWebDb> mlist;
    private boolean isEdit = false;

    public DragViewAdapter(Context context, List<MainCommandWebDb> list, OnDelClickListener onDelClickListener) {
        super(context, list);
        this.onDelClickListener = onDelClickListener;
        this.mlist = list;
    }

    /**
     * Swaps the backing list and redraws every row.
     */
    public void refreshData(List<MainCommandWebDb> list) {
        this.mlist = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return new Holder(inflater.inflate(R.layout.row, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // DragAdapter's own binding runs first, before the row's views are filled.
        super.onBindViewHolder(holder, position);
        Holder tempHolder = (Holder) holder;
        tempHolder.mText.setText(mlist.get(position).getTitle());
        // An entry without an image URL shows its local drawable instead, as the "add" placeholder
        // does with imgId; otherwise the remote image is loaded as a circle.
        if (StringUtils.isEmpty(mlist.get(position).getImgUrl())) {
            tempHolder.imgIv.setImageDrawable(getContext().getResources().getDrawable(mlist.get(position).getImgId()));
        } else {
            display(tempHolder.imgIv, mlist.get(position).getImgUrl(), true);
        }
        // setEdit does not redraw by itself, so the caller must notify the adapter afterwards, as
        // the activity does.
        if (isEdit) {
            tempHolder.delIv.setVisibility(View.VISIBLE);
        } else {
            tempHolder.delIv.setVisibility(View.GONE);
        }
        // The listener reads the row's current position, which a drag may have changed since bind.
        tempHolder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the removal the listener gets the new size, for example 3 picks becoming
                // 2; a size of 0 makes the activity show its empty view.
                mlist.remove(holder.getAdapterPosition());
                onDelClickListener.onDelClick(mlist.size());
                notifyDataSetChanged();
            }
        });
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     * @param circular  是否是圆形
     */
    public void display(ImageView imageView, String url, boolean circular) {
        // Same image options as the candidate grid: centre-cropped, square-cropped, optionally
        // circular, with no_web_icon while loading and on failure.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) //大小
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //缩放模式
                .setCircular(circular) //是否使用圆图片
                .setCrop(true) //是否使用正方形图片
                .setLoadingDrawableId(R.drawable.no_web_icon) //加载中默认显示图片
                .setFailureDrawableId(R.drawable.no_web_icon) //加载失败后默认显示图片
                .build();
        x.image().bind(imageView, url, imageOptions);
    }

    private final class Holder extends DragHolder {
        TextView mText;
        ImageView imgIv, delIv;

        Holder(View view, int viewType) {
            super(view);
            mText = (TextView) view.findViewById(R.id.web_select_gv_item_title_top);
            imgIv = (ImageView) view.findViewById(R.id.web_select_gv_item_url_iv_top);
            delIv = (ImageView) view.findViewById(R.id.web_select_gv_item_add_iv_top);
        }
    }

    /**
     * Receives the number of entries left in the list after a delete.
     */
    public interface OnDelClickListener {
        void onDelClick(int size);
    }
}
