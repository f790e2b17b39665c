/*
 * Feeds an ExpandableListView from a list of header strings and a map from header text to one body
 * string, so each group expands to show exactly one text row. Both getGroup and getChild start
 * from the header list by position, and getChild then looks that header up in the map. The two
 * view methods reuse a recycled row when one is passed in and inflate a layout only when none is.
 */
package com.alvonia.insight.p3rform.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alvonia.insight.p3rform.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mListDataHeader;
    /**
     * Keyed by header text rather than by position, so two headers with equal text share one body,
     * and a header missing from the map yields a null child.
     */
    private HashMap<String, String> mListDataChild;

    private LayoutInflater mLayoutInflater;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, String> listDataChild) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosition is ignored because every group has one child: the header at groupPosition
        // is looked up in the map.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);

        // The list hands back an earlier row for reuse; inflating only when none is given keeps
        // scrolling cheap, and the text is reset below either way.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.textViewListItem);
        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.textViewListHeader);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    /**
     * IDs are plain positions, so they are reported as not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
