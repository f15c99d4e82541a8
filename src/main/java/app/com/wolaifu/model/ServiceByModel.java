/*
 * Holds one service contact: display name, number and type, all strings. ServiceByListAdapter
 * shows the name and number and stores the type on the number view's tag, where click handling
 * decides how to use the number.
 */
package app.com.wolaifu.model;

public class ServiceByModel {

    private String service_name;
    private String service_type;
    private String service_number;

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getService_number() {
        return service_number;
    }

    public void setService_number(String service_number) {
        this.service_number = service_number;
    }
}
