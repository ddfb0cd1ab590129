/*
 * Binds a list of Bidding jobs to RecyclerView rows inflated from row_bidding, and reports the
 * adapter position of a tapped row to the OnItemClickListener given at construction. setList
 * replaces the whole list and redraws every row. onCreateViewHolder inflates a row and caches its
 * six TextViews in a ViewHolder, and onBindViewHolder fills them from the Bidding at that
 * position.
 */
package com.talvelia.tbms_driver.changes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvelia.tbms_driver.Bidding;
import com.talvelia.tbms_driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Open jobs of the biddinglist reply, one row each. A row tap goes to the listener.
 */
public class BiddingAdapter extends RecyclerView.Adapter<BiddingAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 and no row is bound before setList is called.
     */
    private List<Bidding> list = new ArrayList<>(0);
    private OnItemClickListener onItemClickListener;

    public BiddingAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The caller's list is stored by reference, not copied, so later changes the caller makes to
     * it show only after another notify call.
     */
    public void setList(List<Bidding> list) {
        this.list = list;
        // Every visible row is rebound, because no per-item difference is worked out.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bidding, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Bidding bidding = list.get(position);
        // Date and time are joined by one space, and a null part prints as the word null.
        holder.tvJobDate.setText(bidding.getJobDate() + " " + bidding.getJobTime());
        holder.tvPickup.setText("From: " + bidding.getPickup());
        holder.tvDestination.setText("To: " + bidding.getDestination());
        holder.tvMinBid.setText("Minimum bid: " + bidding.getMinBidPrice());
        holder.tvHighestBid.setText("Highest bid: " + bidding.getHighestBidTillNow());
        holder.tvEnableBidding.setText("Bidding: " + bidding.getEnableBidding());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped, not taken from the bind, so it
                // stays right after rows move. It can be RecyclerView.NO_POSITION (-1) while the
                // row is being removed.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each TextView once per inflated row, so a recycled row is rebound without calling
     * findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvJobDate, tvPickup, tvDestination, tvMinBid, tvHighestBid, tvEnableBidding;

        ViewHolder(View view) {
            super(view);
            tvJobDate = (TextView) view.findViewById(R.id.tvJobDate);
            tvPickup = (TextView) view.findViewById(R.id.tvPickup);
            tvDestination = (TextView) view.findViewById(R.id.tvDestination);
            tvMinBid = (TextView) view.findViewById(R.id.tvMinBid);
            tvHighestBid = (TextView) view.findViewById(R.id.tvHighestBid);
            tvEnableBidding = (TextView) view.findViewById(R.id.tvEnableBidding);
        }
    }
}
