/*
 * Gson model of one expense. Each field is filled from the JSON key named in its SerializedName,
 * and the getters return those strings unchanged. Amount, date and time stay as text, so any
 * number or date parsing is left to the caller. A key missing from the reply leaves its getter
 * returning null.
 */
package com.talvelia.tbms_driver.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One expense row of the driver_expense_list_android reply, with the keys create_driver_expense
 * sends.
 */
public class DriverExpenseList {

    @SerializedName("expense_name")
    @Expose
    private String expenseName;
    @SerializedName("expense_amount")
    @Expose
    private String expenseAmount;
    @SerializedName("expense_date")
    @Expose
    private String expenseDate;
    @SerializedName("expense_time")
    @Expose
    private String expenseTime;
    @SerializedName("expense_note")
    @Expose
    private String expenseNote;

    public String getExpenseName() {
        return expenseName;
    }

    public String getExpenseAmount() {
        return expenseAmount;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public String getExpenseTime() {
        return expenseTime;
    }

    public String getExpenseNote() {
        return expenseNote;
    }

}
