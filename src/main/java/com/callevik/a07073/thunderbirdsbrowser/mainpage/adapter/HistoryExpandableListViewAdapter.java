/*
 * Backs an ExpandableListView from two parallel lists held by reference: dates.get(i) labels group
 * i and children.get(i) holds that group's entries, so children needs a list for each date. Group
 * rows show the date text, and entry rows show title, address and icon. Each entry row gets a new
 * click listener bound to the entry it currently shows. Ids are plain positions and are reported
 * as unstable.
 */
package com.callevik.a07073.thunderbirdsbrowser.mainpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.db.WebHistoryEntity;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;

import java.util.List;

/**
 * History grouped by day: one group per date text, with that day's entries below it. Tapping an
 * entry opens its address in WebActivity.
 */
public class HistoryExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> dates;
    private List<List<WebHistoryEntity>> children;

    /**
     * The entry lists come before the date texts in this argument order. Both lists are stored as
     * passed, not copied.
     */
    public HistoryExpandableListViewAdapter(Context context, List<List<WebHistoryEntity>> groups, List<String> dates) {
        this.context = context;
        this.children = groups;
        this.dates = dates;
    }

    @Override
    public int getGroupCount() {
        return dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dates.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so entries at the same index in different groups share
        // an id, which is allowed because hasStableIds is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and the date is set on every call, so the row never
        // keeps an earlier group's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_history_group, parent, false);
        }
        TextView dateTv = (TextView) convertView.findViewById(R.id.history_group_date_tv);
        dateTv.setText(dates.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_history_item, parent, false);
        }
        // Declared final so the click listener below can capture it.
        final WebHistoryEntity entity = children.get(groupPosition).get(childPosition);
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.history_item_icon_iv);
        TextView titleTv = (TextView) convertView.findViewById(R.id.history_item_title_tv);
        TextView urlTv = (TextView) convertView.findViewById(R.id.history_item_url_tv);
        titleTv.setText(entity.getTitle());
        urlTv.setText(entity.getUrl());
        // Rows saved without a drawable id show the default page icon.
        iconIv.setImageResource(entity.getImgId() != 0 ? entity.getImgId() : R.drawable.no_web_icon);
        // The listener is replaced on each bind, so a recycled row opens the entry it now shows
        // rather than the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // This is the same "web_url" extra the QR scanner uses to hand an address to
                // WebActivity.
                intent.putExtra("web_url", entity.getUrl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
