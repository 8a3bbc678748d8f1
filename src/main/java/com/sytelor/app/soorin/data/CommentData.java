/*
 * Holds one comment's id, author name, date, text and rating, all as strings; the constructor
 * takes id first.
 */
package com.sytelor.app.soorin.data;

public class CommentData {
    public String username;
    public String date;
    public String text;
    public String rating,id;
    public CommentData(String id,String username,String date,String text,String rating) {
        this.username = username;
        this.date = date;
        this.text = text;
        this.rating = rating;
        this.id = id;
    }
}
