/*
 * Builds an expandable list from aligned lists: group i takes its text from plotNames, its
 * background from bgColors and its children from queueByKey under keys, all at position i.
 * getGroupCount counts plotNames only, so bgColors and keys must be at least as long and in the
 * same order. The constructor keeps the caller's lists and map rather than copies, so later
 * changes to them are what the adapter reads.
 */
package com.talvelia.tbms_driver;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Queue_Status list: each plot is a group drawn in its colour, the drivers queued on it are its
 * children ({"driver_name":..} entries of the plot's "queue"). A lone null child is an empty plot.
 */
public class ExpandedlistAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> plotNames;
	private List<String> bgColors;
	private HashMap<String, List<JSONObject>> queueByKey;
	private List<String> keys;

	public ExpandedlistAdapter(Context context, List<String> plotNames, List<String> bgColors,
			HashMap<String, List<JSONObject>> queueByKey, List<String> keys) {
		this.context = context;
		this.plotNames = plotNames;
		this.bgColors = bgColors;
		this.queueByKey = queueByKey;
		this.keys = keys;
	}

	@Override
	public int getGroupCount() {
		return plotNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A key with no entry in the map gives a group with no children instead of an exception.
		List<JSONObject> queue = queueByKey.get(keys.get(groupPosition));
		return queue == null ? 0 : queue.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return plotNames.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check here; the list asks only for positions below getChildrenCount,
		// which is 0 for a missing key.
		return queueByKey.get(keys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.row_queue_group, parent, false);
		}
		TextView tvPlotName = (TextView) view.findViewById(R.id.tvPlotName);
		tvPlotName.setText(plotNames.get(groupPosition));
		// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on anything else.
		view.setBackgroundColor(Color.parseColor(bgColors.get(groupPosition)));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.row_queue_driver, parent, false);
		}
		TextView tvDriverName = (TextView) view.findViewById(R.id.tvDriverName);
		JSONObject driver = (JSONObject) getChild(groupPosition, childPosition);
		if (driver == null) {
			tvDriverName.setText("No drivers");
		} else {
			// Numbering starts at 1: child 0 shows "1. " then its driver_name, which optString
			// leaves empty when the key is missing.
			tvDriverName.setText((childPosition + 1) + ". " + driver.optString("driver_name"));
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
