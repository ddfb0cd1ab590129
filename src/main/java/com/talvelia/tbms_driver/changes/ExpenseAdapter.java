/*
 * Shows a list of DriverExpenseList items as RecyclerView rows inflated from row_expense, one
 * expense per row. Each row shows the name, the amount, the date and time, and the note. setList
 * replaces the list and redraws every row, and rows take no taps.
 */
package com.talvelia.tbms_driver.changes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.activities.DriverExpenseList;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's expenses, one row each.
 */
public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ViewHolder> {
    /**
     * Empty until setList runs, so no rows show at first.
     */
    private List<DriverExpenseList> list = new ArrayList<>(0);

    public void setList(List<DriverExpenseList> list) {
        // The caller's list is kept by reference, not copied.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expense, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DriverExpenseList expense = list.get(position);
        holder.tvExpenseName.setText(expense.getExpenseName());
        holder.tvExpenseAmount.setText(expense.getExpenseAmount());
        // Date and time are joined by one space, and a null part prints as the word null.
        holder.tvExpenseDate.setText(expense.getExpenseDate() + " " + expense.getExpenseTime());
        holder.tvExpenseNote.setText(expense.getExpenseNote());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the four TextViews once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvExpenseName, tvExpenseAmount, tvExpenseDate, tvExpenseNote;

        ViewHolder(View view) {
            super(view);
            tvExpenseName = (TextView) view.findViewById(R.id.tvExpenseName);
            tvExpenseAmount = (TextView) view.findViewById(R.id.tvExpenseAmount);
            tvExpenseDate = (TextView) view.findViewById(R.id.tvExpenseDate);
            tvExpenseNote = (TextView) view.findViewById(R.id.tvExpenseNote);
        }
    }
}
