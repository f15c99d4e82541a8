/*
 * Holds one business class: an id, a name and an image address. BusinessClassAdapter displays the
 * name and loads the image value through Glide. Fields are plain strings that stay null until
 * their setters are called.
 */
package app.com.wolaifu.model;

public class BusinessClassModel {

    private String business_class_id;
    private String business_class_name;
    private String business_class_img;

    public String getBusiness_class_id() {
        return business_class_id;
    }

    public void setBusiness_class_id(String business_class_id) {
        this.business_class_id = business_class_id;
    }

    public String getBusiness_class_name() {
        return business_class_name;
    }

    public void setBusiness_class_name(String business_class_name) {
        this.business_class_name = business_class_name;
    }

    public String getBusiness_class_img() {
        return business_class_img;
    }

    public void setBusiness_class_img(String business_class_img) {
        this.business_class_img = business_class_img;
    }
}
