/*
 * Holds one recommended app's name, link and icon URL, set once in the constructor and read by the
 * adapter's bind.
 */
package com.brirevio.flowerframes.recommended_apps.models;

public class RecommendedApp_Arraylist {
    String name, link, icon;

    public RecommendedApp_Arraylist(String name, String link, String icon) {
        this.name = name;
        this.link = link;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
