/*
 * Mutable holder for one bill's month, due date, balance and ID, plus a selection flag; the fields
 * are public and also have getters and setters.
 */
package com.lorvavo.tbb_vip.model;

public class PaymentDetail
{
    public String bill_month;
    public String payment_due_date;
    public String balance;
    public String bill_id;
    /**
     * Defaults to true, so a row built with the no-arg constructor starts selected.
     */
    public boolean checkbox = true;

    public PaymentDetail(){}

    /**
     * Package-private, so only classes in this package can fill every field in one call.
     */
    PaymentDetail(String month, String due, String bal, String id, boolean check)
    {
        this.bill_month = month;
        this.payment_due_date = due;
        this.bill_id = id;
        this.balance = bal;
        this.checkbox = check;
    }

    public String getBill_month() {
        return bill_month;
    }

    public void setBill_month(String bill_month) {
        this.bill_month = bill_month;
    }

    public String getPayment_due_date() {
        return payment_due_date;
    }

    public void setPayment_due_date(String payment_due_date) {
        this.payment_due_date = payment_due_date;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }
}
