/*
 * Holds one sticker as strings: its id, category id and name, image file name and base URL.
 * Sticker_Adapter joins photo_url and photo to load the image.
 */
package com.brirevio.flowerframes.arraylist;

public class Sticker_Arraylist {
    String id, category_id, photo, photo_url, category_name;

    /**
     * No setters exist, so the values fixed here stay the same for the object's lifetime.
     */
    public Sticker_Arraylist(String id, String category_id, String photo, String photo_url, String category_name) {
        this.id = id;
        this.category_id = category_id;
        this.photo = photo;
        this.photo_url = photo_url;
        this.category_name = category_name;
    }

    public String getId() {
        return id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCategory_name() {
        return category_name;
    }
}
