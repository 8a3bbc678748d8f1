/*
 * Pairs a slide image URL with its target link.
 */
package com.sytelor.app.soorin.data;

public class SliderData {
    public String url;
    public String targetLink;
    public SliderData(String url,String link){
        this.url = url;
        this.targetLink = link;
    }
}
