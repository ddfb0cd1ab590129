/*
 * Backs a list view with a list of Message objects. The count and the items come straight from the
 * list, and each item's id is its position. Each row shows the message's text.
 */
package com.talvelia.tbms_driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per message, in list order, showing the message text.
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Message> messages;

	/**
	 * Keeps the caller's list itself rather than a copy, so the rows follow that list's contents.
	 */
	public MessageAdapter(Context context, ArrayList<Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A new row is inflated only when the list view has no recycled one to give back.
			// Passing false for attach lets the list view add the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.row_message, parent, false);
		}
		((TextView) view.findViewById(R.id.tvMessageText)).setText(messages.get(position).getMessage());
		return view;
	}
}
