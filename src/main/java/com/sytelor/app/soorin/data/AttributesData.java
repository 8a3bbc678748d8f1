/*
 * Holds one attribute's display name and its joined value text as a pair.
 */
package com.sytelor.app.soorin.data;

public class AttributesData {
    public String name;
    public String value;
    public AttributesData(String name,String value) {
        this.name = name;
        this.value = value;
    }
}
