/*
 * Holds one order's price, status, name, id and downloadable flag, with its items kept as raw
 * JSON.
 */
package com.sytelor.app.soorin.data;

import org.json.JSONArray;

public class OrderData {
    public String price;
    public String status;
    public String ordername;
    public JSONArray items;
    public String id;
    public String isDownloadable;


}
