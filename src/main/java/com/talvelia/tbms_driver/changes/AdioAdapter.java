/*
 * Binds a list of voice-note items to RecyclerView rows. setList swaps in a new list and redraws
 * every row; before it is called the adapter shows nothing. Each bound row reports a tap as an
 * adapter position, so the listener must map that position back to an item itself.
 */
package com.talvelia.tbms_driver.changes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice notes, one row each (date, sender and receiver, text). A row tap goes to the listener.
 */
public class AdioAdapter extends RecyclerView.Adapter<AdioAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setList is called.
     */
    private List<AdioRecordingItem> list = new ArrayList<>(0);
    private OnItemClickListener onItemClickListener;

    public AdioAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<AdioRecordingItem> list) {
        // Keeps the caller's list itself, so later changes to it show only after another notify
        // call.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AdioRecordingItem item = list.get(position);
        holder.tvMsgDate.setText(item.getMsgDate());
        // Joins sender and receiver, for example "Office to Driver". A null field prints as
        // "null".
        holder.tvFromTo.setText(item.getFromMsg() + " to " + item.getToMsg());
        holder.tvMsgText.setText(item.getMsgText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so a row
                // that has moved reports where it is now. It is -1 (NO_POSITION) while a layout
                // update is pending.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMsgDate, tvFromTo, tvMsgText;

        ViewHolder(View view) {
            super(view);
            tvMsgDate = (TextView) view.findViewById(R.id.tvMsgDate);
            tvFromTo = (TextView) view.findViewById(R.id.tvFromTo);
            tvMsgText = (TextView) view.findViewById(R.id.tvMsgText);
        }
    }
}
