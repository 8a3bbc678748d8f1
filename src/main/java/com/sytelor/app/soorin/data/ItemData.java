/*
 * Holds one item's name, price, number and image as strings, set field by field.
 */
package com.sytelor.app.soorin.data;

public class ItemData {
    public String name;
    public String price;
    public String number;
    public String image;
}
