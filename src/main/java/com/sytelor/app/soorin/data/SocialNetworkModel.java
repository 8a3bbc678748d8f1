/*
 * Pairs an icon resource id with the link for one social network.
 */
package com.sytelor.app.soorin.data;

public class SocialNetworkModel {
    public int icon;
    public String targetLink;
    public SocialNetworkModel(int icon, String targetLink) {
        this.targetLink = targetLink;
        this.icon = icon;
    }
}
