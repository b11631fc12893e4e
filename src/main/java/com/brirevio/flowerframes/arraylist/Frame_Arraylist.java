/*
 * Holds one frame entry as strings. RecyclerFrame_Adapter joins photo_url and photo into the
 * thumbnail address.
 */
package com.brirevio.flowerframes.arraylist;

public class Frame_Arraylist {
    String id, photo, photo_url,mask_image_name,ischecked,dir_name;

    /**
     * The constructor leaves mask_image_name and ischecked null, and ischecked changes only
     * through setIschecked.
     */
    public Frame_Arraylist(String id, String photo, String photo_url,String dir_name) {
        this.id = id;
        this.photo = photo;
        this.photo_url = photo_url;
        this.dir_name = dir_name;
    }

    public String getId() {
        return id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMask_image_name() {
        return mask_image_name;
    }

    public String getIschecked() {
        return ischecked;
    }

    public void setIschecked(String ischecked) {
        this.ischecked = ischecked;
    }

    public String getDir_name() {
        return dir_name;
    }
}
