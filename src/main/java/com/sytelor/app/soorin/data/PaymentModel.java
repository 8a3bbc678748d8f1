/*
 * Holds one payment entry's title, value, date and cause, plus ui_date; the constructor copies
 * date into ui_date.
 */
package com.sytelor.app.soorin.data;

public class PaymentModel {
    public String title;
    public String value;
    public String date;
    public String cause;
    public String ui_date = "";

    public PaymentModel(String title,String value,String date,String cause,boolean isIncome){
        this.title = title;
        this.value = value;
        this.date = date;
        this.cause = cause;

        if (isIncome){
            ui_date = date;
        } else {
            ui_date = date;
        }
    }
}
