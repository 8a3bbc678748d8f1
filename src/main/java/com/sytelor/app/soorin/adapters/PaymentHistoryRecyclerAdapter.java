/*
 * Declares an empty class that has no fields or methods.
 */
package com.sytelor.app.soorin.adapters;

public class PaymentHistoryRecyclerAdapter {

}
