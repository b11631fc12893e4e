/*
 * Holds one sticker category as strings: id, name, image file name, base URL, and view_vis.
 * Category_Sticker_Adapter compares view_vis with "yes" to decide whether the bottom marker is
 * shown.
 */
package com.brirevio.flowerframes.arraylist;

public class Category_Sticker_Arraylist {
    String id, category_name, photo, photo_url,view_vis;

    /**
     * The parameters are in a different order from the field list: view_vis comes before
     * photo_url, so callers must pass them in this order.
     */
    public Category_Sticker_Arraylist(String id, String category_name, String photo, String view_vis, String photo_url) {
        this.id = id;
        this.category_name = category_name;
        this.photo = photo;
        this.view_vis = view_vis;
        this.photo_url = photo_url;
    }

    public String getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getView_vis() {
        return view_vis;
    }

    /**
     * view_vis is the only field that can change after construction.
     */
    public void setView_vis(String view_vis) {
        this.view_vis = view_vis;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
