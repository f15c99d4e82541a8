/*
 * Holds one order for OrderAdapter: order id, goods name, price, image address and state. The
 * state is a string, and OrderAdapter treats only "1" as consumed; any other value, null included,
 * shows as awaiting consumption. The price is text displayed after the yen sign without
 * formatting.
 */
package app.com.wolaifu.model;

public class OrderModel {

    private String order_id;
    private String goods_name;
    private String goods_price;
    private String goods_img;
    private String order_state;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }
}
